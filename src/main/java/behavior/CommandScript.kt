package behavior

/** Runs its commands on the actor one after another. */
class CommandScript(val actor: BehaviorActor, commands: List<Command>) {
    private val queue = ArrayDeque(commands)
    private var current: Command? = null

    fun start() = next()

    /** Runs the current command's frame; true once every command is done. */
    fun update(deltaMs: Long): Boolean {
        // Commands that finish at once all run in one frame, and each new one gets the same
        // deltaMs. A Wait(1000) started here with a delta of 16 therefore has 984 ms left.
        while (current?.update(deltaMs) == true) next()
        // With no commands, or before start, current is null and the script reports done.
        return current == null
    }

    private fun next() {
        current = queue.removeFirstOrNull()
        current?.start(actor)
    }
}

/** A step of a script: it does its work when started and is done at once. */
open class Command(private val work: (BehaviorActor) -> Unit = {}) {
    open fun start(actor: BehaviorActor) = work(actor)

    /** Runs a frame; true when done. */
    open fun update(deltaMs: Long): Boolean = true

    /** Waits the milliseconds. */
    class Wait(private var ms: Long) : Command() {
        override fun update(deltaMs: Long): Boolean {
            // A wait of 0 or less ends on its first update.
            ms -= deltaMs
            return ms <= 0
        }
    }
}
