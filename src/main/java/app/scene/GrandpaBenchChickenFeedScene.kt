/*
 * Runs a scene in which the grandpa walks to the bench at node 34, sits, and then plays idle or
 * chicken-feeding animations until rain or the 120 time limit sends him home. onStart queues the
 * walk, the sit and a first feeding action. Each onReset then either queues one more weighted idle
 * action or the full get-up-and-exit chain. ActionTask shares the canFeed flag with the scene, so
 * the chickens are sent to the bench once per feeding animation. The rain listener is added at the
 * end of onStart and removed in onFinish.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.SetMode
import app.actor.command.WaitDoorCommand
import chicken.Chicken
import events.EventBus
import landscape.spine.ActorTrackData
import v4.WeightedRandom
import v6.Vector2

class GrandpaBenchChickenFeedScene : GrandpaBaseScene("grandpa_bench_chicken_feed"), EventBus.EventListener {
    /**
     * Set only by the rain event and never cleared here, so once it rains every later onReset
     * takes the exit branch.
     */
    private var raining = false
    private var canFeed = true
    private val anims = arrayOf("bench/bench_sit", "bench/bench_idle_1", "bench/bench_idle_2", "bench/bench_idle_feed_chicken")
    /**
     * The weights are 1, 1 and 2, so feeding weighs twice as much as either idle clip. The sit
     * clip in anims is not in the pool.
     */
    private val animPicker = WeightedRandom(arrayOf(
        1f to "bench/bench_idle_1",
        1f to "bench/bench_idle_2",
        2f to "bench/bench_idle_feed_chicken",
    ))

    override fun onEvent(event: Any?) {
        if ((event as EventBus.Event).name == "rain") {
            raining = true
            // Only the run mode is queued here. The walk home itself is queued by the next
            // onReset, which sees the raining flag.
            enqueueCommand(SetMode("run"))
        }
    }

    override fun onReset() {
        while (true) {
            // The exit chain always ends with FinishCommand. The loop body runs once and returns
            // on both branches.
            if (raining || elapsedTime > 120f) {
                enqueueCommand(GetUpTask())
                enqueueCommand(AnimateCommand(2))
                enqueueCommand(WaitDoorCommand())
                enqueueCommand(createExitCommand())
                enqueueCommand(FinishCommand())
            } else {
                enqueueCommand(ActionTask(animPicker.pick()))
            }
            return
        }
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        if (walkAnim == "bench/bench_sit") {
            // Sitting maps to a walk pose only when reversed is set; otherwise null is returned.
            return if (reversed) "rotation/0" else null
        }
        return super.resolveWalkAnim(walkAnim, reversed)
    }

    override fun onFinish() {
        super.onFinish()
        activityController.removeListener(this)
    }

    override fun getBlendTime(cur: String, next: String): Float {
        // The short 0.1 blend applies only when sit follows sit. Every other pair uses the base
        // timing.
        return if (cur == next && cur == anims[0]) 0.1f else super.getBlendTime(cur, next)
    }

    override fun onStart() {
        motionState.enabled = false
        ignoredObstacles().add(landscapeContext.landscapeLayout)
        enterScene()
        if (grandpaPose.needsStretch() && !getGrandpaActor().hasAnySide()) {
            enqueueCommand(StretchAction())
        }
        // The x of the offset comes from the layout's position for this actor, and the height is
        // fixed at 65. MoveAction applies it relative to node 34.
        val offset = Vector2(landscapeContext.landscapeLayout.getPosition(landscapeActor), 65f)
        val moveAction = MoveAction(34, MoveAction.MoveMode.MOVE_OFFSET)
        moveAction.offset = offset
        enqueueCommand(moveAction)
        enqueueCommand(SitTask())
        // The first action after sitting is always the feeding clip, anims[3], not a weighted
        // pick.
        enqueueCommand(ActionTask(anims[3]))
        super.onStart()
        activityController.addListener("rain", this)
    }

    inner class ActionTask(private val animName: String) : ActorCommand() {
        override val description = "action($animName)"

        override fun describe() = description

        override fun execute() {
            // Re-arms feeding for every action, so each new feeding clip can send the chickens
            // once more.
            canFeed = true
            trackQueue.play(0, animName, false)
        }

        override fun update(delta: Float) {
            val entry = spineActor.trackEntries[0]
            // The chickens are fed once, after the feeding animation passes its middle.
            if (animName == anims[3] && canFeed && entry != null) {
                // For example, a trackTime of 1.2 in a 2.0 clip gives 0.6, which passes 0.5 and
                // triggers the chickens. Nothing happens while track 0 has no entry.
                val progress = entry.trackTime / entry.trackDuration
                if (progress > 0.5f) {
                    // Every chicken runs to node 34, the same node the grandpa walked to.
                    landscapeContext.chickens.forEach { (it.script as Chicken).runTo(34) }
                    canFeed = false
                }
            }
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
            // Getting up reuses the bench_sit clip, with the ActorTrackData flags controlling how
            // it plays.
            trackQueue.setAnimation(0, ActorTrackData("bench/bench_sit", false, false, true))
        }

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta)
            advance(delta)
        }
    }

    companion object
}
