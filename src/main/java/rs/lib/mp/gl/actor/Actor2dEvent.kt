package rs.lib.mp.gl.actor

/** Something that happened to an actor, such as leaving the landscape. */
class Actor2dEvent(val actor: Actor)
