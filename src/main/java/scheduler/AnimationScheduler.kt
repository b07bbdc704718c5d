/*
 * Gives v4.AnimationScheduler a second name in this package; both are one type.
 */
package scheduler

typealias AnimationScheduler = v4.AnimationScheduler
