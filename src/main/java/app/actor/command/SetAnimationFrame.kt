/*
 * Sets the actor's spine frame for the named animation and finishes. After setThreaded(true), the
 * work is posted to the landscape actor's thread controller instead of running inline, so finish
 * happens only when the posted action runs.
 */
package app.actor.command

open class SetAnimationFrame(private val animName: String) : ActorCommand() {
    private var frame = 0
    private var threaded = false

    private fun applyFrame() {
        actor.spineActor.setFrame(animName, frame)
        finish()
    }

    override fun describe(): String {
        return "setAnimationFrame($animName)"
    }

    override fun execute() {
        val action = this::applyFrame
        if (threaded) {
            val threadController = actor.landscapeActor.threadController
            threadController.post(action)
        } else {
            action()
        }
    }

    fun setThreaded(flag: Boolean) {
        threaded = flag
    }
}
