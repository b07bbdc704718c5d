/*
 * Scripts grandpa fishing by queuing actor commands. onStart sets the fisherman skeleton, posts
 * the "fishing" activity and walks or places him at node 18. onReset then picks the next step at
 * random from idling, falling asleep, a junk catch and a fish catch, and after 180 of elapsed time
 * it queues the walk home. The inner actions set spine attachments and slot colour transforms, and
 * onStateChanged hides the fish, junk and glare between commands. Sleep is tracked through the
 * "fishing_sleep" activity, and an "interaction_request" from a GrandpaFisherScript sets a flag
 * that keeps him asleep for one more idle.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.WaitDoorCommand
import app.cat.GrandpaFisherScript
import events.EventBus
import geom.ColorTransform
import geom.Vector2
import geom.WorldConfig
import math.ColorMath
import math.Easing
import n4.DebugFlags
import village.ScriptSpineActor
import kotlin.random.Random

class GrandpaFishingScene : GrandpaBaseScene("grandpa_fishing"), EventBus.EventListener {
    /**
     * Only the value "goldenFish" is checked: it places him at node 18 at once, opens with a
     * catch, and forces that first catch to be the gold fish.
     */
    private var bonusType: String? = null
    /**
     * Set by the first golden-fish catch, so the bonus forces the gold fish only once per scene
     * instance.
     */
    private var goldFishCaught = false
    /**
     * Raised by onInteractionRequest and consumed by the next onReset that finds him asleep.
     */
    private var interactionRequested = false
    private var fishAlpha: Float = 1.0f
    private var glareAlpha: Float = 1.0f
    /**
     * Chosen in FishingSuccessAction.execute and read on every update to decide whether the
     * gold-fish glow logic runs.
     */
    private var caughtFishName: String = ""

    companion object {
        /**
         * Random pool for each catch; gold_fish is in it, so a gold fish can also turn up without
         * the bonus, one time in four.
         */
        val fishTypes = listOf("fish_1", "fish_2", "fish_3", "gold_fish")
        /**
         * Junk for a plain failed catch; cola is in this pool too.
         */
        val junkItems = listOf("banka", "boot", "cola")
        /**
         * Both slots that show the junk prop always receive the same attachment and alpha.
         */
        val garbageItems = listOf("garbage", "garbage2")
    }

    /**
     * Plays the catch once on track 0, picks the fish, and during update keeps the gold fish's
     * glow in step with the animation's track time.
     */
    inner class FishingSuccessAction : ActorCommand() {
        private val actionName = "fishingSuccess"
        override fun describe() = actionName

        override fun execute() {
            getActivityController().post(ScriptSpineActor.ActivityTask("fishing_success"))
            val track = getTrackQueue().play(0, "fishing_success", false, false)
            caughtFishName = fishTypes.random()

            // The bonus overrides the random pick on the first success only, and it jumps the
            // track to 110/30 ≈ 3.67 s, which is frame 110 at 30 fps; a null track from play
            // throws here.
            if (bonusType == "goldenFish" && !goldFishCaught) {
                caughtFishName = "gold_fish"
                goldFishCaught = true
                // The golden fish skips the first frames of the catch animation
                checkNotNull(track).trackTime = 110 / 30.0f
            }

            // The fish slot shows the chosen name, for example fish_2; the glare slots get the
            // glare image only for the gold fish.
            getSpineObject().setAttachment("fish", caughtFishName)
            
            if (caughtFishName == "gold_fish") {
                getSpineObject().setAttachment("glare", "fx_0003_glare_1")
                getSpineObject().setAttachment("glare_in_bucket", "fx_0003_glare_1")
            } else {
                getSpineObject().setAttachment("glare", "")
                getSpineObject().setAttachment("glare_in_bucket", "")
            }
            
            setFishAlpha(1.0f)
            setFishAlpha(-1.0f)
        }

        override fun update(delta: Float) {
            if (caughtFishName == "gold_fish") {
                // Frame 293 at 30 fps: the raise ends at 293/30 ≈ 9.77 s of track time.
                val raiseEndFrame = 293
                val duration = raiseEndFrame / 30.0f
                // Track 0 is read from the spine actor on every frame; a missing entry throws
                // IllegalStateException.
                val track = getSpineActor().trackEntries[0] ?: error("Required value was null.")
                val trackTime = track.trackTime

                val boostAlpha = Easing.ease(getElapsedTime(), 60.0f, 0.5f)
                // The landscape then adjusts this colour for the "light" layer at the actor's
                // distance, and the eased boost alpha is multiplied in to give the fish colour.
                val baseColor = ColorMath.copy(getSpineObject().requestColorTransform())
                getLandscapeView().getContext().updateColorTransform(baseColor, getActor().getDistanceMeters(), "light")
                
                val fishColor = ColorMath.multiply(baseColor, ColorTransform(1.0f, 1.0f, 1.0f, boostAlpha))

                // While the fish is raised it glows in the air, afterwards the glow moves into the bucket
                if (trackTime < duration) {
                    val glareColor = ColorMath.multiply(fishColor, ColorTransform(1.0f, 1.0f, 1.0f, 0.75f))
                    getSpineObject().setSlotColorTransform("fish", fishColor, true)
                    getSpineObject().setSlotColorTransform("glare", glareColor, true)
                    getSpineObject().setSlotColorTransform("glare_in_bucket", ColorMath.make(0.0f))
                    getSpineObject().setSlotColorTransform("fish_in_bucket", ColorMath.make(-1.0f))
                } else {
                    // After the raise, the bucket glare fades in over the rest of the track: its
                    // alpha is the position of trackTime between 9.77 s and the track duration,
                    // times 0.75.
                    val transition = WorldConfig.inverseLerp(trackTime, duration, track.trackDuration)
                    val glareColor = ColorMath.multiply(fishColor, ColorTransform(1.0f, 1.0f, 1.0f, transition * 0.75f))
                    getSpineObject().setSlotColorTransform("fish_in_bucket", fishColor, true)
                    getSpineObject().setSlotColorTransform("glare", ColorMath.make(0.0f))
                    getSpineObject().setSlotColorTransform("glare_in_bucket", glareColor, true)
                    setFishAlpha(-1.0f)
                }

                // A warm glow on the whole skeleton, skipped when debug flags are on; progress
                // spans frames 192 to 449, which is 6.4 s to about 14.97 s.
                if (!DebugFlags.enabled) {
                    val progress = WorldConfig.inverseLerp(trackTime, 192 / 30.0f, 449 / 30.0f)
                    val tint = getSpineObject().requestColorTransform()
                    val warmColor = ColorTransform(1.0f, 0.9f, 0.3f, boostAlpha * progress * 0.5f)
                    getLandscapeView().getContext().updateColorTransform(tint, getActor().getDistanceMeters(), "ground")
                    // Each colour channel grows by the warm colour times the warm alpha. With
                    // boost and progress both at 1 that alpha is 0.5, so red gains 0.5, green 0.45
                    // and blue 0.15.
                    tint[0] += warmColor.getValues()[0] * warmColor.getValues()[3]
                    tint[1] += warmColor.getValues()[1] * warmColor.getValues()[3]
                    tint[2] += warmColor.getValues()[2] * warmColor.getValues()[3]
                    getSpineObject().applyColorTransform()
                }
            } else {
                // For any other fish both glares are zeroed and the bucket fish gets
                // ColorMath.make(-1), as during the gold fish's raise.
                getSpineObject().setSlotColorTransform("glare", ColorMath.make(0.0f), true)
                getSpineObject().setSlotColorTransform("glare_in_bucket", ColorMath.make(0.0f))
                getSpineObject().setSlotColorTransform("fish_in_bucket", ColorMath.make(-1.0f))
            }
            simpleStateUpdateWaitTrack(0, delta)
        }

        /**
         * Ends the fishing_success activity that execute posted.
         */
        override fun finish() {
            super.finish()
            getActivityController().stopActivity("fishing_success")
        }
    }

    inner class FishingFailAction(private val failType: String) : AnimationAction(failType) {
        private val actionName = "fishingFail"
        override fun describe() = actionName

        override fun execute() {
            super.execute()
            // The cola variant always shows cola; the plain fail picks any junk item, so cola can
            // show up there as well.
            val prop = if (failType == "fishing_fail_cola") "cola" else junkItems.random()
            garbageItems.forEach { item -> getSpineObject().setAttachment(item, prop) }
            setGlareAlpha(1.0f)
            setGlareAlpha(-1.0f)
        }
    }

    inner class StartFishingAction : AnimationAction("fishing_start") {
        private val actionName = "startFishing"
        override fun describe() = actionName

        override fun execute() {
            // Faces direction 2 before the start animation plays.
            setDirection2(2)
            super.execute()
        }
    }

    inner class StopFishingAction : AnimationAction("fishing_finish") {
        private val actionName = "stopFishing"
        override fun describe() = actionName

        override fun execute() {
            // Faces direction 2 before the finish animation plays.
            setDirection2(2)
            super.execute()
        }

        private fun stopFishingStep() {
            // Turns him to direction 1; handed to the track-0 wait in update.
            setDirection2(1)
        }

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta) { stopFishingStep() }
        }
    }

    inner class SleepIdleAction : AnimationAction("fishing_sleep_idle") {
        private val actionName = "fishing_sleep_idle"
        override fun describe() = actionName

        override fun execute() {
            // The snore sounds once, as the idle starts and before the animation.
            getController().playSound("snore.ogg")
            super.execute()
        }
    }

    /**
     * Walk-home chain, run in this order: finish animation, move to node 2, wait for the door,
     * exit, finish.
     */
    private fun setupFishingSequence() {
        enqueueCommand(StopFishingAction())
        enqueueCommand(MoveAction(2, MoveAction.MoveMode.MOVE))
        enqueueCommand(WaitDoorCommand())
        // The way in by the door, as every grandpa scene goes home.
        enqueueCommand(createExitCommand())
        enqueueCommand(FinishCommand())
    }

    private fun wakeUp() {
        // Ends the sleep activity, so the next onReset treats him as awake.
        getActivityController().stopActivity("fishing_sleep")
        playScene("fishing_sleep_end")
    }

    /**
     * Sets the fish slot's RGB multipliers to 1 and its alpha to the given value; onStateChanged
     * passes 0 to hide the fish.
     */
    private fun setFishAlpha(alpha: Float) {
        fishAlpha = alpha
        getSpineObject().setSlotColorTransform("fish", floatArrayOf(1.0f, 1.0f, 1.0f, alpha, 0.0f, 0.0f, 0.0f, 0.0f))
    }

    /**
     * Applies the same transform to both junk slots.
     */
    private fun setGlareAlpha(alpha: Float) {
        glareAlpha = alpha
        garbageItems.forEach { item ->
            getSpineObject().setSlotColorTransform(item, floatArrayOf(1.0f, 1.0f, 1.0f, alpha, 0.0f, 0.0f, 0.0f, 0.0f))
        }
    }

    /**
     * Posts "fishing_sleep", which onReset checks to know that he is asleep.
     */
    private fun fallAsleep() {
        getActivityController().post(ScriptSpineActor.ActivityTask("fishing_sleep"))
        playScene("fishing_sleep_start")
    }

    /**
     * A 0.9 blend is used into fishing_start and from fishing_finish into walk_normal;
     * fishing_fail cuts in with no blend; every other pair uses the base scene's time.
     */
    override fun getBlendTime(startAnim: String, endAnim: String): Float {
        if (endAnim == "fishing_start") return 0.9f
        if (startAnim == "fishing_finish" && endAnim == "walk_normal") return 0.9f
        if (endAnim == "fishing_fail") return 0.0f
        return super.getBlendTime(startAnim, endAnim)
    }

    override fun onReset() {
        // Past 180 of elapsed time no new fishing step is chosen: the fishing activity ends and
        // the walk home is queued.
        if (getElapsedTime() > 180.0f) {
            getActivityController().stopActivity("fishing")
            setupFishingSequence()
            return
        }

        if (getActivityController().hasActivity("fishing_sleep")) {
            // While asleep he stays asleep with probability 0.8, or for certain when an
            // interaction was requested; otherwise he wakes and falls through to the random choice
            // below.
            if (interactionRequested || Random.nextFloat() < 0.8f) {
                // The interaction holds him for this one sleep idle, while the cat takes its fish.
                interactionRequested = false
                enqueueCommand(SleepIdleAction())
                return
            }
            wakeUp()
        }

        // Each branch draws a fresh random number
        when {
            // Worked odds: idle 0.7; sleep 0.3 × 0.4 = 0.12; fail 0.3 × 0.6 × 0.3 = 0.054, of
            // which cola is 0.0162; success 0.3 × 0.6 × 0.7 = 0.126.
            Random.nextFloat() < 0.7f -> enqueueCommand(AnimationAction("fishing_idle"))
            Random.nextFloat() < 0.4f -> fallAsleep()
            Random.nextFloat() < 0.3f -> {
                if (Random.nextFloat() < 0.3f) {
                    enqueueCommand(FishingFailAction("fishing_fail_cola"))
                } else {
                    enqueueCommand(FishingFailAction("fishing_fail"))
                }
            }
            else -> enqueueCommand(FishingSuccessAction())
        }
    }

    /**
     * Reacts only to "interaction_request" from a GrandpaFisherScript. A null sender throws, and
     * the check throws unless he is asleep; the reply carries this scene and 1.
     */
    fun onInteractionRequest(event: EventBus.Event) {
        if (event.getName() == "interaction_request") {
            val source = event.getSender()
            checkNotNull(source)
            if (source is GrandpaFisherScript) {
                interactionRequested = true
                check(getActivityController().hasActivity("fishing_sleep"))
                getActivityController().post(EventBus.Event("interaction_response", this, 1))
            }
        }
    }

    fun getBonusType() = bonusType

    /**
     * onStart reads this value, so it must be set before onStart for the placement and the first
     * command to change.
     */
    fun setBonusType(type: String?) {
        bonusType = type
    }

    override fun onStateChanged(command: ActorCommand) {
        // Before each new command the fish and junk slots are hidden and the glare attachments are
        // cleared, so props from the previous catch do not carry over.
        setFishAlpha(0.0f)
        setGlareAlpha(0.0f)
        getSpineObject().setAttachment("glare", "")
        getSpineObject().setAttachment("glare_in_bucket", "")
        super.onStateChanged(command)
    }

    override fun onFinish() {
        super.onFinish()
        // Drops the fisherman skeleton that onStart set.
        getGrandpaActor().setSkeleton(null)
    }

    override fun onDetach() {
        // Stops the interaction_request listening that onAttach started.
        getActivityController().unregister(this)
    }

    override fun onEvent(event: Any) {
        // Any payload that is not an EventBus.Event throws ClassCastException.
        onInteractionRequest(event as EventBus.Event)
    }

    override fun onAttach() {
        getActivityController().register("interaction_request", this)
    }

    override fun onStart() {
        // Faces direction 2 and swaps in the fisherman skeleton before any command runs.
        getGrandpaActor().setDirection(2)
        getGrandpaActor().setSkeleton("fisherman")
        
        getActivityController().post(ScriptSpineActor.ActivityTask("fishing"))
        
        // Flag 1 or the golden-fish bonus puts him straight at node 18; otherwise he enters and
        // walks via node 3 to node 18.
        if (hasFlag(1) || bonusType == "goldenFish") {
            setPositionToNodeWithOffset(18, Vector2())
        } else {
            enterScene()
            enqueueCommand(MoveAction(3, MoveAction.MoveMode.MOVE))
            enqueueCommand(MoveAction(18, MoveAction.MoveMode.MOVE))
        }
        
        // The golden bonus opens with a catch instead of the start animation.
        if (bonusType == "goldenFish") {
            enqueueCommand(FishingSuccessAction())
        } else {
            enqueueCommand(StartFishingAction())
        }
    }

    override fun shouldPlayAnim(animName: String): Boolean {
        // Returns false for every animation name.
        return false
    }
}
