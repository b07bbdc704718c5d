/*
 * Runs a stick game in rounds between a GrandpaBaseScene (side A) and a DogBase (side B).
 * onStepAdvance rolls the next round's throw state and its flags: forced release, pet, fail-fast,
 * interactable and extra play. thinkingA and thinkingB each bump step, then queue their own side's
 * commands from those same fields. The two queues only match when both sides read the flags after
 * the same onStepAdvance. When a round becomes interactable, each side may add its sleep or awake
 * sequence and then calls finishActivity.
 */
package app.scripts

import app.actor.command.AnimationAction
import app.actor.command.Barrier
import app.actor.command.StayCommand
import app.scene.GrandpaActor
import app.scene.GrandpaBaseScene
import dog.DogActor
import dog.DogBase
import geometry.Vector2
import landscape.spine.SpineActor
import math.MathUtils
import random.Ordering
import rs.core.severe
import village.ScriptSpineActor

class PlayDogStickScript(
    grandpa: GrandpaActor,
    dog: DogActor
) : DogActivity(
    id = "play_dog_stick",
    grandpa = grandpa,
    dog = dog
) {

    /**
     * Holds forcedRelease from the last non-IDLE round. When it is true, side A skips the stick
     * pickup animation and side B skips waiting_2.
     */
    private var previousForcedRelease = false
    private var forcedRelease = false
    private var failFast = false
    private var petRequested = false
    private var extraPlayEnabled = false

    /**
     * Taken when the script is built. The finish callbacks of StickAnimAction and DropStickAction
     * show or hide this object.
     */
    val stickView = scene.sceneObjects.getOrCreateStick()
    private var state = ThrowState.IDLE

    companion object {
        private val START_X = 120f
        private val TOP_Y = 517f
        /**
         * Offset of the stick from the spot. The x part is flipped by the direction sign and the z
         * part is added as it is.
         */
        private val OFFSET2 = Vector2(55f, 2f)

        val startX: Float
            get() = START_X

        /** How far in front of grandpa the dog plays: the same for the sausage. */
        fun createPlacement(): Float = START_X
    }

    init {
        setSpotDistance(START_X)
    }

    override fun thinkingA(s: ScriptSpineActor) {
        require(s is GrandpaBaseScene)
        step++

        if (halfStep == 0) {
            addWhistle(s)
            return
        }

        when (state) {
            // IDLE queues nothing, but the interactable check below still runs.
            ThrowState.IDLE -> {}

            ThrowState.THROW_BRING_BACK -> {
                s.enqueueCommand(StayCommand(false))
                s.enqueueCommand(Barrier())
                if (!previousForcedRelease) {
                    s.enqueueCommand(StickAnimAction("dog/stick_play/pickup_stick"))
                }
                s.playScene("dog/stick_play/throw_stick")
                s.enqueueCommand(AnimationAction(if (Ordering.roll.nextBoolean()) "dog/stick_play/idle" else "dog/stick_play/idle2"))

                addDogSequence(s)
            }

            ThrowState.FAKE_THROW_JUMP_CATCH_BRING_BACK -> {
                s.enqueueCommand(Barrier())
                if (!previousForcedRelease) {
                    s.enqueueCommand(StickAnimAction("dog/stick_play/pickup_stick"))
                }
                s.playScene("dog/stick_play/throw_stick_fake")
                s.enqueueCommand(AnimationAction("dog/stick_play/laugh"))
                s.enqueueCommand(StayCommand(false))
                s.enqueueCommand(Barrier())
                s.playScene("dog/stick_play/throw_stick")
                s.playScene("dog/stick_play/happy")

                addDogSequence(s)
            }
        }

        if (isInteractable()) {
            if (extraPlayEnabled) {
                buildSleepSequence(s)
            }
            finishActivity(s)
        }
    }

    override fun thinkingB(s: ScriptSpineActor) {
        if (s !is DogBase) {
            severe("not ScriptDog, s=" + s)
            // Logs the actor first, so the wrong type is recorded before the exception ends the
            // call.
            throw IllegalArgumentException(Unit.toString())
        }

        step++

        if (halfStep == 0) {
            updateIdleDog(s)
            return
        }

        when (state) {
            ThrowState.IDLE -> {}

            ThrowState.THROW_BRING_BACK -> {
                s.playScene("grandpa/stick_play/default_to_waiting")
                s.enqueueCommand(Barrier())
                if (!previousForcedRelease) {
                    s.playScene("grandpa/stick_play/waiting_2")
                }
                if (failFast) {
                    s.playScene("grandpa/stick_play/run_for_stick_fail_fast")
                } else {
                    s.playScene("grandpa/stick_play/run_for_stick")
                    s.playScene("grandpa/stick_play/run_back_with_stick")
                }
                addPickupSequence(s)
            }

            ThrowState.FAKE_THROW_JUMP_CATCH_BRING_BACK -> {
                s.enqueueCommand(Barrier())
                s.playScene("grandpa/stick_play/default_to_waiting")
                if (!previousForcedRelease) {
                    s.playScene("grandpa/stick_play/waiting_2")
                }
                s.playScene("grandpa/stick_play/run_for_nothing")
                s.playScene("grandpa/stick_play/angry_for_nothing")
                s.enqueueCommand(Barrier())
                s.playScene("grandpa/stick_play/jump_bite_stick")
                s.playScene("grandpa/stick_play/jump_bite_stick_back_fast")
                addPickupSequence(s)
            }
        }

        if (isInteractable()) {
            if (extraPlayEnabled) {
                buildAwakeSequence(s)
            }
            finishActivity(s)
        }
    }

    /**
     * Worked odds: the throw is real 70% of the time and fake 30%. forcedRelease is 30%, and
     * petRequested is 0.7 × 0.3 = 21% from the first draw. If the round is not forced, another
     * 12.5% draw forces the pet and makes the round interactable. Because && short-circuits, a
     * forced round uses fewer random draws. For example, draws of 0.5 and then 0.1 give
     * THROW_BRING_BACK with forced release, and the pet draw is skipped.
     */
    override fun onStepAdvance() {
        if (state != ThrowState.IDLE) {
            // This is copied before forcedRelease is redrawn, so it keeps last round's value.
            // state starts as IDLE, so the first call leaves it false.
            previousForcedRelease = forcedRelease
        }

        val roll = Ordering.roll
        if (roll.nextFloat() < 0.7f) {
            state = ThrowState.THROW_BRING_BACK
        } else {
            state = ThrowState.FAKE_THROW_JUMP_CATCH_BRING_BACK
        }

        forcedRelease = roll.nextFloat() < 0.3f
        petRequested = !forcedRelease && roll.nextFloat() < 0.3f
        failFast = roll.nextFloat() < 0.3f

        if (!forcedRelease && roll.nextFloat() < 0.125f) {
            petRequested = true
            setInteractable(true)
            // Extra play can only start after halfStep passes 3, and then only half the time.
            extraPlayEnabled = halfStep > 3 && roll.nextFloat() < 0.5f
        }
    }

    fun spawnStick() {
        // The no-op is the callback for getOrCreateStick. The stick is then placed by
        // computeStickPosition and shown.
        val stick = scene.sceneObjects.getOrCreateStick(::doNothing)
        stick.setWorldPositionXZ(computeStickPosition())
        stick.setVisible(true)
    }

    /**
     * A forced release plays its scene after a Barrier. Otherwise the stick drops, and a pet
     * lowers the dog's z by 1 for the pet scene and then puts it back. The callbacks run in queue
     * order around that scene.
     */
    private fun addPickupSequence(s: ScriptSpineActor) {
        if (forcedRelease) {
            s.enqueueCommand(Barrier())
            s.playScene("grandpa/stick_play/forced_stick_release")
        } else {
            s.enqueueCommand(DropStickAction())
            if (petRequested) {
                s.enqueueCommand(Barrier())
                s.enqueueCallback { lowerDogZ(this, it) }
                s.playScene("human/pet/pet_1")
                s.enqueueCallback { restoreDogZ(this, it) }
            }
        }
    }

    private fun lowerDogZ(v: PlayDogStickScript, script: ScriptSpineActor) {
        v.dog.setWorldZ(v.spotZ - 1f)
    }

    private fun restoreDogZ(v: PlayDogStickScript, script: ScriptSpineActor) {
        v.dog.setWorldZ(v.spotZ)
    }

    /**
     * A forced release nests the dog into the grandpa at -106 for the release scene and detaches
     * it afterwards. Otherwise a requested pet plays pet_1 after a Barrier.
     */
    private fun addDogSequence(s: ScriptSpineActor) {
        if (forcedRelease) {
            s.enqueueCommand(Barrier())
            s.enqueueCallback { nestDogInGrandpa(this, it) }
            s.playScene("dog/stick_play/forced_stick_release")
            s.enqueueCallback { unnestDog(this, it) }
        } else if (petRequested) {
            s.enqueueCommand(Barrier())
            s.playScene("dog/stick_play/pet_1")
        }
    }

    private fun nestDogInGrandpa(v: PlayDogStickScript, script: ScriptSpineActor) {
        v.grandpa.nestActor(v.dog, -106f)
    }

    private fun unnestDog(v: PlayDogStickScript, script: ScriptSpineActor) {
        v.grandpa.detachPartner(v.dog)
    }

    /**
     * Example: with spotX 100 and spotZ 50, a direction sign of -1 gives (45, 52).
     */
    private fun computeStickPosition(): Vector2 {
        val offset = PlayDogStickScript.OFFSET2
        return Vector2(
            spotX + MathUtils.directionSign(variant) * offset.values[0],
            spotZ + offset.values[1]
        )
    }

    private fun doNothing(actor: SpineActor) {
        // no-op
    }

    /**
     * At finish, the stick stays visible only if track 0 ended before frame 20. For example, a
     * track time of 0.5 s gives frame 15 and the stick stays visible, while 1.0 s gives frame 30
     * and it is hidden.
     */
    private inner class StickAnimAction(animName: String) : app.actor.command.AnimationAction(animName) {
        init {
            setFinishCallback {
                updateVisibilityOnPickup(this, this@PlayDogStickScript)
            }
        }

        private fun updateVisibilityOnPickup(action: StickAnimAction, v: PlayDogStickScript) {
            // Throws IllegalStateException if track 0 has no entry.
            val entry = action.actor.spineActor.trackEntries[0] ?: error("Required value was null.")
            // track time in seconds converted to frames at 30 fps
            val frame = (entry.trackTime * 30f).toInt()
            v.stickView.setVisible(frame < 20)
        }
    }

    /**
     * This is the reverse test of the pickup action: the stick is shown only above frame 20, so
     * frame 20 exactly leaves it hidden in both actions.
     */
    inner class DropStickAction() : AnimationAction("grandpa/stick_play/drop_stick") {
        init {
            setFinishCallback {
                updateVisibilityOnDrop(this, this@PlayDogStickScript)
            }
        }

        private fun updateVisibilityOnDrop(action: DropStickAction, v: PlayDogStickScript) {
            val entry = action.actor.spineActor.trackEntries[0] ?: error("Required value was null.")
            // track time in seconds converted to frames at 30 fps
            val frame = (entry.trackTime * 30f).toInt()
            v.stickView.setVisible(frame > 20)
        }
    }

    /**
     * onStepAdvance only ever sets the two throw states, so IDLE is seen only before the first
     * advance.
     */
    enum class ThrowState {
        IDLE,
        THROW_BRING_BACK,
        FAKE_THROW_JUMP_CATCH_BRING_BACK
    }
}
