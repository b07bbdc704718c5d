/*
 * Plays a stop animation for the current mode and keeps moving the actor each frame until track 0
 * completes. execute takes the first existing animation from a fixed list of candidate names and
 * plays it either as a transition or, with a trim factor, with a shortened duration. In exact
 * mode, update also pulls worldX toward destX with a decay that grows stronger as the animation
 * progresses. Exact mode finishes only within 1 unit of destX, where the actor is snapped to destX
 * and its velocity is cleared. If no candidate exists, an error is logged and no animation starts.
 */
package app.actor.command

import landscape.spine.ActorTrackData
import rs.core.severe
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.math.asin
import kotlin.math.exp
import kotlin.math.sin

class StopMove(private val exact: Boolean = false, private val destX: Float = 0f, private val trimFactor: Float = Float.NaN) :
    ActorCommand() {
    override val description = "stopMove(isExact=$exact, xDst=$destX, trimFactor=$trimFactor)"
    /**
     * Set by execute; update applies the exact pull only once this is set.
     */
    private lateinit var trackStop: SpineTrackEntry

    private fun stopAnimations(): Array<String> {
        val baseName = actor.spineActor.baseName
        // Candidates in priority order.
        return arrayOf(
            "$baseName/stop",
            "$baseName/end",
            "$baseName/end_left",
            "$baseName/end_right",
            "$baseName/${baseName}_stop",
            "$baseName/${baseName}_finish"
        )
    }

    private fun checkStopped(): Boolean {
        val trackEntry = actor.spineActor.getTrackEntries()[0]
        // A missing track entry counts as done.
        var componentDone = trackEntry == null || trackEntry.isComplete
        // In exact mode a completed track also needs the actor within 1 unit of destX.
        if (trackEntry != null && componentDone && exact) {
            componentDone = Math.abs(actor.landscapeActor.worldX - destX) < 1f
        }
        // Snaps the actor to destX and zeroes all three velocity components, so no motion remains.
        if (componentDone && exact) {
            actor.landscapeActor.worldX = destX
            val transform = actor.motionState.velocity
            transform.values[0] = 0f
            transform.values[1] = 0f
            transform.values[2] = 0f
        }
        return componentDone
    }

    override fun describe(): String {
        return description
    }

    override fun update(delta: Float) {
        // Side of destX before this frame's move, used below to detect crossing the target.
        val xDir = Math.signum(actor.landscapeActor.worldX - destX)
        moveUntil(delta) { checkStopped() }

        if (exact && ::trackStop.isInitialized) {
            val stopEntry = trackStop
            val trimProgress = (stopEntry.trackTime / stopEntry.trackDuration).coerceIn(0f, 1f)
            // The pull grows with the square of progress p. At p 0.5 the weight is 1.5, and with
            // delta 0.016 the decay is about 0.976, so 2.4% of the gap closes this frame. At p 0
            // there is no pull.
            val weight = 6f * trimProgress * trimProgress
            val decay = exp(-delta * weight)
            actor.landscapeActor.worldX = destX + (actor.landscapeActor.worldX - destX) * decay
            val transform = actor.motionState.velocity
            val transformReal = transform.values
            // The x velocity shrinks by the same factor.
            transformReal[0] = (actor.motionState.velocity.values[0] - 0f) * decay
            // If this frame carried the actor across destX, it is snapped there and stopped.
            if (xDir != Math.signum(actor.landscapeActor.worldX - destX)) {
                actor.landscapeActor.worldX = destX
                transformReal[0] = 0f
                transformReal[1] = 0f
                transformReal[2] = 0f
            }
        }
    }

    override fun execute() {
        for (animation in this.stopAnimations()) {
            if (actor.spineObject.state.hasAnimation(animation)) {
                var stopAnimation = animation
                val finish: List<String> = listOf("end", "end_left", "end_right")
                val alt: List<String> = listOf(
                    actor.spineActor.baseName + "/default", actor.spineActor.baseName + "/0"
                )
                // When track 0 plays the base mode's default or "0" animation, an end-style
                // candidate is swapped for the actor's end animation name. The candidate is kept
                // if that name does not exist.
                if (finish.contains(stopAnimation.substringAfter('/')) && alt.contains(actor.spineActor.currentAnimations[0])) {
                    stopAnimation = actor.spineActor.getEndAnimationName()
                    if (!actor.spineObject.state.hasAnimation(stopAnimation)) {
                        stopAnimation = animation
                    }
                }
                if (!trimFactor.isNaN()) {
                    val trackEntry = actor.trackQueue.setAnimation(
                        0,
                        ActorTrackData(stopAnimation, false, false)
                    ) ?: throw IllegalStateException("Required value was null.")
                    // For a trim factor t, 1 - 2t² feeds asin. At t 0 the rollBack is 0, at 0.5
                    // about 0.326, and at 1 it is 1.
                    val trimDuration = 1f - trimFactor * trimFactor * 2.0f
                    val rollBack =
                        0.5f - sin(asin(trimDuration.toDouble()).toFloat() / 3.0f)
                    // The first entry keeps rollBack times its duration and becomes trackStop,
                    // whose progress update reads.
                    trackEntry.setTrackDuration(trackEntry.trackDuration * rollBack)
                    this.trackStop = trackEntry
                    // A second entry of the same animation is then set on track 0 with a 0.25 mix,
                    // and its track time jumps to its duration.
                    val stopTrackEntry = actor.trackQueue.setAnimation(
                        0,
                        ActorTrackData(stopAnimation, false, true)
                    )
                    if (stopTrackEntry != null) {
                        stopTrackEntry.setMixDuration(0.25f)
                        stopTrackEntry.setTrackTime(stopTrackEntry.trackDuration)
                    }

                } else {
                    // Plays the stop as a transition from track 0's current animation and keeps
                    // the resulting entry; a missing entry throws.
                    actor.playTransition(actor.spineActor.currentAnimations[0], stopAnimation, false)

                    val trackEntry = actor.spineActor.getTrackEntries()[0]
                        ?: throw IllegalStateException("Required value was null.")
                    this.trackStop = trackEntry
                }
                // A run drops to walk mode once its stop has started.
                if (actor.spineActor.baseName == "run") {
                    actor.startWalking()
                }
                return
            }
        }
        severe("${actor.landscapeActor.name} CommandStopMove.set() Can't find animation to stop walking")
    }
}
