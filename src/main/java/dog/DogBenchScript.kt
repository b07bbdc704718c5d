package dog

import animal.AnimalPose

/** The dog sits by the bench for as long as the music plays there, then stands up and goes on. */
class DogBenchScript : DogBase("bench") {
    override fun onStart() {
        playPose(AnimalPose.SIT)
    }

    override fun onIdleTick() {
        // While the sticky music event stands, each idle tick plays one more sitting track.
        if (eventBus.has("music_play")) {
            playScene(DogActor.sitTracks.random())
            return
        }
        playPose(AnimalPose.STAND)
        checkFinish()
    }
}
