package action

import village.ScriptSpineActor

/** A script run for its end: it ends as soon as its turn in the queue comes, and its onFinish runs then. */
abstract class Action : ScriptSpineActor("action") {
    override fun onStart() {
        // Checks at once, so the action ends on its first start.
        checkFinish()
    }
}
