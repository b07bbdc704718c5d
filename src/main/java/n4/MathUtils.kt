/*
 * Makes math.MathUtils, with its direction helpers, reachable from the n4 package.
 */
package n4

typealias MathUtils = math.MathUtils
