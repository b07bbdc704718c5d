package walker

import app.actor.command.ActorCommand
import geom.Vector2
import rs.core.p
import village.playTrack
import village.walk.ActorHelper
import village.walk.WalkingActor

/** How a walking actor goes into the house and comes out of it, by the door at node 2. */
object HomeTransition {
    /** The navigation node at the house's door. */
    const val DOOR_NODE = 2

    /**
     * Goes into the house: the actor's way-in clip plays with the door's ([runHomeIn]); once its
     * time has passed the actor is inside, out of sight, and the command ends.
     */
    abstract class Behavior : ActorCommand() {
        /**
         * One second unless the subclass calls setDuration.
         */
        private var duration = 1f
        private var elapsed = 0f
        private var enabled = true
        private var cue: Pair<String, String>? = null

        /** False leaves out the door's gags: the scene brings its own way in ([setCue]). */
        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        /** The clips, the actor's and the door's, that take him in instead of his own. */
        fun setCue(cue: Pair<String, String>?) {
            this.cue = cue
        }

        protected fun pendingAnimPair(): Pair<String, String>? = cue

        private var closeDoor = true

        /** False leaves the door open behind him: the house does not go back to its idle (shut) clip. */
        fun setCloseDoor(closeDoor: Boolean) {
            this.closeDoor = closeDoor
        }

        /** Whether the door shuts behind him once he is in. */
        protected fun closesDoor(): Boolean = closeDoor

        /** Whether the door's gags may play. */
        protected fun isSeasonal(): Boolean = enabled

        /** How long, in seconds, the way in takes. */
        protected fun setDuration(seconds: Float) {
            duration = seconds
        }

        protected fun scriptActor(): ActorHelper = actor as ActorHelper

        /** Plays the way in. */
        abstract fun runHomeIn()

        override fun execute() {
            actor.spineActor.isVisible = true
            // Cleared before runHomeIn, so only the pairs this way in adds are kept in time.
            scriptActor().getTrackPairs().clear()
            runHomeIn()
            p("${actor.spineActor.name}: into the house by the door (${actor.id})")
        }

        override fun update(delta: Float) {
            elapsed += delta
            // The clips played with his (the door's, the pig's) keep time with it.
            for ((lead, follower) in scriptActor().getTrackPairs()) follower.trackTime = lead.trackTime
            // Counted in update's delta, so a duration of 0 ends on the first update.
            if (elapsed >= duration) {
                // He is inside, reset as an actor that has left the stage (as doExited does, but
                // his scene goes on): his next way out is in his scene's outfit or the season's, walking.
                actor.spineActor.isVisible = false
                // Hidden first, then reset: he stays out of sight while reset.
                actor.spineActor.resetActor()
                finish()
            }
        }
    }

    /** The plain way in: the actor's home_in clip. */
    class DefaultBehavior(private val walker: WalkingActor) : Behavior() {
        override fun runHomeIn() {
            // The scene's cue clip when one is set, otherwise "home_in"; not looped.
            playTrack(walker.spineObject, 0, pendingAnimPair()?.first ?: "home_in", false)
        }
    }

    /** Comes out of the house: at the door, the actor's way-out clip plays with the door's. */
    class HomeOut(
        private val walker: WalkingActor,
        private val clips: Pair<String, String> = walker.createHomeOutAnimation(0)
    ) : ActorCommand() {
        override fun execute() {
            // At the door's node itself, with no offset.
            actor.setPositionToNodeWithOffset(DOOR_NODE, Vector2(0f, 0f))
            walker.isVisible = true
            // Back on the stage he is enabled again: he comes out in the outfit his scene picked.
            walker.onEnabled()
            val (animation, doorAnimation) = clips
            p("${walker.name}: out of the house by the door into ${actor.id}")
            // The actor's clip and the door's start in the same step, with no delay between them.
            actor.trackQueue.play(0, animation, false)
            // At the actor's speed, so both keep pace. Nothing plays on the door while it has not
            // loaded.
            walker.villageModel.getHouse().playAnimation(doorAnimation, actor.unitScale)
        }

        override fun update(delta: Float) {
            // The command ends with the actor's clip on track 0; the door's clip may still be
            // running.
            simpleStateUpdateWaitTrack(0, delta)
        }
    }
}
