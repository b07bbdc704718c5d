package app.actor.command

class Barrier : ActorCommand() {
    private val name = "Barrier"

    override fun describe(): String {
        return name
    }

    /**
     * Waits until every tag that has an `aiFunc` is also sitting on a Barrier. Only then does it
     * start the other tags' current commands and finish.
     */
    override fun update(delta: Float) {
        for (tag in actor.activeTags) {
            if (tag.aiFunc != null && tag.commandQueue.currentType != Barrier::class) {
                return
            }
        }

        for (t in actor.activeTags) {
            // The actor's own queue is skipped; this Barrier is its current command.
            if (t == actor) continue
            t.commandQueue.ensureCurrentStarted()
        }

        finish()
    }

    override fun execute() {
        // do nothing, only finish when other actors depending on this tag are started
    }
}
