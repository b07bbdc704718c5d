package util

import math.Range
import kotlin.random.Random

/**
 * An hour of the day drawn from the range. A range whose max is below its min runs past midnight
 * (23 to 1 is the two hours around it).
 */
fun randomIn(hours: Range): Float {
    // From 23 to 1 the span is 1 + 24 - 23 = 2 hours.
    val span = if (hours.max < hours.min) hours.max + 24f - hours.min else hours.max - hours.min
    // The modulo wraps a draw of 24.5 back to 0.5.
    return (hours.min + span * Random.nextFloat()) % 24f
}

/** A time of day drawn from the range, as [randomIn] draws it. */
fun Range.createTiming(): Float = randomIn(this)
