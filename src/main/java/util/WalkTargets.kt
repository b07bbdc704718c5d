package util

import kotlin.random.Random

/** Which way a script sends its actor next. */
object WalkTargets {
    /** A facing picked at random: 1 left, 2 right. */
    fun randomTarget(): Int = Random.nextInt(1, 3)
}
