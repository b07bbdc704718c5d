/*
 * Gives v4.AnimationScheduler its name in this package.
 */
package animation

typealias AnimationScheduler = v4.AnimationScheduler
