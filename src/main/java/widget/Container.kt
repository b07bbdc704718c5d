/*
 * Lets widget code use the pixi Container type under this package's name.
 */
package widget

typealias Container = rs.lib.mp.pixi.Container
