/*
 * Lets util code name math.Range as Range; both names denote one type.
 */
package util

typealias Range = math.Range
