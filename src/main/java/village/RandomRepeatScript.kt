package village

import app.actor.command.WaitTracks
import landscape.spine.ActorTrackData
import kotlin.random.Random

/**
 * After each repetition, calls [checkFinish] with probability threshold / thresholdScale,
 * or once more than maxRepeats repetitions have run.
 */
abstract class RandomRepeatScript : ScriptSpineActor("randomRepeat") {
    private var repeatCount = 0
    var threshold: Float = 0.5f
    private var thresholdScale: Float = 1f
    private var maxRepeats: Int = 50

    override fun resetState() {
        super.resetState()
        // Count goes up on every reset, so with maxRepeats 50 the 51st reset always finishes.
        repeatCount += 1
        // With threshold 0.5 and scale 1, each reset finishes with a 50% chance.
        if (Random.nextFloat() < threshold / thresholdScale || repeatCount > maxRepeats) {
            checkFinish()
        }
    }

    /** Each repetition plays the behaviour again; a script that is to finish asks for none. */
    override fun onReset() {
        startBehavior()
    }

    /** Plays the clip on track 1, over what the actor does, and waits for it to end. */
    fun playTrack(name: String) {
        enqueueCallback { trackQueue.setAnimation(1, ActorTrackData(name, false)) }
        enqueueCommand(WaitTracks(arrayOf(1)))
    }

    /**
     * Activity requests are always passed on, never handled.
     */
    override fun handleActivityRequest(activityId: String): ActivityOutcome = ActivityOutcome.PASS
}
