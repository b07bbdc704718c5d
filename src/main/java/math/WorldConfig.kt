/*
 * Lets math code use geom.WorldConfig under its own package's name.
 */
package math

typealias WorldConfig = geom.WorldConfig
