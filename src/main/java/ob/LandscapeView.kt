/*
 * Names landscape.LandscapeView as ob.LandscapeView: the same type, reached from another package.
 */
package ob

typealias LandscapeView = landscape.LandscapeView
