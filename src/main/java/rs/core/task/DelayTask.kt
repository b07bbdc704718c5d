/*
 * Keeps DelayTask as another name for DelayedTask; both are one class.
 */
package rs.core.task

typealias DelayTask = DelayedTask
