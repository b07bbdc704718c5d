package rs.lib.mp.gl.actor

/**
 * Something that happened to an actor, such as leaving the landscape or its disposal. The source may
 * also be a town person, which is no skeleton actor; [actor] is for the skeleton actors' listeners.
 */
class Actor2dEvent(val source: Any) {
    /**
     * Throws ClassCastException when the source is not a skeleton actor, a town person for one.
     */
    val actor: Actor
        get() = source as Actor
}
