package app.actor.command

import geom.Vector2
import landscape.spine.ActorTrackData

/**
 * Plays one clip on track 0 and finishes when it completes. With a target the actor keeps walking
 * towards it while the clip plays.
 */
open class AnimationAction @JvmOverloads constructor(
    private val animationName: String,
    private val loop: Boolean = false,
    private var immediate: Boolean = false
) : ActorCommand() {
    private var target: Vector2? = null

    /** An immediate clip cuts in with no blend from the one before. */
    fun setImmediate(immediate: Boolean) {
        this.immediate = immediate
    }

    fun setTarget(target: Vector2) {
        this.target = target
    }

    private var finishCallback: (() -> Unit)? = null

    /** Runs once the clip has played, as the command finishes. */
    fun setFinishCallback(callback: () -> Unit) {
        finishCallback = callback
    }

    override fun finish() {
        // Returns on a second finish, so the callback runs once.
        if (isFinished()) return
        finishCallback?.invoke()
        super.finish()
    }

    override fun describe(): String = "animation($animationName)"

    override fun execute() {
        actor.landscapeActor.setVisible(true)
        actor.trackQueue.setAnimation(0, ActorTrackData(animationName, loop, mixDuration = if (immediate) 0f else Float.NaN))
    }

    override fun update(delta: Float) {
        // With no target, it waits on track 0 as a plain clip.
        val target = target ?: return simpleStateUpdateWaitTrack(0, delta)
        val direction = target.sub(actor.actorPosition).normalize()
        // Pushes towards the target at the actor's current speed every frame. Arriving does not
        // stop it; only the clip completing does.
        actor.motionState.applyForce(direction.scale(actor.spineActor.currentSpeed), actor.motionState.scale, delta)
        // Track 0 must hold an entry here; a missing one throws.
        if (checkNotNull(actor.spineActor.getTrackEntries()[0]).isComplete) finish()
    }
}
