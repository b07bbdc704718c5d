/*
 * Waits, while moving the actor each frame, until every listed track has finished, and then stops
 * those tracks unless stopNow is set. With stopNow, execute stops them at once with a 0.3 mix
 * instead. setWaitCycle or setWaitLoop, called before execute, also make it wait on track 0's
 * current cycle. For that wait, track 0's looping is turned off once.
 */
package app.actor.command

class WaitTracks(private val level: Array<Int> = arrayOf(), private val stopNow: Boolean = false) :
    ActorCommand() {
    private var waitCycle = false
    private var waitLoop = false
    private var loopDisabled = false
    private var loopProgress = 0f
    private var mix = 0.3f

    private fun checkTracks(): Boolean {
        var allComplete = true
        // With an empty list this loop passes, and only the track-0 cycle check can delay
        // completion.
        for (i in level) {
            val trackEntry = actor.spineActor.getTrackEntries()[i]
            // An empty, complete or animation-less track counts as done; the first one still
            // playing gives false.
            if (trackEntry == null || trackEntry.isComplete || trackEntry.getAnimationName() == null) {
                continue
            }
            allComplete = false
            break
        }

        if (waitCycle || waitLoop) {
            val trackEntry = actor.spineActor.getTrackEntries()[0]
            if (trackEntry != null) {
                // Done once: looping is turned off and the time is folded into the current cycle.
                // Time 2.7 with duration 1.0 becomes 0.7, so progress is 0.7.
                if (!loopDisabled) {
                    loopDisabled = true
                    trackEntry.setLoop(false)
                    val duration = trackEntry.trackDuration
                    val trackTime = trackEntry.trackTime % duration
                    trackEntry.setTrackTime(trackTime)
                    loopProgress = trackTime / duration
                }
                // In loop mode, a cycle already past halfway is waited out to completion;
                // otherwise the wait ends at its midpoint. For example, progress 0.2 ends at 0.5.
                allComplete = if (waitLoop) {
                    if (loopProgress > 0.5f) {
                        allComplete && trackEntry.isComplete
                    } else {
                        allComplete && (trackEntry.trackTime / trackEntry.trackDuration % 1f >= 0.5f)
                    }
                } else {
                    allComplete && trackEntry.isComplete
                }
            }
        }

        // With stopNow the tracks were already stopped in execute.
        if (allComplete && !stopNow) {
            for (index in level) {
                actor.trackQueue.stop(index)
            }
        }
        return allComplete
    }

    override fun describe(): String {
        return "waitTracks([${level.joinToString(",")}], stopNow=${this.stopNow}, waitCycle=${this.waitCycle}, mix=${this.mix})"
    }

    override fun update(delta: Float) {
        moveUntil(delta) { checkTracks() }
    }

    override fun execute() {
        if (stopNow) {
            for (index in level) {
                actor.trackQueue.stop(index, this.mix)
            }
        }
    }

    fun setWaitCycle(value: Boolean) {
        waitCycle = value
    }

    fun setWaitLoop(value: Boolean) {
        waitLoop = value
    }
}
