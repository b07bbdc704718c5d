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
) {
    fun getSeasons(): List<*> = seasons
}
