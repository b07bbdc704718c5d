/*
 * Gives util.Debug the name ObjectFlags in this package; both are one type.
 */
package settings

typealias ObjectFlags = util.Debug
