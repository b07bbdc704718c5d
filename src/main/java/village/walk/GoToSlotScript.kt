package village.walk

import app.grandma.GrandmaMood
import app.actor.command.GoCommand
import geom.Vector2
import landscape.spine.SpineActor
import village.BikeBehaviorBase

/**
 * Takes a walking actor to its slot in a paired scene, out of the house's door first when it is
 * in: it walks to the slot's node and offset, turns the slot's way, and the slot's script takes
 * the actor over there (as its script, which the pair binds).
 */
class GoToSlotScript(private val slot: BikeBehaviorBase) : ActorHelper("goToSlot") {
    /**
     * Set at construction, before buildScript queues the walk.
     */
    init {
        // As the scene scripts walk: the walk stops where it is going, without sliding on.
        motionState.setInertiaMode(SpineActor.InertiaMode.NO_INERTIA)
    }

    override fun buildScript() {
        // Set first: the slot is this script's target for as long as it runs.
        target = slot
        // Hidden or off the stage means the actor is in the house.
        if (!spineActor.isVisible || spineActor.parent == null) {
            // Put on the stage before it is placed and shown.
            if (spineActor.parent == null) landscapeContext.container.addChild(spineActor)
            // It sets out from the house's node.
            spineActor.setWorldPositionXZ(navigation.getNode(GrandmaMood.HOUSE_NODE).position)
            spineActor.isVisible = true
        }
        add(GoCommand(slot.nodeId, Vector2(slot.xOffset, slot.zOffset)).also { it.setStop(true) })
        // Direction 0 means the slot wants no turn.
        if (slot.direction != 0) add(Turn(slot.direction))
        // Runs only after the walk and the turn: the slot's own script takes the actor over from
        // this one.
        enqueueCallback { spineActor.runScript(slot.createBehavior(spineActor)) }
    }
}
