/*
 * Makes Actor in this package the same type as SpineActor.
 */
package rs.lib.mp.gl.actor

typealias Actor = landscape.spine.SpineActor
