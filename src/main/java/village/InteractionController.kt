package village

/** Keeps the paired scene that two of the village's characters play now. */
class InteractionController {
    /** The scene played now, or null. */
    var currentInteraction: Any? = null
}
