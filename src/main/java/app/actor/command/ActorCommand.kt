/*
 * Base for queued actor commands. A subclass starts its work in execute and advances it per frame
 * in update; it ends by calling finish. finish runs only once: it flushes the actor's pending
 * commands, sets the finished flag and dispatches finishEvent. moveUntil moves the actor each
 * frame until a predicate holds and then finishes the command.
 */
package app.actor.command

import geometry.Vector2
import rs.core.event.Signal
import util.MathUtils
import village.ScriptSpineActor
import kotlin.reflect.KClass

abstract class ActorCommand {
    val finishEvent = Signal<ActorCommand>()

    var type: KClass<*> = this::class

    private var finished = false

    private var forced = false

    lateinit var actor: ScriptSpineActor

    fun isForced(): Boolean = forced

    fun isFinished(): Boolean = finished

    open fun execute() {}

    open fun update(delta: Float) {}

    open fun finish() {
        // A second call returns here, so there is no second flush and no second dispatch of
        // finishEvent.
        if (finished) return
        actor.commandQueue.flushPendingCommands()
        finished = true
        finishEvent.dispatch(this)
    }

    open fun force() {
        forced = true
    }

    /** What the command does, for the logs. */
    open val description: String
        get() = this::class.simpleName ?: "command"

    open fun describe(): String = description

    protected fun moveUntil(delta: Float, predicate: () -> Boolean) {
        // The motion target is the mix duration along x, signed by the facing direction.
        val dir = MathUtils.directionSign(actor.direction2)
        val mixDuration = actor.spineActor.mixDuration()
        // When the mix duration is effectively zero (at most 1e-8), a fixed speed of 6 is used
        // instead of the motion state's rate.
        val mixSpeed = if (mixDuration > 1e-8f) actor.motionState.getRate() else 6f
        actor.motionState.moveTo(Vector2(dir * mixDuration, 0f), mixSpeed, delta)
        if (predicate.invoke()) {
            finish()
        }
    }

    protected fun simpleStateUpdateWaitTrack(trackIndex: Int, delta: Float, onFinish: () -> Unit = {}) {
        moveUntil(delta) {
            waitTrackDone(trackIndex, onFinish)
        }
    }

    private fun waitTrackDone(trackIndex: Int, onFinish: () -> Unit): Boolean {
        val trackEntry = actor.spineActor.getTrackEntries()[trackIndex]
        // A forced command counts as done even while the animation is still playing.
        val done = trackEntry == null || trackEntry.isComplete || trackEntry.animationName == null || forced
        if (done) onFinish()
        return done
    }
}
