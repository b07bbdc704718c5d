/*
 * Runs a dog-and-grandpa scene where the two handlers take turns on a shared step counter. The
 * dog's handler acts on even steps and grandpa's on odd ones, and each one increments the counter
 * so the other goes next. On the first half step grandpa whistles and the dog sits. Later half
 * steps use a random good or bad outcome to choose the eating sequence both actors play, and only
 * the good outcome adds petting and marks the activity interactable.
 */
package app.scripts

import animal.AnimalPose
import app.actor.command.Barrier
import app.scene.GrandpaActor
import app.scene.GrandpaBaseScene
import dog.DogActor
import animal.ScriptDog
import landscape.spine.SpineActor
import rs.core.severe
import village.ScriptSpineActor
import kotlin.random.Random

class DogSausageScene(grandpa: GrandpaActor, dog: DogActor) : DogActivity("dog_eats_sausage", grandpa, dog) {
    enum class DogBehavior { IDLE, GOOD_BOY, BAD_BOY }

    init {
        setPlacement(PlayDogStickScript.createPlacement())
    }

    /**
     * Stays IDLE until onStepAdvance draws an outcome after the first half step, so playBehavior
     * queues nothing before then.
     */
    private var behavior = DogBehavior.IDLE

    override fun onBind() {
    }

    private fun playBehavior(s: ScriptSpineActor) {
        val m = s.getSpineActor()
        val prefix = resolveAnimPrefix(m)
        when (behavior) {
            DogBehavior.GOOD_BOY -> {
                s.enqueueCommand(Barrier())
                s.playScene(prefix + "/start")
                s.playScene(prefix + "/wait")
                s.playScene(prefix + "/good_eat")
            }

            DogBehavior.BAD_BOY -> {
                s.enqueueCommand(Barrier())
                s.playScene(prefix + "/start")
                s.playScene(prefix + "/wait")
                s.playScene(prefix + "/bad_eat")
                s.playScene(prefix + "/ded_angry")
            }

            DogBehavior.IDLE -> {}
        }
    }

    /**
     * The prefixes are crossed over: grandpa gets "dog/sugar" and the dog gets "grandpa/sugar".
     * getValue throws for any other actor name.
     */
    private fun resolveAnimPrefix(m: SpineActor): String {
        val nameToPrefixMap = mapOf(
            "grandpa" to "dog/sugar",
            "dog" to "grandpa/sugar"
        )
        return nameToPrefixMap.getValue(m.requireName())
    }

    override fun thinkingA(s: ScriptSpineActor) {
        require(s is GrandpaBaseScene)
        // Runs on odd steps only; the increment below passes the next even step to thinkingB.
        if ((step % 2) == 0) return
        step++
        if (halfStep == 0) {
            addWhistle(s)
        } else {
            playBehavior(s)
            if (behavior == DogBehavior.GOOD_BOY) {
                s.enqueueCommand(Barrier())
                s.playScene("dog/stick_play/pet_1")
            }

            if (isInteractable()) {
                finishActivity(s)
            }
        }
    }

    override fun thinkingB(s: ScriptSpineActor) {
        require(s is ScriptDog) { severe("not ScriptDog, s=$s") }
        if ((step % 2) != 0) return
        step++
        if (halfStep == 0) {
            updateIdleDog(s)
            s.playPose(AnimalPose.SIT)
        } else {
            // Lifts the dog's depth to one above the spot before it sits to eat. For the good
            // outcome, it drops the depth to one below the spot before the dog stands for petting.
            s.enqueueCallback {
                this.dog.setWorldZ(this.spotZ + 1)
            }
            s.playPose(AnimalPose.SIT)
            playBehavior(s)
            if (behavior == DogBehavior.GOOD_BOY) {
                s.enqueueCallback {
                    this.dog.setWorldZ(this.spotZ - 1)
                }
                s.playPose(AnimalPose.STAND)
                s.enqueueCommand(Barrier())
                s.playScene("human/pet/pet_1")
            }
            if (isInteractable()) {
                finishActivity(s)
            }
        }
    }

    override fun onStepAdvance() {
        if (halfStep > 0) {
            // An even 50/50 draw at every advance past the first half step; in this class,
            // setInteractable(true) follows only a good draw.
            behavior = if (Random.nextFloat() < 0.5f) DogBehavior.GOOD_BOY else DogBehavior.BAD_BOY
            if (behavior == DogBehavior.GOOD_BOY) {
                setInteractable(true)
            }
        }
    }

    companion object
}
