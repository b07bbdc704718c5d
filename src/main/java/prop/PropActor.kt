/*
 * Lets code in package prop use app.prop.PropActor by its short name.
 */
package prop

typealias PropActor = app.prop.PropActor
