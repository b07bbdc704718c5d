/*
 * Runs grandma's coffee scene. She walks to node 34 at offset 65 and plays the coffee start
 * animation, or is placed there directly, and a cup item is attached to her walker. queueActions
 * then repeats the idle animation, which hides the cup item, until rain or 180 seconds. After that
 * the end animation plays with the cup shown again and she walks home and finishes. A separate cup
 * skeleton loaded in onPrepare loops its own animation and is disposed in doFinish.
 */
package app.grandma

import village.walk.WalkingActor.HeadVariation
import landscape.spine.SpineActor
import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.SetMode
import app.actor.command.WaitDoorCommand
import events.EventBus
import v6.Vector2

class GrandmaCoffeeScript : GrandmaMood("grandma_coffee"), EventBus.EventListener {
    private var raining = false
    private var cupActor: SpineActor? = null
    /**
     * Mirrors whether the cup item is attached, so setCupVisible skips repeated attach or clear
     * calls.
     */
    private var cupOn = false
    init {
        motionState.enabled = false
    }

    private val animations = arrayOf("coffee/start", "coffee/end", "coffee/idle")

    override fun getTransitionDelay(cur: String, next: String): Float {
        // Leaving the end animation waits 0.25; leaving the start animation waits 0, so the next
        // one follows at once.
        if (cur == animations.get(1)) return 0.25f
        if (cur == animations.get(0)) return 0f
        return super.getTransitionDelay(cur, next)
    }

    private fun setCupVisible(visible: Boolean) {
        if (visible == cupOn) return
        cupOn = visible
        if (visible) getWalker().attachItem(0, 0, "cup", null, 1f, 1f, Vector2(10f, 0f), Vector2(0f), 0f, 0f)
        else getWalker().clearItem("cup")
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        // Only the end animation maps to a walk animation, and only when reversed.
        if (walkAnim == animations.get(1)) return if (reversed) "rotation/0" else null
        return super.resolveWalkAnim(walkAnim, reversed)
    }

    override fun onPrepare() {
        super.onPrepare()
        // The callback loops the skeleton's "animation" on track 0.
        cupActor = loadSkeleton("cup", "animation", 1f, { playCupAnimation(it) })
    }

    private fun playCupAnimation(mc: SpineActor) {
        mc.spineObject.setAnimation(0, "animation", true)
    }

    override fun doFinish() {
        super.doFinish()
        cupActor?.dispose()
        // The item is cleared regardless of cupOn.
        getWalker().clearItem("cup")
        activityController.removeListener(this)
        activityController.removeAll("grandma_coffee")
    }

    override fun initScene() {
        actorsList.add(landscapeContext.grandpaActor)
        direction2 = 1
        spineActor.setWalkSpeed(0.65f)
        activityController.dispatch(EventBus.Event("grandma_coffee", this, 0, true))
        val bounds = landscapeContext.landscapeLayout.getPosition(actor)
        val targetPos = Vector2(bounds, 65f)
        // With flag 1 she is placed directly and no start animation is queued; otherwise the move
        // is followed by CoffeeAction(0).
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(34, targetPos)
        } else {
            directionMode = 1
            val action = MoveAction(34, MoveAction.MoveMode.MOVE_OFFSET_EXACT)
            action.offset = targetPos
            enqueueCommand(action)
            enqueueCommand(CoffeeAction(0))
        }
        // The cup is attached before super.initScene runs, in both branches.
        setCupVisible(true)
        super.initScene()
        activityController.addListener("rain", this)
        activityController.addListener("disappear", this)
    }

    override fun queueActions() {
        // For example, elapsedTime 200 without rain takes this branch; at 100 without rain, idle
        // is queued again.
        if (raining || elapsedTime > 180f) {
            enqueueCommand(CoffeeAction(1))
            enqueueCommand(AnimateCommand(HOUSE_NODE))
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(buildWaitCommand())
            enqueueCommand(FinishCommand())
        } else {
            enqueueCommand(CoffeeAction(2))
        }
    }

    override fun onEvent(e: Any) = onEvent(e as EventBus.Event)

    fun onEvent(event: EventBus.Event) {
        val name: String = event.getName()
        when (name) {
            "rain" -> {
                raining = true
                // Every queued CoffeeAction is dropped, including a pending start, and raining
                // makes the next queueActions queue the leave sequence.
                commandQueue.removeIf { it is CoffeeAction }
                enqueueCommand(SetMode("run"))
            }

            "disappear" -> {
                val mp: rs.lib.mp.gl.actor.Actor = checkNotNull(event.getA<village.ScriptSpineActor?>()).actor
                if (mp.name == "tractor" && getWalker().targetActor == mp) {
                    getWalker().setVariationTarget(HeadVariation.RANDOM, null)
                }
            }
        }
    }

    /**
     * stage indexes animations: 0 start, 1 end, 2 idle; the idle hides the cup item and the end
     * shows it before playing.
     */
    inner class CoffeeAction(private val stage: Int) : ActorCommand() {
        override val description: String = "action";

        override fun execute() {
            when (stage) {
                2 -> setCupVisible(false)
                1 -> setCupVisible(true)
            }
            trackQueue.play(0, animations[stage], false)
        }

        override fun update(dt: Float) {
            tickState(dt)
            simpleStateUpdateWaitTrack(0, dt)
        }
    }

    companion object
}
