/*
 * Lets math code use geom.Vector2 under its own package's name.
 */
package math

typealias Vector2 = geom.Vector2
