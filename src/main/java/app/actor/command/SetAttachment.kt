/*
 * Sets one slot's attachment on the actor's skeleton at execute and finishes at once.
 */
package app.actor.command

class SetAttachment(private val slot: String, private val attachment: String) : ActorCommand() {
    override fun describe(): String {
        return "SetAttachment"
    }

    override fun execute() {
        actor.spineActor.skeleton.setAttachment(slot, attachment)
        finish()
    }
}
