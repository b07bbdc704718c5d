/*
 * Runs the grandpa mowing scene, in which the actor walks onto the lawn with a mower and mows in
 * straight runs until rain arrives or the elapsed time passes 180. onStart places the actor or
 * queues the entry path and installs a speed calculator that moves the actor only during part of
 * each mow loop. The host calls onReset each time the command queue needs refilling, and that
 * queues the next mow run, a turn back along the lawn or the exit sequence. BeginLineAction and
 * MowAction share beginLinePos and mowStartPos with onReset, and the rain listener only sets
 * rainStarted, which the next check picks up.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.AnimationAction
import app.actor.command.DelayCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.StopMove
import app.actor.command.WaitDoorCommand
import village.walk.ActorHelper
import collection.ListUtils
import events.EventBus
import geom.Vector2
import kotlin.math.sqrt
import math.MathUtils

class MowScene : GrandpaBaseScene("grandpa_mow"), EventBus.EventListener {

    /**
     * Set only by the rain event and never cleared, it forces the exit branch in onReset and ends
     * any running MowAction.
     */
    private var rainStarted = false
    private var mowerVisible = false
    /**
     * X of the actor when the current MowAction began, used to measure how far that run has gone.
     */
    private var mowStartPos = Vector2(0f, 0f)
    /**
     * X where the current line of mowing began, compared in onReset to decide whether to turn
     * back.
     */
    private var beginLinePos = Vector2(0f, 0f)

    companion object {}

    override fun onStart() {
        getGrandpaActor().isFacingBack = true

        // Installed before super.onStart so the first animation already uses mowTrackValue for its
        // speed.
        spineActor.setSpeedCalculator { name, time ->
            mowTrackValue(name, time)
        }
        val tick = tickSource.nextFloat()
        // coef falls between 0.4 and 0.6, so the start offset is 40 to 60 percent of the vector
        // from node 2 to node 0.
        val coef = 0.4f + tick * 0.2f
        val pos = navigation.getNode(0).position.sub(navigation.getNode(2).position).scale(coef)
        // With flag 1 the actor is placed at once near node 0, facing direction2 2, with no entry
        // commands.
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(0, pos.copy())
            direction2 = 2
        } else {
            // On a 1 in 5 draw the queue first runs a full enter, forget-something and exit trip,
            // then carries on with the normal entry below, which calls enterScene again.
            if (tickSource.nextInt(5) == 0) queueStartActions()
            addCommand(ShowMowerAction(true))
            enterScene()
            if (grandpaPose.needsStretch()) {
                if (!getGrandpaActor().hasAnySide()) addCommand(StretchAction())
            }
            // The offset move to node 0 uses the same random offset as the flag-1 placement, then
            // the actor walks to node 2.
            val moveAction = MoveAction(0, MoveAction.MoveMode.MOVE_OFFSET)
            moveAction.offset = Vector2(pos.copy())
            addCommand(moveAction)
            addCommand(ActorHelper.WalkTo(2))
        }
        super.onStart()

        // Subscribed after super.onStart and removed again in onFinish.
        activityController.subscribe("rain", this)
    }

    private fun queueStartActions() {
        enterScene()
        if (grandpaPose.needsStretch()) {
            if (!getGrandpaActor().hasAnySide()) addCommand(StretchAction())
        }
        addCommand(StopMove())
        addCommand(AnimationAction("mini_scene/forgot_something"))
        addCommand(ActorHelper.WalkTo(1))
        addCommand(WaitDoorCommand())
        addCommand(createExitCommand())
        addCommand(DelayCommand(1000L))
    }

    /**
     * Records visibility and attaches or removes the "mower" item; the attachment offset (-7, 90)
     * is rotated by the same -162 degrees used as the item rotation.
     */
    private fun showMower(show: Boolean) {
        mowerVisible = show

        if (show) {
            val pos = Vector2(-7f, 90f)
            val rotation = -162f
            getGrandpaActor().attachItem(0, 0, "mower", null, 0f, 0f - 1f, pos.rotate(rotation), Vector2(0f), 0f, rotation)
        } else {
            getGrandpaActor().clearItem("mower")
        }
    }

    /**
     * Queues a mower show or hide at a point in the command sequence and finishes in the same
     * call, so the next command starts right after.
     */
    inner class ShowMowerAction(private val visible: Boolean) : ActorCommand() {
        private val label = "showMower"

        override fun describe(): String = label

        override fun execute() {
            showMower(visible)
            finish()
        }
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        when (walkAnim) {
            "mini_scene/forgot_something",
            "mow/mow_finish2" -> return if (reversed) "rotation/0" else null

            "mow/mow",
            "mow/mow_sweat" -> return if (reversed) "mow/rotation" else null
        }
        return super.resolveWalkAnim(walkAnim, reversed)
    }

    override fun getBlendTime(cur: String, next: String): Float {
        // Leaving the finish animation blends over 0.1, while entering "mow/mow_start2" cuts in
        // with no blend.
        if (ListUtils.of("mow/mow_finish2").contains(cur)) return 0.1f
        if (ListUtils.of("mow/mow_start2").contains(next)) return 0f
        return super.getBlendTime(cur, next)
    }

    override fun getTransitionAnimations(cur: String, next: String): Array<String>? {
        // After "mow/mow_finish2" a diagonal walk is preceded by a rotation-walk transition, and
        // any other next animation gets none.
        if (cur == "mow/mow_finish2") {
            if (next == "walk/diagonal_walk_45")
                return arrayOf("rotation_walk/0_to_45")
            if (next == "walk/diagonal_walk_from_45")
                return arrayOf("rotation_walk/0_to_back45")
            return null
        }

        return super.getTransitionAnimations(cur, next)
    }

    override fun update(deltaMs: Long) {
        super.update(deltaMs)
    }

    override fun onPrepare() {
        super.onPrepare()
        playAttachmentAnimation("mower", "animation", 1f)
    }

    override fun onReset() {
        // Only track 0 is checked; any animation other than "mow/mow" counts as not mowing.
        val isMowing = ListUtils.of("mow/mow").contains(spineActor.currentAnimations[0])

        // Ending plays the finish animation, shows the mower, goes to node 2, waits for the door
        // and leaves.
        if (rainStarted || elapsedTime > 180f) {
            addCommand(AnimationAction("mow/mow_finish2"))
            addCommand(ShowMowerAction(true))
            addCommand(AnimateCommand(2))
            addCommand(WaitDoorCommand())
            addCommand(createExitCommand())
            addCommand(FinishCommand())
            return
        }

        // For energy 0.75, sqrt(0.25) is 0.5, so the actor is tired whenever the drawn value is
        // below 0.5; lower energy makes tiredness more likely.
        val isTired = sqrt(1f - grandpaPose.energy()) > tickSource.nextFloat()

        if (isMowing) {
            val offset = actor.worldX
            val dist = beginLinePos.coords()[0]
            // Example: worldX 400 with the line begun at 250 gives delta 150, which is past 125,
            // so the actor walks to node 1 and starts a new line; delta -150 sends it to node 2;
            // within 125 either way it keeps mowing.
            val delta = offset - dist
            if ((delta > 0f) && (Math.abs(delta) > 125f)) {
                if (isTired) {
                    addCommand(AnimationAction("mow/mow_sweat"))
                }
                addCommand(ActorHelper.WalkTo(1))
                addCommand(BeginLineAction())
                addCommand(MowAction(150))

            } else {
                if ((delta < 0f) && (Math.abs(delta) > 125f)) {
                    if (isTired) {
                        addCommand(AnimationAction("mow/mow_sweat"))
                    }
                    addCommand(ActorHelper.WalkTo(2))
                    addCommand(BeginLineAction())
                    addCommand(MowAction(150))

                } else {
                    // A tired actor splits the 150 run into two runs of 75 with a sweat animation
                    // between them.
                    if (isTired) {
                        addCommand(MowAction(75))
                        addCommand(AnimationAction("mow/mow_sweat"))
                        addCommand(MowAction(75))
                    } else {
                        addCommand(MowAction(150))
                    }
                }
            }
        } else {
            // Coming from any other animation, the mower item is hidden before "mow/mow_start2"
            // plays and the new line begins.
            addCommand(ShowMowerAction(false))
            addCommand(AnimationAction("mow/mow_start2"))
            addCommand(BeginLineAction())
            if (isTired) {
                addCommand(MowAction(75))
                addCommand(AnimationAction("mow/mow_sweat"))
                addCommand(MowAction(75))
            } else {
                addCommand(MowAction(150))
            }
        }
    }

    inner class BeginLineAction : ActorCommand() {
        private val label = "beginLine"
        override fun describe(): String = label

        override fun execute() {
            // Saves the actor position so the next onReset can measure how far this line has gone.
            beginLinePos = actorPosition
            finish()
        }
    }

    /**
     * mowCount is a distance in x, not a number of loops: MowAction(75) started at x 100 finishes
     * once x reaches 175 or drops to 25.
     */
    inner class MowAction(mowCount: Int) : ActorCommand() {
        private val label = "mows(${mowCount})"
        private var mowCount: Int = mowCount
        override fun describe(): String = label
        override fun execute() {
            // execute starts the looping "mow/mow" track but does not finish; update finishes the
            // command.
            mowStartPos = actorPosition
            trackQueue.play(0, "mow/mow", true)
        }

        override fun update(deltaTime: Float) {
            val dir = MathUtils.directionSign(direction2)
            val speed = spineActor.currentSpeed
            // While the animation supplies speed the motion state's own rate is used; with no
            // speed, 6 is used so the actor settles to a stop.
            val inertia = if (speed > 0) motionState.getRate() else 6f
            motionState.moveTo(Vector2(speed * dir, 0f), inertia, deltaTime)
            val offset = actor.worldX

            val dist = offset - mowStartPos.coords()[0]

            // The same rain and 180 time limit as onReset ends a run early so that onReset can
            // queue the exit.
            if (rainStarted || elapsedTime > 180f || Math.abs(dist) >= mowCount) {
                finish()
            }
        }

    }

    // Only the push part of the mow loop moves the actor forward.
    private fun mowTrackValue(trackName: String, relTime: Float): Float {
        // Throws if track 0 is empty, so this calculator must only run while an animation is
        // playing there.
        val state = spineObject.state
        val trackEntry = state.getCurrent(0) ?: throw IllegalStateException("Required value was null.")

        // loop is the fraction of the current cycle; for trackTime 3.7 and duration 2 it is 0.85,
        // inside the window, so the speed is 0.4 of walkDistance.
        val loops = trackEntry.trackTime / trackEntry.trackDuration
        val loop = loops % 1

        if (trackName == "mow/mow") {
            if ((0.59574467f <= loop) && (loop <= 0.85106385f)) return spineActor.walkDistance * 0.4f
            return 0f
        }

        // NaN marks every other animation as one this calculator does not set.
        return Float.NaN
    }

    override fun onEvent(event: Any) {
        // Any event that is not an EventBus.Event throws on this cast.
        onRainEvent(event as EventBus.Event)
    }

    fun onRainEvent(event: EventBus.Event) {
        if (event.type() == "rain") {
            rainStarted = true
        }
    }

    override fun onFinish() {
        super.onFinish()
        activityController.unsubscribe(this)

        // The mower is removed after super.onFinish, whatever state the scene ended in.
        showMower(false)
    }

}
