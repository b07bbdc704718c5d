/*
 * Runs a scene in which the actor milks a cow. onEnter places the actor at the cow, either at once
 * or by a looping walk once the cow is done, then queues a turn and a first milking step.
 * queueActions adds milk steps until rain is reported or more than 10 seconds of milking have
 * passed, then queues the end step, the walk home and the finish. MilkAction plays each step on
 * track 0 and uses Spine events to move the bucket between hands. The milking flag is set when the
 * cow controller is ready, and it keeps "cow_finish_milk" from being posted twice.
 */
package app.grandma

import landscape.spine.SpineActor
import n4.MathUtils
import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.StopMove
import app.actor.command.WaitDoorCommand
import app.village.cow.CowActor
import app.village.cow.CowController
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import events.EventBus
import v6.Vector2
import kotlin.math.exp

class MilkCowScene : GrandmaMood("grandma_milk_cow"), EventBus.EventListener {
    private var milking: Boolean = false
    private var rainRequested: Boolean = false
    private var milkAmount: Float = 0f
    private var bucketLeftActive: Boolean = false
    private var bucketRightActive: Boolean = false
    private lateinit var bucketActor: SpineActor
    private var milkMode: String? = null

    /**
     * Even indices get the plain name and odd indices the "2" variant, so 0 gives "milk/start", 1
     * gives "milk/start2", 4 gives "milk/end" and 5 gives "milk/end2".
     */
    private val animNames = Array(6) { index ->
        val cycle = (index % 2) + 1
        when (index) {
            0, 1 -> buildAnimName(cycle, "start")
            2, 3 -> buildAnimName(cycle, "milk")
            else -> buildAnimName(cycle, "end")
        }
    }

    /**
     * buildAnimName adds the "2" suffix only when the track is 2, so any other value here picks
     * the plain animation names.
     */
    private val milkTrack: Int = 1 + ordering.trackIndex(2)
    /**
     * Both the walk target and the direct placement use this node; onEnter resets it to 25 and
     * sets 18 for instant milking.
     */
    var milkLength = 25
        private set
    /**
     * Shared, mutable vector: updateBucketOffset rewrites only x, so the y that onEnter sets stays
     * until it is set again.
     */
    private var bucketOffset = Vector2(0f)

    inner class MilkAction(private val animName: String, private val track: Int) : ActorCommand() {
        private val actionType = "action"

        private fun handleOffEvent(
            evt: SpineAnimationState,
            type: Int,
            entry: SpineTrackEntry,
            eventName: String
        ) {
            if (eventName == "off") {
                setBucketRight(false)
                // The milking guard makes "cow_finish_milk" post at most once, whether it comes
                // from here or from doFinish.
                if (milking) {
                    milking = false
                    eventBus().post(EventBus.Event("cow_finish_milk", this@MilkCowScene))
                }
            }
        }

        private fun handleOnEvent(
            evt: SpineAnimationState,
            type: Int,
            entry: SpineTrackEntry,
            eventName: String
        ) {
            if (eventName == "on") {
                setBucketRight(true)
            }
        }

        private fun playMilkSound(
            evt: SpineAnimationState,
            type: Int,
            entry: SpineTrackEntry,
            eventName: String
        ) {
            // Sound plays only for a named "milk" event; other event types and names are
            // ignored.
            if (type != SpineTrackEntry.EVENT || eventName != "milk") return
            // The sound file name is derived from the ordering index, as "milking_<n>.ogg".
            val soundIndex = 1 + ordering.trackIndex(3)
            val channel = getController().loadNamedSound("milking_$soundIndex.ogg")
            getController().playChannel(channel)
        }

        private fun playStepAnimation(action: MilkAction) {
            when (action.animName) {
                "end" -> {
                    // At the end step the actor turns around, takes the bucket in the left hand
                    // and the bucket shows its "full" animation.
                    setDirection2(MathUtils.opposite(getDirection2()))
                    setBucketLeft(true)
                    bucketSpine.setAnimation(0, "full", false)
                }
                "start" -> {
                    val bucketEntry = bucketSpine.setAnimation(0, "filling", false)
                    // Scaling by duration/10 makes the filling animation last about 10 seconds
                    // whatever its length; for example, a 5 s track gets timeScale 0.5 and plays
                    // for 10 s.
                    bucketEntry.timeScale = bucketEntry.trackDuration / 10f
                }
            }
        }

        override fun execute() {
            // The entry may be null, and then no event listener is attached for this step.
            val entry = trackQueue.setAnimation(0, buildAnimName(track, animName), false)
            when (animName) {
                "start" -> {
                    // Only the start step records the milking timestamp and hides the left-hand
                    // bucket; the "on" event then puts the bucket in the right hand.
                    villageLandscape.timestamps.gmtTimestamp = "cow_milking_timestamp"
                    setBucketLeft(false)
                    entry?.setListener { evt, s1, s2, name -> handleOnEvent(evt, s1, s2, name) }
                }
                "end" -> {
                    entry?.setListener { evt, s1, s2, name -> handleOffEvent(evt, s1, s2, name) }
                }
                "milk" -> {
                    entry?.setListener { evt, s1, s2, name -> playMilkSound(evt, s1, s2, name) }
                }
            }
        }

        override fun update(deltaSeconds: Float) {
            if (animName == "milk") {
                // Counts seconds spent in milk steps; queueActions moves to the end sequence once
                // this exceeds 10.
                milkAmount += deltaSeconds
            }
            // The callback passes this action, so playStepAnimation switches on this step's
            // animName.
            simpleStateUpdateWaitTrack(0, deltaSeconds) { playStepAnimation(this@MilkAction) }
            if (animName == "start") {
                // Ease the actor towards its spot beside the cow
                val directionOffset = if (cowController.getDirection() == 2) -80f else 80f
                val targetX = cowController.getWorldX() + directionOffset
                // Each frame the remaining gap shrinks by exp(-dt); a 100 px gap with dt 0.5
                // becomes about 60.7 px, so the rate does not depend on frame length.
                actorView().setWorldX(
                    targetX + (actorView().getWorldX() - targetX) * exp(-deltaSeconds * 1f)
                )
            }
        }

        override fun describe(): String = actionType
    }

