package app.village.cow

/** The cow as the scripts that play with it (grandma's milking) know it. */
typealias CowController = Cow
