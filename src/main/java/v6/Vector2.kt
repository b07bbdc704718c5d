/*
 * Lets v6 code name geom.Vector2 as Vector2; both names denote one type.
 */
package v6

typealias Vector2 = geom.Vector2
