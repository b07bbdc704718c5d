/*
 * Lets code in package random name v4.AnimationScheduler without importing it.
 */
package random

typealias AnimationScheduler = v4.AnimationScheduler
