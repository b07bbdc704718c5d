/*
 * Gives n4 code util.Debug under the name DebugFlags; one type, two names.
 */
package n4

typealias DebugFlags = util.Debug
