/*
 * Runs the grandpa mushroom-picking scene, in which the actor carries a basket and moves back and
 * forth around a fixed node, sometimes stopping to pick. onStart reads the basket position from
 * node 36, places the actor or queues the entry path, and attaches the basket. Each onReset call
 * either queues the exit, once rain has started or the elapsed time passes 120, or queues an
 * optional picking animation followed by a turn or a slow move relative to the basket. A rain
 * event sets the flag and also switches the actor to run mode at once.
 */
package app.scene

import app.actor.command.AnimateCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.SetMode
import app.actor.command.WaitDoorCommand
import events.EventBus
import geom.Vector2
import math.MathUtils
import v4.WeightedRandom

class MushroomsScene : GrandpaBaseScene("grandpa_mushrooms"), EventBus.EventListener {
    private var rainStarted = false
    private var basketPos: Vector2 = Vector2(0f, 0f)
    /**
     * Evaluates to 36 and serves as the node index for both the basket position and the actor's
     * home point.
     */
    private val trackIndex = 4 + 32

    companion object {}

    override fun onStart() {
        basketPos = navigation.getNode(trackIndex).position
        // queued on starting
        if (hasFlag(1)) {
            // With flag 1 the actor is placed at node 36 with no offset and no entry commands.
            setPositionToNodeWithOffset(trackIndex, Vector2(0f, 0f))
        } else {
            enterScene()
            if (grandpaPose.needsStretch()) {
                if (!getGrandpaActor().hasAnySide()) enqueueCommand(StretchAction())
            }
            enqueueCommand(AnimateCommand(trackIndex))
        }

        getGrandpaActor().isFacingBack = true
        // The basket is attached before super.onStart, and onFinish removes it.
        getGrandpaActor().attachItem(1, 1, "basket", null, 0f - 0f, 1f, Vector2(0f, -45f))
        super.onStart()

        activityController.subscribe("rain", this)
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        when (walkAnim) {
            "pluck_the_mushroom/it_seemed",
            "pluck_the_mushroom/pluck_the_mushroom" -> return if (reversed) "rotation/0" else null
        }
        return super.resolveWalkAnim(walkAnim, reversed)
    }

    override fun onReset() {
        if (rainStarted || elapsedTime > 120f) {
            enqueueCommand(AnimateCommand(2))
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(createExitCommand())
            enqueueCommand(FinishCommand())
            // The slower walk speed set by a move below is put back to 1 before the exit walk.
            spineActor.walkSpeed = 1f
            return
        }


        // Three equal weights: 0 queues no animation, 1 queues "it_seemed", 2 queues the pluck
        // animation.
        val possibility = WeightedRandom(
            arrayOf(
                Pair(1.0f, 0),
                Pair(1.0f, 1),
                Pair(1.0f, 2),
            )
        ).pick() as Int

        when (possibility) {
            1 -> {
                enqueueCommand(AnimationAction("pluck_the_mushroom/it_seemed"))
            }

            2 -> {
                enqueueCommand(AnimationAction("pluck_the_mushroom/pluck_the_mushroom"))
            }
        }

        // Positive offset means the basket lies at a greater x than the actor.
        val offset = basketPos.coords()[0] - actorPosition.coords()[0]
        val direction = actor.direction
        val directRight = (direction == 1)

        // The actor turns when facing direction 1 with the basket more than 700 away in positive
        // x, or facing the other way with offset below 0; otherwise it moves.
        if ((offset > 700f) && directRight || ((offset < 0f) && !directRight)) {
            val dir = MathUtils.opposite(direction)
            enqueueCommand(Turn(dir))
        } else {
            // Example: basket x 500, actor x 300, direction 1 gives offset 200 and offs -250; with
            // any other direction offs would be -150.
            var offs = -offset + if (directRight) -50 else 50
            val position = trackIndex
            val moveAction = MoveAction(position, MoveAction.MoveMode.MOVE_OFFSET)
            moveAction.offset = Vector2(offs, 0f)
            enqueueCommand(moveAction)
            // Set when the move is queued and reset to 1 only in the exit branch.
            spineActor.walkSpeed = 0.6f
        }
    }

    override fun onFinish() {
        super.onFinish()
        getGrandpaActor().clearItem("basket")

        activityController.unsubscribe(this)
    }

    override fun onEvent(event: Any) {
        onRainEvent(event as EventBus.Event)
    }

    fun onRainEvent(event: EventBus.Event) {
        if (event.type() == "rain") {
            rainStarted = true

            // Rain switches the actor to run mode immediately, and the exit follows at the next
            // onReset.
            enqueueCommand(SetMode("run"))
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        playAttachmentAnimation("basket", "animation", 1f)
    }
}
