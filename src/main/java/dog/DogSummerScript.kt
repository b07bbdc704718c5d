package dog

import animal.AnimalPose

/** The summer track's dog, set down by the director: it lies in the sun on its side, then gets up. */
class DogSummerScript : DogBase("summer") {
    override fun onStart() {
        playPose(AnimalPose.LIE_SIDE)
        // Five seconds of lying, because waits are in milliseconds.
        enqueueWait(5000)
        playPose(AnimalPose.STAND)
        checkFinish()
    }
}
