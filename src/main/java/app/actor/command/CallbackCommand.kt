/*
 * Runs the callback with the actor once at execute, then finishes at once.
 */
package app.actor.command

import village.ScriptSpineActor

class CallbackCommand(private val callback: (ScriptSpineActor) -> Unit) : ActorCommand() {
    override val description = "callback"

    override fun describe(): String {
        return description
    }

    override fun execute() {
        callback.invoke(actor)
        finish()
    }
}
