package animation

import rs.core.event.Event

/** Something that happened to an armature's animation: "complete" when it has played through. */
class AnimationEvent(type: String, val animationName: String) : Event(type)
