package geometry

/**
 * Lets geometry code use geom.Vector2 under this name; both are one class.
 */
typealias Vector2 = geom.Vector2
