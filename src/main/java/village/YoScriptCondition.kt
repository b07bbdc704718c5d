package village

import season.Seasons

/**
 * Defaults match every season, temperature and hour; empty clouds list, sleep respected,
 * precipitation and overcast ignored.
 */
data class YoScriptCondition(
    @get:JvmName("seasonList") val seasons: List<*> = Seasons.ALL,
    val clouds: List<*> = emptyList<Any?>(),
    val temp: IntRange = Int.MIN_VALUE..Int.MAX_VALUE,
    val waterTemp: IntRange = Int.MIN_VALUE..Int.MAX_VALUE,
    val hour: IntRange = Int.MIN_VALUE..Int.MAX_VALUE,
    val ignoreSleep: Boolean = false,
    val ignorePrecip: Boolean = true,
    val ignoreOvercast: Boolean = true,
    /** Whether the scene may run while grandpa is sad. */
    val allowSad: Boolean = true,
) {
    fun getSeasons(): List<*> = seasons

    /** The air temperatures, degrees Celsius, that the scene may run in. */
    val temperature: FloatBounds
        get() = FloatBounds(temp.first.toFloat(), temp.last.toFloat())

    /** The felt temperatures that the scene may run in: the same as the air's. */
    val feelsLike: FloatBounds
        get() = temperature

    /** The minutes of the day that the scene may run in, both ends included. */
    val hours: IntRange
        get() = if (hour.first == Int.MIN_VALUE) hour else hour.first * 60..hour.last * 60 + 59

    val allowPrecipitation: Boolean
        get() = ignorePrecip

    /** A thunderstorm is a precipitation too. */
    val allowThunderstorm: Boolean
        get() = ignorePrecip

    /** A range of floats, both ends included. */
    data class FloatBounds(val start: Float, val end: Float)
}
