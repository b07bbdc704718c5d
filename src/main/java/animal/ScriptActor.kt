package animal

import app.actor.command.ActorCommand

/** Commands that any actor's script queues. */
object ScriptActor {
    /** Turns the actor to the direction: 1 left, 2 right. */
    class SetDirection(private val direction: Int) : ActorCommand() {
        override fun describe(): String = "setDirection($direction)"

        override fun execute() {
            actor.direction2 = direction
            // Finishes at once because turning takes no time, so the queue moves straight on.
            finish()
        }
    }
}
