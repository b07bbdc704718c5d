package dog

import village.level.VillageLevel.LevelType

/** The autumn track's dog: it comes into the backyard and digs in the fallen leaves. */
class DogAutumnScript : DogBase("autumn") {
    override fun onStart() {
        // The level is set first, so every step after it starts in the backyard.
        dog.level = LevelType.BACKYARD
        enterScreen()
        playScene("idle/digs_active")
        playScene("idle/shakes_off")
        checkFinish()
    }
}
