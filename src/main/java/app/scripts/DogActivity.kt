package app.scripts

import app.actor.command.Barrier
import app.actor.command.GoCommand
import app.scene.GrandpaActor
import dog.DogActor
import geom.Vector2
import interactions.InteractionGrandpaDogPlay
import math.MathUtils
import village.ScriptSpineActor

/**
 * A scene that grandpa plays with the dog (the stick, the sausage). Grandpa whistles, which asks
 * the dog for the activity; the dog's script, accepting, runs to its spot in front of him, where
 * the two go through the scene's rounds.
 */
abstract class DogActivity(val id: String, val grandpa: GrandpaActor, val dog: DogActor) : CatFightBase(grandpa, dog) {
    /** How far in front of grandpa the dog's spot is. */
    private var spotDistance = 0f
    /**
     * False until the scene calls setInteractable(true).
     */
    private var interactable = false

    /** The way grandpa faces in the scene: 1 left, 2 right. */
    val variant: Int = grandpa.direction

    /** Where the dog plays: in front of grandpa, at his depth. */
    val spotX: Float
        get() = grandpa.worldX + MathUtils.directionSign(variant) * spotDistance

    /**
     * Both coordinates are computed on each read, so the spot follows grandpa as he moves.
     */
    val spotZ: Float
        get() = grandpa.worldZ

    fun setSpotDistance(distance: Float) {
        spotDistance = distance
    }

    /** The dog's spot, as far in front of grandpa as the placement tells. */
    fun setPlacement(distance: Float) {
        // Same as setSpotDistance.
        setSpotDistance(distance)
    }

    /** Whether the scene may end now, the dog being free for a pet. */
    fun isInteractable(): Boolean = interactable

    fun setInteractable(interactable: Boolean) {
        this.interactable = interactable
    }

    /** Grandpa whistles for the dog, then asks it to play; the dog runs to him if it will. */
    protected fun addWhistle(s: ScriptSpineActor) {
        s.playScene("dog/whistle")
        s.enqueueCallback {
            // The interaction is set before the dog is asked, with the spot as it is when the
            // callback runs.
            scene.interactionController.currentInteraction = InteractionGrandpaDogPlay(variant, spotX)
            dog.tryActivity(id)
        }
    }

    /** The dog waits where it is for grandpa's call; it comes to its spot once he has asked. */
    protected fun updateIdleDog(s: ScriptSpineActor) {
        s.enqueueCommand(Barrier())
        // The spot is read when the callback runs, not when this is built, so it is where grandpa
        // is by then.
        s.enqueueCallback { s.enqueueCommand(GoCommand(Vector2(spotX, spotZ)).also { it.setStop(true) }) }
    }

    /** Grandpa's part ends with a nap on the spot. */
    protected fun buildSleepSequence(s: ScriptSpineActor) {
        s.playScene("dog/stick_play/sleep")
    }

    /** The dog's part ends with it waking grandpa. */
    protected fun buildAwakeSequence(s: ScriptSpineActor) {
        s.playScene("grandpa/stick_play/awake")
    }

    /** The player has done its part: its activity is done and its own script goes on. */
    protected fun finishActivity(s: ScriptSpineActor) {
        s.enqueueCallback {
            // The activity is finished first, then extractAI runs; both wait until the queue
            // reaches this callback.
            s.spineActor.finishActivityIfSet()
            s.extractAI()
        }
    }
}
