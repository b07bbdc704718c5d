/*
 * Makes app.prop.PropActor usable in this package under the same name.
 */
package actor

typealias PropActor = app.prop.PropActor
