/*
 * Lets ActorEvent stand for Actor2dEvent; both name one class.
 */
package rs.lib.mp.gl.actor

typealias ActorEvent = Actor2dEvent
