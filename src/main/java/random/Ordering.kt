package random

import kotlin.random.Random

/** The characters' dice: the app's one source of random choices. */
object Ordering : Random() {
    /** The dice, to roll. */
    val roll: Random
        get() = this

    /**
     * Every draw comes from Random.Default, so this object has no seed of its own.
     */
    override fun nextBits(bitCount: Int): Int = Random.Default.nextBits(bitCount)

    /** One of count variants, picked at random: 0 to count - 1. */
    fun trackIndex(count: Int): Int = nextInt(count)
}
