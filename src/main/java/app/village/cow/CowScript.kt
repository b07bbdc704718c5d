package app.village.cow

import app.actor.command.ActorCommand
import navigation.Navigation
import village.ScriptSpineActor

/**
 * The base of the cow's scripts: the cow is put in place when the script starts ([placeOnStart]),
 * asked what it does next each time its queue runs out ([decideNextTask]), and updated with the
 * frame's milliseconds ([onUpdate]). It walks on its own navigation, made over its route nodes.
 */
abstract class CowScript : ScriptSpineActor("cow") {
    /**
     * Null until setNavigation; until then getNavigation falls back to the base class's.
     */
    private var routeNavigation: Navigation? = null

    /** Clips that the script plays without the walk's transitions. */
    open fun getSkippedAnimations(): Set<String?> = emptySet()

    /** Puts the cow where the script begins and queues its first moves. */
    protected abstract fun placeOnStart()

    /** Queues what the cow does next, once its queue has run out. */
    protected abstract fun decideNextTask()

    open fun clearMilkDone() {}

    /** Called on each frame while the script runs, with the frame's milliseconds. */
    protected open fun onUpdate(millisecondsDelta: Long) {}

    /**
     * placeOnStart runs on setup; decideNextTask runs on every reset.
     */
    override fun onSetup() = placeOnStart()

    override fun onReset() = decideNextTask()

    override fun update(deltaTime: Long) {
        super.update(deltaTime)
        // onUpdate runs only while running, after the base update.
        if (isRunning) onUpdate(deltaTime)
    }

    fun setNavigation(navigation: Navigation) {
        routeNavigation = navigation
    }

    override fun getNavigation(): Navigation = routeNavigation ?: super.getNavigation()

    /** Loops the clip on the head's track, over what the body plays. */
    fun startAnimation(name: String) {
        // Track 1; the body's clips play on track 0, so this never replaces them.
        trackQueue.play(HEAD_TRACK, name)
    }

    /** Plays a clip once on the body's track and ends when it has played. */
    class PlayAnimation(private val name: String) : ActorCommand() {
        override fun describe(): String = "play($name)"

        override fun execute() {
            // Played once on track 0; update ends the command when that clip has played.
            actor.trackQueue.play(0, name, false)
        }

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta)
        }
    }

    private companion object {
        const val HEAD_TRACK = 1
    }
}
