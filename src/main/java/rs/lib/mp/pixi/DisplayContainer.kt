/*
 * Another name for Container; both names mean the same class.
 */
package rs.lib.mp.pixi

typealias DisplayContainer = Container
