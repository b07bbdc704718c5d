package dog

import animal.AnimalPose
import kotlin.random.Random

/** The dog sits down where it is, idles sitting a while, then stands up. */
class SitScript : DogBase("sit") {
    override fun onStart() {
        playPose(AnimalPose.SIT)
        // nextInt's upper bound is exclusive, so this plays two to four sitting tracks.
        repeat(Random.nextInt(2, 5)) { playScene(DogActor.sitTracks.random()) }
        playPose(AnimalPose.STAND)
        checkFinish()
    }
}
