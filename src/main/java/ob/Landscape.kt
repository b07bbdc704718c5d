/*
 * Names landscape.Landscape as ob.Landscape: the same type, reached from another package.
 */
package ob

typealias Landscape = landscape.Landscape
