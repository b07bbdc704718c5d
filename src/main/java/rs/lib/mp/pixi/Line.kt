/*
 * Another name for LineShape; Line and LineShape are one class.
 */
package rs.lib.mp.pixi

typealias Line = LineShape
