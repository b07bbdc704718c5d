package app.actor.command

import geom.Vector2

/**
 * Walks to a navigation node plus an offset with the full walk: start, turns and, with `stop`, the
 * stop clip. It expands into a [GoCommand] at the head of the queue.
 */
open class AnimateCommand @JvmOverloads constructor(
    private val node: Int,
    private val offset: Vector2 = Vector2(),
    private val stop: Boolean = false
) : ActorCommand() {
    /** Whether the walk keeps its walk clip looping up to the node, with no stop clip. */
    private var looping = false

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    /** Whether the walk cuts the clip before it off, with no blend. */
    private var immediate = false

    fun setImmediate(immediate: Boolean) {
        this.immediate = immediate
    }

    override fun describe(): String = "animate($node, offset=$offset, stop=$stop)"

    /** The move of the walk to the node; a scene that moves its own way makes its own. */
    open fun createMove(nodeIndex: Int, mode: MoveAction.MoveMode): MoveAction = MoveAction(nodeIndex, mode)

    override fun execute() {
        // An immediate walk stops track 0 at once, with no blend from the clip before.
        if (immediate) actor.trackQueue.stop(0)
        // Inserted at index 0 so the walk runs next, ahead of queued commands. Looping drops the
        // stop clip even when stop is set.
        actor.commandQueue.insertCommands(0, listOf(GoCommand(node, offset).also { it.setStop(stop && !looping); it.createMove = this::createMove }))
        finish()
    }
}
