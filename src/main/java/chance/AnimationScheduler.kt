/*
 * Lets code in this package name v4's AnimationScheduler without importing it.
 */
package chance

typealias AnimationScheduler = v4.AnimationScheduler
