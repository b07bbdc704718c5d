/*
 * Builds the two rows of the home location's weather settings and turns a row click into an
 * activity request that carries the location id. start must run before rows are clicked, because
 * the row list is empty until then. dispose drops the listener, so clicks after it send no
 * request.
 */
package ej

import a5.ExtraValues
import a5.Initializer
import androidx.lifecycle.ViewModel
import rs.core.event.ObservableProperty
import s4.LocalizedStrings
import wi.ActivityRequest

/**
 * The weather settings of the home location: its current weather (item 0, request 1) and where
 * its place comes from (item 1, request 2).
 */
class LocationWeatherSettingsViewModel : ViewModel() {
    private val title = ObservableProperty("")
    private val items = ObservableProperty<List<SettingsItem>>(emptyList())
    private var activityRequestListener: ((ActivityRequest) -> Unit)? = null
    private val locationId = CurrentWeatherSettings.HOME

    fun getTitle() = title

    fun getItems() = items

    fun setActivityRequestListener(listener: (ActivityRequest) -> Unit) {
        activityRequestListener = listener
    }

    fun start() {
        Initializer.initialize()
        title.value = LocalizedStrings.get("Weather")
        refresh()
    }

    fun refresh() {
        // The summaries are fixed texts, not read from the saved selection.
        items.value = listOf(
            SettingsItem(0, LocalizedStrings.get("Current weather"), LocalizedStrings.get("Default")),
            SettingsItem(1, LocalizedStrings.get("Location"), LocalizedStrings.get("Detected by the device"))
        )
    }

    /**
     * Null until the home location has a choice loaded or saved.
     */
    fun getSelection(): WeatherSelection? = CurrentWeatherSettings.get(locationId)

    fun onItemClick(position: Int) {
        val item = items.value[position]
        val extras = ExtraValues(mapOf("locationId" to locationId))
        // The request code is the row's id plus one.
        activityRequestListener?.invoke(ActivityRequest(item.id + 1, extras))
    }

    fun dispose() {
        activityRequestListener = null
        // Calls removeAll on both properties after the listener is dropped.
        title.removeAll()
        items.removeAll()
    }
}
