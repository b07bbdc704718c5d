/*
 * Makes v4's AnimationScheduler, with its random picks and weighted action runs, reachable from
 * util.
 */
package util

typealias AnimationScheduler = v4.AnimationScheduler
