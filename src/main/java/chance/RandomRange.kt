package chance

import kotlin.random.Random

/** Numbers drawn from a sequence of its own, the same one for the same seed. */
class RandomRange(seed: Int) {
    /**
     * Seeded once per instance; next needs a positive bound or throws.
     */
    private val random = Random(seed)

    /** 0 to bound - 1. */
    fun next(bound: Int): Int = random.nextInt(bound)
}
