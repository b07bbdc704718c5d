/*
 * Runs a scene in which the grandpa sits on the bench at node 34 with a cup of coffee. The cup is
 * a separately loaded skeleton, and its walk layer fades in with his speed. onStart either places
 * him at the bench or walks him there, then queues the sit and a sniff action. Each onReset adds
 * one idle action, or the exit chain once it rains or after 180. The cup item is shown or hidden
 * through applyCupVisible: idle actions hide it and getting up shows it. onStart dispatches a
 * sticky grandpa_coffee event that onFinish cancels.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.SetMode
import app.actor.command.WaitDoorCommand
import events.EventBus
import landscape.spine.ActorTrackData
import landscape.spine.SpineActor
import rs.lib.mp.spine.SpineObject
import v6.Vector2

class GrandpaCoffeeScene : GrandpaBaseScene("grandpa_coffee"), EventBus.EventListener {
    private var raining = false
    private var coffeeActor: SpineActor? = null
    private var cupVisible = false
    private val anims = arrayOf("bench/bench_sit", "coffee/idle", "coffee/idle2", "coffee/idle_sniff")

    /**
     * This is null until onPrepare has loaded the cup skeleton, so every use goes through safe
     * calls.
     */
    @get:JvmName("cupSpineObject")
    private val spineObject: SpineObject?
        get() = coffeeActor?.spineObject

    override fun onReset() {
        while (true) {
            if (raining || elapsedTime > 180f) {
                enqueueCommand(GetUpTask())
                enqueueCommand(AnimateCommand(2))
                enqueueCommand(WaitDoorCommand())
                enqueueCommand(createExitCommand())
                enqueueCommand(FinishCommand())
            } else {
                // The lower bound of 1 keeps the sit clip at index 0 out of the idle choice.
                enqueueCommand(ActionTask(anims[tickSource.nextInt(1, 4)]))
            }
            return
        }
    }

    override fun onEvent(event: Any?) {
        if ((event as EventBus.Event).name == "rain") {
            raining = true
            // Queued idle actions are dropped so they do not play once rain starts. Other queued
            // commands stay.
            commandQueue.removeAll { it is ActionTask }
            enqueueCommand(SetMode("run"))
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        coffeeActor = loadSkeleton("cup_of_coffee", "idle", 1f) { actor ->
            setupCoffeeAnimations(actor)
        }
    }

    private fun setupCoffeeAnimations(actor: SpineActor) {
        spineObject?.run { setDefaultMix(0.5f) }
        spineObject?.run { setAnimation(0, "idle", true) }
        // The walk layer on track 1 starts fully transparent. update raises its alpha as the
        // grandpa moves.
        spineObject?.setAnimation(1, "idle_walk", true)?.setAlpha(0f)
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        if (walkAnim == "bench/bench_sit") {
            return if (reversed) "rotation/0" else null
        }
        return super.resolveWalkAnim(walkAnim, reversed)
    }

    override fun onFinish() {
        // The cup actor is disposed but the field is not cleared.
        coffeeActor?.dispose()
        getGrandpaActor().clearItem("cup_of_coffee")
        activityController.removeListener(this)
        // Cancels the sticky event dispatched under the same name at the end of onStart.
        activityController.cancel("grandpa_coffee")
        super.onFinish()
    }

    override fun getBlendTime(cur: String, next: String): Float {
        if (cur == next && cur == anims[0]) {
            return 0.1f
        }
        // For example, idle to idle_sniff or idle to sit blends in 0. Sit to sit has already
        // returned 0.1 above.
        if (listOf(anims[0], anims[3]).contains(next)) {
            return 0f
        }
        return super.getBlendTime(cur, next)
    }

    override fun onStart() {
        motionState.enabled = false
        ignoredObstacles().add(landscapeContext.landscapeLayout)
        spineActor.setWalkSpeed(0.65f)
        setDirection2(1)
        val offset = Vector2(landscapeContext.landscapeLayout.getPosition(landscapeActor), 65f)
        // With flag 1 he is placed straight at the bench, skipping the entry, the stretch and the
        // walk.
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(34, offset)
        } else {
            enterScene()
            if (grandpaPose.needsStretch() && !getGrandpaActor().hasAnySide()) {
                enqueueCommand(StretchAction())
            }
            val moveAction = MoveAction(34, MoveAction.MoveMode.MOVE_OFFSET)
            moveAction.offset = offset
            enqueueCommand(moveAction)
        }
        enqueueCommand(SitTask())
        enqueueCommand(ActionTask(anims[3]))
        // cupVisible starts false, so this first call attaches the cup item.
        applyCupVisible(true)
        activityController.addListener("rain", this)
        activityController.dispatch(EventBus.Event("grandpa_coffee", this, sticky = true))
    }

    override fun update(time: Long) {
        super.update(time)
        val track = spineObject?.state?.getCurrent(1)
        if (track != null) {
            val walkSpeed = motionState.velocity.length()
            // The alpha is speed / 1.5 clamped to 0–1. A speed of 0.75 gives 0.5, and any speed of
            // 1.5 or more gives 1.
            track.setAlpha(kotlin.math.min(kotlin.math.max(walkSpeed / 1.5f, 0f), 1f))
        }
    }

    inner class ActionTask(private val animName: String) : ActorCommand() {
        override val description = "action($animName)"

        override fun describe() = description

        override fun execute() {
            applyCupVisible(false)
            trackQueue.play(0, animName, false)
        }

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta)
            advance(delta)
        }
    }

    inner class SitTask : ActorCommand() {
        override val description = "sit"
        override fun describe() = description
        override fun execute() {
            trackQueue.play(0, anims[0], false)
        }

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta)
            advance(delta)
        }
    }

    inner class GetUpTask : ActorCommand() {
        override val description = "getup"
        override fun describe() = description
        override fun execute() {
            applyCupVisible(true)
            trackQueue.setAnimation(0, ActorTrackData("bench/bench_sit", false, false, true))
        }

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta)
            advance(delta)
        }
    }

    private fun applyCupVisible(visible: Boolean) {
        // Repeated calls with the same value do nothing, so an item is never attached twice or
        // cleared twice.
        if (visible == cupVisible) {
            return
        }
        cupVisible = visible
        if (visible) {
            getGrandpaActor().attachItem(1, 0, "cup_of_coffee", null, 1f, 1f, Vector2(10f, 0f), Vector2(0f), 0f, 0f)
        } else {
            getGrandpaActor().clearItem("cup_of_coffee")
        }
    }

    companion object
}
