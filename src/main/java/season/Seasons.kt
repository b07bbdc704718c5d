package season

import java.util.Calendar

object Seasons {
    const val SPRING = "spring"
    const val SUMMER = "summer"
    const val AUTUMN = "autumn"
    /** Bare trees without snow: late autumn and early spring. */
    const val NAKED = "naked"
    const val WINTER = "winter"

    @JvmField
    val ALL = listOf(SPRING, SUMMER, AUTUMN, NAKED, WINTER)

    /** The season of a month (Calendar.JANUARY = 0) in the northern hemisphere. */
    @JvmStatic
    fun forMonth(month: Int): String = when (month) {
        Calendar.DECEMBER, Calendar.JANUARY, Calendar.FEBRUARY -> WINTER
        // March and November are NAKED: the bare months either side of winter.
        Calendar.MARCH, Calendar.NOVEMBER -> NAKED
        Calendar.APRIL, Calendar.MAY -> SPRING
        // September, October and any out-of-range number all fall to AUTUMN.
        Calendar.JUNE, Calendar.JULY, Calendar.AUGUST -> SUMMER
        else -> AUTUMN
    }
}