    inner class WaitCowAction : ActorCommand() {
        private val actionType = "waitCow"

        override fun update(deltaSeconds: Float) {
            val cow = cowScript
            // This stays pending on every update until the cow skeleton is loaded, the script is a
            // CowActor and that cow reports milking done.
            if (cowController.spineObject.isLoaded() && cow != null && cow.isMilkDone()) {
                finish()
            }
        }

        override fun execute() {}
        override fun describe(): String = actionType
    }

    inner class TurnToCowAction : ActorCommand() {
        private val actionType = "turnToCow"

        override fun execute() {
            // Turns, and plays a walk transition, only when the actor faces away from the cow;
            // either way finish posts "grandma_milking".
            if (cowController.getDirection() != getDirection2()) {
                setDirection2(MathUtils.opposite(getDirection2()))
                onTransition(true, "walk/0") { scheduleFinish(this@TurnToCowAction) }
            } else {
                finish()
            }
        }

        private fun scheduleFinish(action: TurnToCowAction) {
            // Finish is deferred through the landscape scheduler rather than run inside the
            // transition callback.
            landscapeView.getScheduler().schedule { action.finish() }
        }

        override fun finish() {
            eventBus().post(EventBus.Event("grandma_milking", this@MilkCowScene, 0, true))
            super.finish()
        }

        override fun describe(): String = actionType
    }

    private val bucketSpine: SpineObject
        get() = bucketActor.spineObject

    private val cowController: CowController
        get() = landscape.getController()

    private val cowScript: CowActor?
        get() {
            val script = landscape.getController().getScript()
            // Yields null when the controller's script is not a CowActor, and WaitCowAction then
            // keeps waiting.
            return script as? CowActor
        }

    /**
     * For example, (2, "milk") gives "milk/milk2" and (1, "milk") gives "milk/milk".
     */
    fun buildAnimName(i: Int, name: String): String =
        if (i == 2) "milk/${name}2" else "milk/$name"

    fun updateBucketOffset(): Vector2 {
        // x is -100 for the instant-milk node 18 and -150 otherwise.
        val baseX = if (milkLength == 18) -100f else -150f
        bucketOffset.array[0] = baseX
        return bucketOffset
    }

    override fun onPrepare() {
        super.onPrepare()
        bucketActor = loadSkeleton("bucket", "empty", 1f) { skeleton ->
            skeleton.spineObject.setDefaultMix(0.25f)
            skeleton.spineObject.setAnimation(0, "empty", false)
        }
        // Once the cow is ready it is set to stage 2, milking is marked active and "cow_init_milk"
        // carries the scene flags.
        cowController.onReady { _ ->
            cowController.setStage(2)
            milking = true
            eventBus().post(EventBus.Event("cow_init_milk", this@MilkCowScene, flags))
        }
    }

    fun onRain(evt: EventBus.Event) {
        if (evt.name == "rain") {
            rainRequested = true
        }
    }

