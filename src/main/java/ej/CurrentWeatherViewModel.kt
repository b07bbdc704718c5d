/*
 * setExtras starts the screen once: it reads the location's saved choice, builds the provider rows
 * and loads stations. Each later load goes through loadStations, whether a provider change or a
 * retry asked for it. The view learns of changes only through the callbacks it registers, chiefly
 * onStationsUpdated to redraw and onItemClick to mark a row chosen. Pending choices live in
 * provider and station and are compared with saved by id. save writes them to
 * CurrentWeatherSettings, and handleBack calls onExit while they differ.
 */
package ej

import a5.ExtraValues
import androidx.lifecycle.ViewModel
import rs.core.event.ObservableProperty
import s4.LocalizedStrings
import weather.server.WeatherServer
import wi.ActivityRequest
import wi.ActivityResultData
import wi.LoadState
import wi.ViewState
import yo.lib.mp.model.YoModel

/**
 * Chooses the provider and the station that give a location's current weather. The stations are
 * the chosen provider's, loaded from the weather server. Choices stay pending until they are saved
 * on leaving, which asks first.
 */
class CurrentWeatherViewModel : ViewModel() {
    private val title = ObservableProperty("")
    /**
     * Each callback starts as a no-op, so events before the view registers one are dropped.
     */
    private var onItemClick: (ListItem) -> Unit = {}
    private var onViewState: (ViewState) -> Unit = {}
    private var onMessage: (String) -> Unit = {}
    private var onUrl: (String) -> Unit = {}
    private var onActivityRequest: (ActivityRequest) -> Unit = {}
    private var onScrollRequested: (ListItem) -> Unit = {}
    private var onExit: () -> Unit = {}
    private var onErrorState: (ViewState) -> Unit = {}
    private var onFinish: () -> Unit = {}
    private var onStationsUpdated: () -> Unit = {}

    private val providerHeader = HeaderItem(LocalizedStrings.localize("Weather provider"))
    private val stationHeader = HeaderItem(LocalizedStrings.localize("Weather station"))
    /**
     * The row for choosing no station; onItemClick gets it whenever no station is chosen.
     */
    private val emptyItem = EmptyItem(LocalizedStrings.localize("Or none: the provider's own data"))
    private var providers: List<ProviderItem> = emptyList()
    private var stations: List<StationItem> = emptyList()
    private var loadState = LoadState.IDLE
    private var providersCollapsed = false
    /**
     * Keeps a repeated setExtras from reloading and losing pending choices.
     */
    private var started = false
    /**
     * The number of the latest station load; replies to older loads are ignored.
     */
    private var request = 0

    private var locationId = CurrentWeatherSettings.HOME
    /**
     * The last saved choice, or null when none; isChanged compares against it.
     */
    private var saved: WeatherSelection? = null
    private var provider: ProviderItem? = null
    private var station: StationItem? = null
    /**
     * The station id the next finished load chooses; null chooses none.
     */
    private var stationIdToFind: String? = null

    fun title() = title
    fun setOnItemClick(callback: (ListItem) -> Unit) { onItemClick = callback }
    fun setOnViewState(callback: (ViewState) -> Unit) { onViewState = callback }
    fun setOnMessage(callback: (String) -> Unit) { onMessage = callback }
    fun setOnUrl(callback: (String) -> Unit) { onUrl = callback }
    fun setOnActivityRequest(callback: (ActivityRequest) -> Unit) { onActivityRequest = callback }
    fun setOnScrollRequested(callback: (ListItem) -> Unit) { onScrollRequested = callback }
    fun setOnExit(callback: () -> Unit) { onExit = callback }
    fun setOnErrorState(callback: (ViewState) -> Unit) { onErrorState = callback }
    fun setOnFinish(callback: () -> Unit) { onFinish = callback }
    fun setOnStationsUpdated(callback: () -> Unit) { onStationsUpdated = callback }

    fun providerHeader() = providerHeader
    /**
     * While folded, no provider rows are shown, though providers keeps its rows.
     */
    fun providerItems(): List<ProviderItem> = if (providersCollapsed) emptyList() else providers
    fun stationHeader() = stationHeader
    fun stationItems() = stations
    fun emptyItem(): ListItem = emptyItem
    fun loadState() = loadState

    /** Reads the location from the extras (the home location without them) and loads its stations. */
    fun setExtras(extras: ExtraValues?) {
        // Set before the guard, so a repeated call only refreshes the title.
        title.value = LocalizedStrings.localize("Current weather")
        if (started) return
        started = true
        locationId = extras?.getString("locationId") ?: CurrentWeatherSettings.HOME
        saved = CurrentWeatherSettings.get(locationId)
        providers = WeatherServer.getProviders().map { ProviderItem(it.id, it.name, it.premium) }
        // With nothing saved the id is null and no provider matches, so stations are requested for
        // a null provider id.
        provider = providers.find { it.id == saved?.providerId }
        stationIdToFind = saved?.stationId
        loadStations()
    }

