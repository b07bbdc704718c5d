/*
 * Makes the actor visible, then applies the mode. Walk and run call the actor's start methods; any
 * other name goes to the spine actor's setMode. It finishes at once.
 */
package app.actor.command

class SetMode(private val mode: String) : ActorCommand() {
    override val description = "setMode($mode)"

    override fun describe(): String {
        return description
    }

    override fun execute() {
        actor.landscapeActor.setVisible(true)

        when (mode) {
            "walk" -> actor.startWalking()
            "run" -> actor.startRunning()
            else -> actor.spineActor.setMode(mode)
        }

        finish()
    }
}
