package animal

/** How an animal holds itself, from standing up to lying on its back. */
enum class AnimalPose {
    /**
     * Declared from upright to lying on the back; ordinals follow this order.
     */
    STAND,
    SIT,
    LIE,
    LIE_ON_PAWS,
    LIE_SIDE,
    LIE_BACK
}
