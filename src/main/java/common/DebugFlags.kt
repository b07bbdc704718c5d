/*
 * Lets code in this package name util.Debug as DebugFlags.
 */
package common

typealias DebugFlags = util.Debug
