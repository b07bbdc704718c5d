package v4

import random.Ordering

/** Picks one of the choices at random, each as likely as its weight: (weight, choice) pairs. */
class WeightedRandom<T>(private val choices: Array<Pair<Float, T>>) {
    fun pick(): T {
        var roll = Ordering.nextFloat() * choices.sumOf { it.first.toDouble() }.toFloat()
        for ((weight, choice) in choices) {
            roll -= weight
            if (roll < 0f) return choice
        }
        // Reached only through float rounding; with no choices, last() throws.
        return choices.last().second
    }
}
