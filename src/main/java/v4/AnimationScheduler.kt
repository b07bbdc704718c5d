package v4

import kotlin.random.Random

/** Random choices for the characters' timing. */
object AnimationScheduler {
    /** A whole number from `from` to `to`, both included. */
    fun randomLong(from: Long, to: Long): Long = Random.nextLong(from, to + 1)
}
