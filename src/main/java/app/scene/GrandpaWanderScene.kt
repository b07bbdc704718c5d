/*
 * Runs a grandpa scene in which the actor visits the nodes of one of two fixed routes and plays
 * short random mini-scene animations, which slow as tiredness rises. onStart picks the route,
 * enters or places the actor and subscribes to "rain". onReset then queues either the route visits
 * with random animations or, once elapsedTime exceeds 90, the exit sequence. A rain event swaps
 * the queue for an umbrella sequence and exit unless the current command is a HomeInBehavior or
 * FinishCommand, and onFinish unsubscribes.
 */
package app.scene

import app.actor.command.AnimateCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.WaitDoorCommand
import events.EventBus
import geom.Vector2
import chance.RandomRange

class GrandpaWanderScene : GrandpaBaseScene("grandpa_wander"), EventBus.EventListener {
    /**
     * Membership here decides the speed scaling and the reversed walk mapping, not only which
     * animations can be picked at random.
     */
    private val sceneAnims = arrayOf(
        "mini_scene/forgot_something",
        "mini_scene/it_seemed",
        "mini_scene/look_in_the_sky",
        "mini_scene/scratch_beard",
        "mini_scene/scratch_head",
        "mini_scene/pluck_a_flower",
        "mini_scene/thinkig_like_steve",
        "mini_scene/sweat",
    )
    private val random = RandomRange(2)
    /**
     * This is assigned only in onStart, and the else branch of onReset reads it, so onStart must
     * run first or the lateinit access throws.
     */
    private lateinit var points: Array<Int>
    /**
     * This is recomputed on each update from tiredness and applied only to mini-scene animations.
     */
    private var speedScale = 1.0f

    override fun onReset() {
        if (elapsedTime > 90.0f) {
            enqueueCommand(AnimateCommand(2))
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(createExitCommand())
            enqueueCommand(FinishCommand())
        } else {
            // Each route node becomes one AnimateCommand, in route order.
            points.forEach { enqueueCommand(AnimateCommand(it)) }
            // The sweat animation can be queued both before and after the random batch, each time
            // only if the pose is sweaty and the draw exceeds 0.7.
            if (grandpaPose.isSweaty() && tickSource.nextFloat() > 0.7f) {
                enqueueCommand(AnimationAction("mini_scene/sweat"))
            }
            val count = tickSource.nextInt(2, 5)
            repeat(count) {
                val anim = sceneAnims[random.next(7)]
                enqueueCommand(AnimationAction(anim))
            }
            if (grandpaPose.isSweaty() && tickSource.nextFloat() > 0.7f) {
                enqueueCommand(AnimationAction("mini_scene/sweat"))
            }
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        playUmbrellaAnimation()
    }

    override fun getAnimationSpeed(track: Int, name: String): Float {
        return if (name in sceneAnims) speedScale else super.getAnimationSpeed(track, name)
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        // Unlike the shaman scene, non-reversed mini-scene animations still go through the base
        // mapping.
        return if (walkAnim in sceneAnims && reversed) {
            "rotation/0"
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
            // While the current command is a HomeInBehavior or FinishCommand, rain leaves the
            // queue alone rather than replacing it with a second exit sequence.
            val forbidden = listOf(GrandpaActor.HomeInBehavior::class, FinishCommand::class)
            if (commandQueue.currentType in forbidden)
                return
            commandQueue.clear()
            enqueueCommand(UmbrellaOpenAction())
            enqueueCommand(AnimateCommand(2))
            enqueueCommand(UmbrellaCloseAction())
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(createExitCommand())
            enqueueCommand(FinishCommand())
        }
    }

    override fun onStart() {
        spineActor.setWalkSpeed(0.65f)
        // A coin flip picks the route, and its entries are node ids that later become
        // AnimateCommands.
        points = if (tickSource.nextBoolean()) {
            arrayOf(8, 9, 34, 2, 3, 18)
        } else {
            arrayOf(1, 23, 0, 5)
        }
        val isLocked = this.hasFlag(1)
        if (isLocked) {
            // A locked start puts the actor on a random node of the route with a zero offset.
            setPositionToNodeWithOffset(points.random(), Vector2())
        } else {
            enterScene()
            if (grandpaPose.needsStretch() && !getGrandpaActor().hasAnySide()) {
                enqueueCommand(StretchAction())
            }
        }
        super.onStart()
        activityController.subscribe("rain", this)
    }

    override fun update(delta: Long) {
        // A tiredness of 0 gives 0.7 and a tiredness of 1 gives about 0.5, so mini-scenes play
        // more slowly as the actor tires.
        speedScale = -0.19999999f * grandpaPose.tiredness() + 0.7f
        super.update(delta)
    }

    companion object
}
