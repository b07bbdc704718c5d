/*
 * Keeps each location's weather choice in memory and in a private preferences file, under four
 * string keys per location: "<location>.providerId", ".providerName", ".stationId" and
 * ".stationName". get reads only the in-memory map, so load must run before choices from earlier
 * runs can be seen.
 */
package ej

import android.content.Context
import host.AppHost

/** Which provider and station give a location's current weather; null ids mean the default. */
data class WeatherSelection(
    val providerId: String?,
    val providerName: String?,
    val stationId: String?,
    val stationName: String?
)

/** The current-weather choice of each location, kept in the app's preferences. */
object CurrentWeatherSettings {
    /**
     * The home location's id, which is also the prefix of its keys.
     */
    const val HOME = "#home"
    private val selections = HashMap<String, WeatherSelection>()

    private fun preferences() =
        AppHost.instance().context.getSharedPreferences("current_weather", Context.MODE_PRIVATE)

    fun load() {
        // Replaces the whole map with what the preferences hold.
        selections.clear()
        val prefs = preferences()
        // Each key ending in ".providerId" marks one location: "#home.providerId" gives "#home",
        // and that location's four values are read back.
        for (key in prefs.all.keys.filter { it.endsWith(".providerId") }) {
            val location = key.removeSuffix(".providerId")
            selections[location] = WeatherSelection(
                prefs.getString("$location.providerId", null), prefs.getString("$location.providerName", null),
                prefs.getString("$location.stationId", null), prefs.getString("$location.stationName", null)
            )
        }
    }

    fun get(locationId: String): WeatherSelection? = selections[locationId]

    fun put(locationId: String, selection: WeatherSelection) {
        selections[locationId] = selection
        // The map is updated first, so get sees the choice at once while apply writes it in the
        // background.
        preferences().edit()
            .putString("$locationId.providerId", selection.providerId)
            .putString("$locationId.providerName", selection.providerName)
            .putString("$locationId.stationId", selection.stationId)
            .putString("$locationId.stationName", selection.stationName)
            .apply()
    }
}
