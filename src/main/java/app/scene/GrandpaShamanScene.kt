/*
 * Runs a grandpa scene in which the actor walks to a random spot partway between two navigation
 * nodes, faces back with the "buben" actor attached to its hand, and plays a queue of shaman
 * animations. onPrepare loads that prop, onStart builds the queue and subscribes to "rain", and
 * onFinish unsubscribes. A rain event during a shaman animation replaces the rest of the queue
 * with a jump and the exit sequence, while onReset queues the exit sequence directly.
 */
package app.scene

import app.actor.command.AnimateCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.WaitDoorCommand
import events.EventBus
import landscape.spine.SpineActor
import math.Vector2

class GrandpaShamanScene : GrandpaBaseScene("grandpa_shaman"), EventBus.EventListener {
    /**
     * Both resolveWalkAnim and the rain handler test membership in this array, so an animation
     * added to the routine but missing here is neither redirected nor interrupted by rain.
     */
    private val shamanAnims = arrayOf("schaman/start", "schaman/finish", "schaman/idle", "schaman/dance", "joy/joy_jump")

    override fun onReset() {
        enqueueCommand(AnimationAction("schaman/finish"))
        enqueueCommand(AnimateCommand(2))
        enqueueCommand(WaitDoorCommand())
        enqueueCommand(createExitCommand())
        enqueueCommand(FinishCommand())
    }

    override fun onPrepare() {
        super.onPrepare()
        // The prop starts hidden and is added to the landscape container only from the load
        // callback, and only if the context has not been disposed by then, so a scene torn down
        // while loading does not attach it.
        val buben = SpineActor(landscapeView).apply {
            setVisible(false)
            name = "buben"
            assetName = "grandpa"
            skinName = "grandpa"
            attachmentNames = arrayOf("buben.skel")
            pendingAnimation = "animation"
            scale = 1f
            loadAndRun { _ ->
                if (!landscapeContext.isDisposed) {
                    landscapeContext.container.addChild(this)
                }
            }
        }
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        // For routine animations the base mapping is bypassed entirely, and only the reversed case
        // gets a turn animation.
        return if (walkAnim in shamanAnims) {
            if (reversed) "rotation/0" else null
        } else {
            super.resolveWalkAnim(walkAnim, reversed)
        }
    }

    override fun onFinish() {
        super.onFinish()
        activityController.unsubscribe("rain", this)
    }

    override fun onEvent(event: Any?) {
        if ((event as EventBus.Event).name == "rain") {
            // Rain is ignored unless track 0 is playing a routine animation, so while the actor is
            // still walking to its spot the queued plan is kept.
            if (spineActor.currentAnimations[0] !in shamanAnims) return
            // Clearing drops whatever remains of the routine, including the optional second idle,
            // before the wrap-up is queued.
            commandQueue.clear()
            enqueueCommand(AnimationAction("schaman/finish"))
            enqueueCommand(AnimationAction("joy/joy_jump"))
            enqueueCommand(AnimateCommand(2))
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(createExitCommand())
            enqueueCommand(FinishCommand())
            grandpaPose.setTiredness(0.5f)
        }
    }

    override fun onStart() {
        // Random route between two nodes; the offset is a fraction of the way along it
        val setup = mapOf(2 to 0, 3 to 1).entries.random()
        // With nextFloat in [0, 1), this yields a fraction from 0.4 up to 0.6, keeping the spot
        // near the middle of the route.
        val fraction = tickSource.nextFloat() * 0.2f + 0.4f
        // The offset points from the value node toward the key node, so nodes at (0,0) and (100,0)
        // with a fraction of 0.5 give an offset of (50,0), halfway along.
        val offset = navigation.getNode(setup.key).position
            .sub(navigation.getNode(setup.value).position)
            .scale(fraction)

        // With flag 1 set, the actor is placed at the spot at once; otherwise it enters and walks
        // there.
        if (this.hasFlag(1)) {
            setPositionToNodeWithOffset(setup.value, offset)
        } else {
            enterScene()
            if (grandpaPose.needsStretch() && !getGrandpaActor().hasAnySide()) {
                enqueueCommand(StretchAction())
            }
            // On the route from node 3 to node 1, the actor first walks to node 3 before the
            // offset move relative to node 1.
            if (setup.value == 1) {
                enqueueCommand(MoveAction(3, MoveAction.MoveMode.MOVE))
            }
            val moveAction = MoveAction(setup.value, MoveAction.MoveMode.MOVE_OFFSET)
            moveAction.offset = offset
            enqueueCommand(moveAction)
        }

        enqueueCommand(AnimationAction("schaman/start"))
        enqueueCommand(AnimationAction("schaman/idle"))
        enqueueCommand(AnimationAction("schaman/dance"))
        // A coin flip decides whether a second idle follows the dance.
        if (tickSource.nextBoolean()) {
            enqueueCommand(AnimationAction("schaman/idle"))
        }
        getGrandpaActor().isFacingBack = true
        getGrandpaActor().attachItemToHand2(1, 0, "buben", null, 0.0f, 1.0f, Vector2(0.0f, -25.0f))
        super.onStart()
        // This subscription is paired with the unsubscribe in onFinish.
        activityController.subscribe("rain", this)
    }

    companion object
}
