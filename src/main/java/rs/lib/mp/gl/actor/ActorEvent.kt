package rs.lib.mp.gl.actor

/** Something that happened to a town person or another actor that is no skeleton, such as its disposal. */
class ActorEvent(val actor: Any)
