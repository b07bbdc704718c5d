package app.actor.command

import geom.Vector2

/**
 * Walks to a navigation node plus an offset with the full walk: start, turns and, with `stop`, the
 * stop clip. It expands into a [GoCommand] at the head of the queue.
 */
class AnimateCommand @JvmOverloads constructor(
    private val node: Int,
    private val offset: Vector2 = Vector2(),
    private val stop: Boolean = false
) : ActorCommand() {
    /** Whether the walk keeps its walk clip looping up to the node, with no stop clip. */
    private var looping = false

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    override fun describe(): String = "animate($node, offset=$offset, stop=$stop)"

    override fun execute() {
        actor.commandQueue.insertCommands(0, listOf(GoCommand(node, offset).also { it.setStop(stop && !looping) }))
        finish()
    }
}
