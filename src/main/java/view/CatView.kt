package view

/** The view the cat is drawn in: the landscape's view, as for every character. */
typealias CatView = landscape.LandscapeView
