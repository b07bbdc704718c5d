/*
 * Configures a cat animal with its assets, scale, walk and run distances and idle timing, and
 * tunes how far it moves during particular animations. The three mark methods record timestamps
 * that lastActivityTime combines. Animated pose changes go through CatChangePose commands, while
 * changePose and resetPose set the pose with no transition. canPerform defers to the running
 * script. The stop-animation offsets and speeds share cut-off fractions: 0.75 for walking and 0.3
 * for running.
 */
package app.cat

import animal.Animal
import animal.AnimalPose
import app.actor.command.ActorCommand
import landscape.spine.SpineActor
import rs.core.p
import naming.SequenceNames
import time.TimeRange
import util.Debug
import view.CatView
import village.ActivityOutcome
import village.ScriptSpineActor

class Cat(private val view: CatView) : Animal(view) {
    private var idleDelay: Long = 0
    private var walkDelay: Long = 0
    private var restDelay: Long = 0

    init {
        name = "cat"
        setAssetName("cat")
        setSkinName("cat")
        setAttachmentNames(arrayOf("cat.skel"))
        setPendingAnimation("walk/default")
        setFacing(2)
        setScale(0.32812497f)
        setWalkDistance(60f)
        setRunDistance(400f)
        setTurnMode(SpineActor.TurnMode.BY_ANIMATION)
        setIdleDelayRange(TimeRange(2000, 5000))
        // Debug.fastIdle replaces the 2000 to 5000 range with zero, so idling starts with no
        // delay.
        if (Debug.fastIdle) {
            setIdleDelayRange(TimeRange(0, 0))
        }
    }

    fun getWalkDelay(): Long {
        return walkDelay
    }

    fun setWalkDelay(delay: Long) {
        walkDelay = delay
    }

    fun getRestDelay(): Long {
        return restDelay
    }

    fun setRestDelay(delay: Long) {
        restDelay = delay
    }

    fun start() {
        // With Debug.skipStart set, no script is run and positionCat is not called.
        if (Debug.skipStart) return
        runScriptAsync(CatGrandmaScript {
            it.positionCat()
        })
    }

    fun getIdleDelay(): Long {
        return idleDelay
    }

    fun setIdleDelay(delay: Long) {
        idleDelay = delay
    }

    /** When the cat last drank milk: the time it rests from. */
    fun markMilkDrunk(time: Long) {
        restDelay = time
    }

    /** When the cat last stole grandpa's fish and ran: the time it walks from. */
    fun markFishStolen(time: Long) {
        walkDelay = time
    }

    /** When the cat last showed itself in profile to be petted: the time it idles from. */
    fun markProfileShown(time: Long) {
        idleDelay = time
    }

    /** When the cat last did one of its scenes. */
    fun lastActivityTime(): Long = maxOf(idleDelay, walkDelay, restDelay)

    /** The cat holds itself in the pose from now on. */
    fun changePose(pose: AnimalPose) {
        // Sets the field directly, so no transition animation plays; createPoseAnimation is the
        // animated path.
        this.pose = pose
    }

    /** The cat stands again, as it does when reset. */
    fun resetPose() {
        pose = AnimalPose.STAND
    }

    fun scheduleIdleScript() {
        loadAndRun {
            runScript(StillWalker())
        }
    }

    override fun createPoseAnimation(pose: AnimalPose): ActorCommand {
        return CatChangePose(pose)
    }

    override fun applySkin() {
        getSpineObject().getSkeleton().setSkin("orange")
    }

    override fun doDispose() {
        super.doDispose()
        // Logged after super.doDispose(), so isDisposed() reports the state after disposal.
        p("Cat.doDispose(), isDisposed=" + isDisposed() + ", script=" + getScript())
    }

    override fun canPerform(request: String): Boolean {
        val script = getScript()
        // Only a ScriptSpineActor script can accept a request; any other script, or none, yields
        // false.
        return script is ScriptSpineActor && script.resolveActivity(request) == ActivityOutcome.ACCEPT
    }

    override fun getAnimationOffset(animName: String): Float {
        return if (animName == "walk/stop") {
            var name = animName
            // If walk/stop is missing, the name falls back to walk/end_left, and if that is
            // missing too, to walk/end_right; the second check passes whenever one of the earlier
            // names exists.
            if (!getSpineObject().getState().hasAnimation(name)) {
                name = "walk/end_left"
            }
            if (!getSpineObject().getState().hasAnimation(name)) {
                name = "walk/end_right"
            }
            // Uses walk distance times walk speed and the same 0.75 as the walk/stop cut-off in
            // computeSpeed.
            computeStride(name, getWalkDistance() * getWalkSpeed(), 0.75f)
        } else if (animName == "run/stop") {
            var name = animName
            if (!getSpineObject().getState().hasAnimation(name)) {
                name = "run/end_left"
            }
            if (!getSpineObject().getState().hasAnimation(name)) {
                name = "run/end_right"
            }
            // Run stops use the full run distance and 0.3, the same value as the run/stop cut-off
            // in computeSpeed.
            computeStride(name, getRunDistance(), 0.3f)
        } else {
            super.getAnimationOffset(animName)
        }
    }

    override fun computeSpeed(name: String, dt: Float): Float {
        // Any animation whose name contains walk/tracks moves the cat at zero speed.
        if (name.contains("walk/tracks")) {
            return 0.0f
        }
        val speed = getWalkDistance() * getWalkSpeed()
        return when (name) {
            "run/run_walk" -> {
                // Blends from run distance at dt 0 to walk speed at dt 1 through the cube root of
                // a smoothstep: at dt 0.5 the smoothstep is 0.5 and its cube root about 0.79, so
                // the speed is about 79% of the way to walk speed.
                getRunDistance() + (speed - getRunDistance()) * Math.pow((dt * dt * (3.0f - 2.0f * dt)).toDouble(), 0.33333334f.toDouble()).toFloat()
            }

            "walk/stop" -> {
                // Moves at walk speed while dt is below 0.75, then stands still.
                if (dt < 0.75f) speed else 0.0f
            }

            "walk/start" -> {
                // Square-root ramp from zero: dt 0.25 gives half of walk speed.
                0.0f + (speed - 0.0f) * Math.pow(dt.toDouble(), 0.5).toFloat()
            }

            "idle/turn_back_and_back" -> {
                // These idle animations stay in place until late (past 0.8, or 0.75 below), then
                // move at walk speed.
                if (dt > 0.8f) speed else 0.0f
            }

            "idle/shakes_off" -> {
                if (dt > 0.75f) speed else 0.0f
            }

            "run/stop" -> {
                if (dt < 0.3f) getRunDistance() else 0.0f
            }

            else -> super.computeSpeed(name, dt)
        }
    }

    companion object {
        private val sitIdleAnimations = SequenceNames.generate("sit/idle_", 5, 1)
        private val sitTracks = "sit/tracks"
        private val sitHeadTrack = "$sitTracks/head"
        private val sitTailTrack = "$sitTracks/tail"
        private val restIdleAnimations = SequenceNames.generate("lie/rest/idle_", 4, 1)
        /**
         * Returns the shared array itself, so a change made by one caller is seen by every later
         * caller.
         */
        fun getRestIdleAnimations(): Array<String> {
            return restIdleAnimations
        }

        fun getSitIdleAnimations(): Array<String> {
            return sitIdleAnimations
        }
    }
}
