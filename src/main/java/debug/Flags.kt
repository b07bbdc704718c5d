/*
 * Lets code in this package name util.Debug as Flags.
 */
package debug

typealias Flags = util.Debug
