package clips

import random.Ordering

/** The street's driver clips: each is a driver's figure and the voice it speaks with. */
object ClipNames {
    /**
     * Six names, driver-01 to driver-06; pick caps count at six.
     */
    private val names = Array(6) { "driver-0${it + 1}" }

    /** One of the first count clips. */
    fun pick(count: Int): String = names[Ordering.nextInt(count.coerceAtMost(names.size))]

    fun all(): Array<String> = names.copyOf()
}