    fun setMilkMode(mode: String?) {
        milkMode = mode
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        // The end animations have no normal walk animation; reversed, they use "rotation/0".
        return if (walkAnim == animNames.get(4) || walkAnim == animNames.get(5)) {
            if (reversed) "rotation/0" else null
        } else {
            super.resolveWalkAnim(walkAnim, reversed)
        }
    }

    private fun setBucketRight(enabled: Boolean) {
        // The early return makes repeated calls do nothing, so the item is not cleared and
        // attached again.
        if (bucketRightActive == enabled) return
        bucketRightActive = enabled
        if (enabled) {
            walkingActor().clearItem("bucket")
            walkingActor().setSlots("bucket", "bucket")
            // The right-hand bucket sits 30 units up and needs its slots set first; the left-hand
            // one below sits 30 units down.
            walkingActor().attachItemToHand2(0, 3, "bucket", null, 0f, 1f, Vector2(0f, 30f))
        } else {
            walkingActor().clearItem("bucket")
        }
    }

    private fun setBucketLeft(enabled: Boolean) {
        if (bucketLeftActive == enabled) return
        bucketLeftActive = enabled
        if (enabled) {
            walkingActor().clearItem("bucket")
            walkingActor().attachItemToHand2(0, 1, "bucket", null, 0f, 1f, Vector2(0f, -30f))
        } else {
            walkingActor().clearItem("bucket")
        }
    }

    /**
     * Cleanup: both hand buckets are dropped, the bucket skeleton is released, and the
     * "grandma_milking" event and this listener are removed.
     */
    override fun doFinish() {
        setBucketLeft(false)
        setBucketRight(false)
        bucketActor.dispose()
        if (milking) {
            milking = false
            eventBus().post(EventBus.Event("cow_finish_milk", this@MilkCowScene))
        }
        eventBus().removeEvent("grandma_milking")
        eventBus().removeListener(this)
    }

    override fun onEvent(event: Any?) {
        // Expects an EventBus.Event; any other object fails the cast.
        onRain(event as EventBus.Event)
    }

    override fun getTransitionDelay(cur: String, next: String) =
        if (listOf(animNames.get(0), animNames.get(1)).contains(next)) 0f
        else super.getTransitionDelay(cur, next)

    override fun onEnter() {
        walkingActor().isFacingBack = true
        milkLength = 25
        // The default y offset is -1; instant milking with flag 1 sets it to 0.
        updateBucketOffset().array[1] = -1f
        // With flag 1 the actor is placed at the node at once; otherwise it is hidden, waits for
        // the cow, then walks there on a loop and stops.
        if (hasFlag(1)) {
            setDirection2(2)
            if (milkMode == "instant_milk") {
                milkLength = 18
                updateBucketOffset().array[1] = 0f
            }
            // Each updateBucketOffset call recomputes x from milkLength and keeps the y set above.
            stopAndSetPositionToNode(milkLength, updateBucketOffset().array[0], updateBucketOffset().array[1])
        } else {
            actorView().setVisible(false)
            enqueueCommand(WaitCowAction())
            setStartState(2)
            val animateCommand = AnimateCommand(
                milkLength,
                Vector2(updateBucketOffset().array[0], updateBucketOffset().array[1]),
                true
            )
            animateCommand.setLooping(true)
            enqueueCommand(animateCommand)
            enqueueCommand(StopMove())
        }
        // Instant milking skips the start step and begins milking on track 2 with the bucket
        // already in the right hand.
        if (milkMode == "instant_milk") {
            enqueueCommand(WaitCowAction())
            enqueueCommand(TurnToCowAction())
            enqueueCommand(MilkAction("milk", 2))
            setBucketLeft(false)
            setBucketRight(true)
        } else {
            enqueueCommand(TurnToCowAction())
            enqueueCommand(MilkAction("start", milkTrack))
            setBucketLeft(true)
        }
        // Registering for "rain" lets onEvent set rainRequested, which queueActions checks.
        eventBus().register("rain", this)
    }

    override fun queueActions() {
        // Ending order: play the end animation, walk to the house, wait at the door, run the
        // default command, then finish.
        if (rainRequested || milkAmount > 10f) {
            enqueueCommand(MilkAction("end", milkTrack))
            enqueueCommand(AnimateCommand(HOUSE_NODE))
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(createDefaultCommand())
            enqueueCommand(FinishCommand())
        } else if (milkMode == "instant_milk") {
            enqueueCommand(MilkAction("milk", 2))
        } else {
            enqueueCommand(MilkAction("milk", milkTrack))
        }
    }

    companion object Companion
}
