/*
 * Lets code refer to math.MathUtils under this package; both names mean one type.
 */
package zh

typealias MathUtils = math.MathUtils
