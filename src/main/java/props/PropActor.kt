/*
 * Makes app.prop.PropActor usable under package props as PropActor.
 */
package props

typealias PropActor = app.prop.PropActor
