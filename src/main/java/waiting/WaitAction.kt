package waiting

import village.ScriptSpineActor

/** A short wait, as a script: the actor waits a tenth of a second and the script ends. */
class WaitAction : ScriptSpineActor("wait") {
    override fun onStart() {
        // 100 ms. The wait is queued before the finish check, so the script ends only after it.
        enqueueWait(100L)
        checkFinish()
    }
}
