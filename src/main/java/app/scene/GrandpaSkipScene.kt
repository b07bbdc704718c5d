package app.scene

import app.actor.command.FinishCommand

/** Holds grandpa once: a scene that does nothing and ends at once, so that he stays where he is. */
class GrandpaSkipScene : GrandpaBaseScene("grandpa_skip") {
    override fun onReset() {
        // The only command, so the scene ends on its first step.
        enqueueCommand(FinishCommand())
    }
}