    fun refresh() {
        stationIdToFind = station?.id
        loadStations()
    }

    private fun loadStations() {
        // Example: load 3 is overtaken by a retry numbered 4, so the reply to load 3 is dropped.
        val id = ++request
        loadState = LoadState.PROGRESS
        // Cleared before the request, so the view redraws an empty list while the state is
        // PROGRESS.
        stations = emptyList()
        station = null
        onStationsUpdated()
        WeatherServer.requestStations(provider?.id, object : WeatherServer.StationsCallback {
            override fun onStations(list: List<WeatherServer.Station>) {
                if (id != request) return
                stations = list.map { StationItem(it.id, it.name, it.distanceKm) }
                loadState = LoadState.FINISHED
                // An id that is not in the new list leaves no station chosen.
                station = stations.find { it.id == stationIdToFind }
                onStationsUpdated()
                // Marks the provider row, then the station row, or the empty row when there is no
                // station.
                provider?.let(onItemClick)
                onItemClick(station ?: emptyItem)
                // Scrolls only when a station was found.
                station?.let(onScrollRequested)
            }

            override fun onError(message: String) {
                if (id != request) return
                loadState = LoadState.ERROR
                onStationsUpdated()
                val dialog = ViewState.Dialog(message, LocalizedStrings.localize("Retry"))
                // Retry calls refresh, which starts a new numbered load.
                onErrorState(ViewState(dialog, onSuccess = { refresh() }))
            }
        })
    }

    /** A provider of the full version is not chosen on a free licence. Changing it drops the station, after asking. */
    fun selectProvider(item: ProviderItem) {
        // Clicking the provider already chosen does nothing, and a premium row needs an unlimited
        // licence.
        if (item == provider || item.premium && !YoModel.licenseManager.isUnlimited) return
        // With no station chosen, the provider changes at once; otherwise only the dialog's
        // onSuccess changes it.
        val chosen = station ?: return applyProvider(item)
        val text = LocalizedStrings.localize("The station") + " " + chosen.name + " " +
            LocalizedStrings.localize("belongs to the current provider. Change the provider?")
        val dialog = ViewState.Dialog(text, LocalizedStrings.localize("Yes"), LocalizedStrings.localize("No"))
        onViewState(ViewState(dialog, onSuccess = { applyProvider(item) }))
    }

    private fun applyProvider(item: ProviderItem) {
        provider = item
        // The new provider's stations are different ones, so the next load chooses none.
        stationIdToFind = null
        onItemClick(item)
        loadStations()
    }

    fun selectStation(item: StationItem) {
        station = item
        onItemClick(item)
    }

    /** Opens the stations map on the station; the station chosen there comes back as a result. */
    fun chooseStation(item: StationItem) {
        val extras = mapOf("locationId" to locationId, "providerId" to provider?.id, "stationId" to item.id)
        // Request code 11 is the one handleResult accepts.
        onActivityRequest(ActivityRequest(11, ExtraValues(extras)))
    }

    fun toggleStation(item: StationItem) {
        // Clicking the chosen station again unchooses it.
        if (station == item) dropStation() else selectStation(item)
    }

    private fun dropStation() {
        station = null
        onItemClick(emptyItem)
    }

    /** Asks before the chosen station is dropped; [onYesClick] drops it. */
    fun removeStation() {
        val chosen = station ?: return
        // Only asks; the station stays chosen until onYesClick.
        onMessage(LocalizedStrings.localize("Stop using the station") + " " + chosen.name + "?")
    }

    fun onYesClick() = dropStation()

    fun onNoClick() {}

    /** Folds or unfolds the provider list. */
    fun toggleHeader() {
        providersCollapsed = !providersCollapsed
        onStationsUpdated()
    }

    fun handleResult(result: ActivityResultData) {
        if (result.requestCode != 11) return
        // Returns when the result holds no station id.
        val stationId = ud.ActivityResultHandler.take(11)?.getString("stationId") ?: return
        // Only a station in the current list is chosen; other ids are ignored.
        stations.find { it.id == stationId }?.let(::selectStation)
    }

    /**
     * Compares ids, so choosing a station and then unchoosing it counts as no change, and null
     * against null counts as equal.
     */
    private fun isChanged() = provider?.id != saved?.providerId || station?.id != saved?.stationId

    /** With unsaved choices, asks what to do with them instead of leaving. */
    fun handleBack(): Boolean {
        if (!isChanged()) return false
        // Returning true tells the caller that the back press is handled.
        onExit()
        return true
    }

    fun save() {
        val selection = WeatherSelection(provider?.id, provider?.name, station?.id, station?.name)
        CurrentWeatherSettings.put(locationId, selection)
        // Updated so isChanged is false afterwards.
        saved = selection
        onFinish()
    }

    /**
     * Leaves without writing, so pending choices are lost.
     */
    fun discard() = onFinish()
}
