package behavior

import rs.lib.mp.pixi.PixiEvent

/** Something an animal does: attached to its manager, then updated every frame. */
abstract class Behavior(val manager: BehaviorManager) {
    val actor: BehaviorActor
        get() = manager.actor

    open fun attach() {}

    open fun onDetach() {}

    open fun onUpdate(dt: Long) {}

    open fun onActivated(event: PixiEvent) {}
}

/** Runs an animal's behaviors. */
class BehaviorManager(val actor: BehaviorActor) {
    val behaviors = ArrayList<Behavior>()

    fun add(behavior: Behavior) {
        behaviors.add(behavior)
        // The behavior is already in the list when attach runs.
        behavior.attach()
    }

    fun remove(behavior: Behavior) {
        // onDetach runs only for a behavior that was in the list, so removing one twice detaches
        // it once.
        if (behaviors.remove(behavior)) behavior.onDetach()
    }

    fun update(dt: Long) {
        // The actor ticks before any behavior. Behaviors run from a copy, so they may add or
        // remove behaviors during update.
        actor.tick(dt)
        behaviors.toList().forEach { it.onUpdate(dt) }
    }
}
