package activity

import animal.AnimalPose
import animal.ScriptDog
import kotlin.random.Random

/** An animal rests: it lies down a while, then stands up again. */
class RestActivity : ScriptDog("rest") {
    override fun onStart() {
        playPose(if (Random.nextBoolean()) AnimalPose.LIE else AnimalPose.LIE_ON_PAWS)
        // Lies for 3 up to just under 8 seconds, as nextLong's upper bound is exclusive.
        enqueueWait(Random.nextLong(3000, 8000))
        playPose(AnimalPose.STAND)
        checkFinish()
    }
}
