package v4

import math.Range
import kotlin.random.Random

object AnimationScheduler {
    /**
     * Both ends are included: randomLong(1, 3) can give 3.
     */
    fun randomLong(from: Long, to: Long): Long = Random.nextLong(from, to + 1)

    /** Runs one of the actions, picked with the chance of its weight among all the weights. */
    fun schedule(actions: Array<Pair<Float, () -> Unit>>) {
        // The roll falls in [0, total), and each weight owns its share: with weights 1 and 3 the
        // second wins 75% of rolls.
        var roll = Random.nextFloat() * actions.sumOf { it.first.toDouble() }.toFloat()
        for ((weight, action) in actions) {
            roll -= weight
            if (roll < 0f) return action()
        }
        // Reached only when rounding leaves the roll at or above the total; an empty array runs
        // nothing.
        actions.lastOrNull()?.second?.invoke()
    }

    /**
     * random() throws on an empty array, as do the pickers below.
     */
    fun <T> pickOne(options: Array<T>): T = options.random()

    fun <T> pick(options: Array<out T>): T = options.random()

    fun <T> randomItem(items: List<T>): T = items.random()

    fun <T> randomOf(vararg items: T): T = items.random()

    fun randomInRange(range: Range): Float = range.lerp(Random.nextFloat())

    fun pick(options: IntArray): Int = options.random()

    /** A whole number from from to to, both included. */
    fun randomInt(from: Int, to: Int): Int = Random.nextInt(from, to + 1)

    fun randomRange(from: Float, to: Float): Float = from + (to - from) * Random.nextFloat()

    fun randomFloat(range: Range): Float = randomInRange(range)
}

/** One of the items, picked at random. */
fun <T> randomElement(items: Array<out T>): T = AnimationScheduler.pick(items)
