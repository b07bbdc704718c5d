package lg

/** The cat's default state: it stands still where it is. */
typealias DefaultCatState = app.cat.StillWalker
