package animal

/** How an animal holds itself. */
enum class AnimalPose {
    STAND
}
