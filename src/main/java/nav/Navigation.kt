/*
 * Gives nav code navigation.Navigation, the node-and-edge graph, under its own package.
 */
package nav

typealias Navigation = navigation.Navigation
