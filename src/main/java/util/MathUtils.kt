/*
 * Lets util code name math.MathUtils as MathUtils; both names denote one type.
 */
package util

typealias MathUtils = math.MathUtils
