/*
 * Runs a settings screen where the user picks a weather provider and a station from a single
 * RecyclerView list. On creation it routes the view model's callbacks to UI actions: dialogs,
 * URLs, scrolling, highlighting, opening the stations map and finishing. It also sets up an
 * adapter whose click handlers turn adapter positions back into provider or station items.
 * refreshList rebuilds the whole flat list from the view model's load state, and it runs again
 * whenever the view model reports that stations were updated. Activity results go to a shared
 * handler and then to the view model, and onStart redraws the rows when the unlimited-license flag
 * changes.
 */
package yo.weather.ui.mp

import a5.ExtraValues
import a5.Initializer
import aj.ActionDialogs
import aj.LayoutIds
import aj.ProviderItemAdapter
import aj.ViewIds
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ej.CurrentWeatherViewModel
import ej.ErrorItem
import ej.HeaderItem
import ej.ItemType
import ej.ListItem
import ej.StationItem
import h7.EdgeToEdgeHelper
import androidutils.BundleConverter
import androidutils.BundleUtils
import pi.BaseActivity
import s4.LocalizedStrings
import ti.UrlOpener
import ud.ActivityResultHandler
import w4.Logger
import wi.ActivityRequest
import wi.ActivityResultData
import wi.LoadState
import wi.ViewState
import yo.lib.mp.model.YoModel
import yo.weather.ui.mp.map.StationsMapActivity

class CurrentWeatherSettingsActivity : BaseActivity(YoModel.buildAsyncAccess()) {
    private lateinit var viewModel: CurrentWeatherViewModel
    /**
     * License flag captured at creation and updated in onStart, so the list is only redrawn when
     * the flag actually changes.
     */
    private var wasUnlimited = false
    /**
     * Kept in a field so the same lambda instance can be passed to removeListener in
     * doDestroyActivity; a fresh lambda there would not match the registered one.
     */
    private val titleObserver: (String) -> Unit = { text ->
        setTitleText(text)
    }

    override fun doCreateActivity(savedInstanceState: Bundle?) {
        setContentView(LayoutIds.currentWeatherSettings)
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { view -> onNavigationClick(view) }
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        wasUnlimited = YoModel.licenseManager.isUnlimited
        viewModel = ViewModelProvider(this)[CurrentWeatherViewModel::class.java]
        viewModel.title().addListener(titleObserver)
        viewModel.setOnItemClick { item -> highlightItem(item) }
        viewModel.setOnViewState { state -> onViewStateChanged(state) }
        viewModel.setOnMessage { message -> showMessage(message) }
        viewModel.setOnUrl { url -> openUrl(url) }
        viewModel.setOnActivityRequest { request -> onActivityRequest(request) }
        viewModel.setOnScrollRequested { item -> onScrollRequested(item) }
        viewModel.setOnExit { onExitRequested() }
        viewModel.setOnErrorState { state -> handleErrorState(state) }
        viewModel.setOnFinish { closeActivity() }

        // The adapter must be attached to the recycler before refreshList runs, because
        // getProviderAdapter reads it back from the RecyclerView and casts it.
        val recycler = getRecyclerView()
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycler.layoutManager = layoutManager
        val adapter = ProviderItemAdapter()
        // Provider and station click handlers receive raw adapter positions, which the select
        // methods below map onto the view model's lists.
        adapter.onProviderClick = { pos -> selectProviderItem(adapter, pos) }
        adapter.onStationClick = { pos -> selectStationItem(adapter, pos) }
        adapter.onItemClick = { item -> onItemClick(item) }
        adapter.onRefreshClick = { onRefreshRequested() }
        adapter.onRemoveClick = { pos -> onStationRemoved(pos) }
        adapter.onHeaderClick = { header -> onHeaderClick(header) }
        recycler.adapter = adapter

        val args = intent.extras
        // With no intent extras, null is passed on rather than an empty ExtraValues.
        val extras = if (args != null) ExtraValues(BundleConverter.toMap(args)) else null
        viewModel.setExtras(extras)
        viewModel.setOnStationsUpdated { onStationsUpdated() }
        refreshList()
        EdgeToEdgeHelper.applyTo(findViewById(android.R.id.content))
    }

    override fun doDestroyActivity() {
        viewModel.title().removeListener(titleObserver)

        // Only the backing list is cleared; the adapter is not notified, since the screen is being
        // destroyed.
        val adapter = getProviderAdapter()
        val list = adapter.items()
        list.clear()
    }

    private fun closeActivity() {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results are dropped entirely, so neither the shared handler, the view model nor
        // super sees them.
        if (resultCode != RESULT_OK) {
            return
        }
        val result = ActivityResultData(requestCode, resultCode)
        ActivityResultHandler.handle(result, data)
        viewModel.handleResult(result)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The view model may consume the back press, for example to leave an inner state; only
        // when it returns false does the activity close.
        if (viewModel.handleBack()) {
            return
        }
        super.onBackPressed()
    }

    private fun onNavigationClick(view: View) {
        // Toolbar up navigation behaves exactly like the system back button.
        onBackPressed()
    }

    /**
     * Maps an adapter position onto either a provider or a station, using the header rows as
     * anchors; checkNotNull throws if the view model has no header item.
     */
    private fun selectProviderItem(adapter: ProviderItemAdapter, viewPosition: Int) {
        val providerHeader = checkNotNull(viewModel.providerHeader())
        val providerHeaderPosition = adapter.indexOf(providerHeader)

        // item is either provider or station
        val i = viewPosition - (providerHeaderPosition + 1)
        // Example: provider header at 0 and three providers at 1..3; viewPosition 2 gives i = 1,
        // which selects the second provider, while viewPosition 5 gives i = 4 and falls through to
        // the station lookup.
        if (i < viewModel.providerItems().size) {
            viewModel.selectProvider(viewModel.providerItems()[i])
            return
        }

        val stationHeader = checkNotNull(viewModel.stationHeader())
        val stationHeaderPosition = adapter.indexOf(stationHeader)
        // Station rows follow the station header. If the position still falls outside the station
        // list, the click is dropped without any action.
        // Without the header (on error) the station rows follow the provider rows.
        val stationPosition = if (stationHeaderPosition == -1) i - viewModel.providerItems().size else viewPosition - (stationHeaderPosition + 1)
        if (stationPosition < viewModel.stationItems().size) {
            viewModel.selectStation(viewModel.stationItems()[stationPosition])
        }
    }

    /**
     * Used for station rows that follow the station header, as in the normal loaded layout; in the
     * error layout there is no station header, so the click is logged and ignored.
     */
    private fun selectStationItem(adapter: ProviderItemAdapter, globalPosition: Int) {
        val stationHeader = checkNotNull(viewModel.stationHeader())
        val stationHeaderPosition = adapter.indexOf(stationHeader)
        if (stationHeaderPosition == -1) {
            Logger.error(IllegalStateException("onItemClick(), stationHeaderPosition is -1"))
            return
        }

        // Example: station header at adapter index 4 and globalPosition 6 give stationPosition 1,
        // the second station.
        val stationPosition = globalPosition - (stationHeaderPosition + 1)
        // assert
        if (stationPosition < 0) {
            throw IllegalStateException("Unexpected stationPosition = $stationPosition")
        }
        // assert
        if (stationPosition > viewModel.stationItems().size - 1) {
            // The sizes and positions are logged before throwing, so the crash report shows how
            // the list and the click disagreed.
            Logger.add("stationItems.size", viewModel.stationItems().size)
            Logger.add("stationHeaderPosition", stationHeaderPosition)
            Logger.add("globalPosition", globalPosition)
            throw IllegalStateException("position > stationItems.size - 1")
        }
        val item = viewModel.stationItems()[stationPosition]
        viewModel.chooseStation(item)
    }

    private fun onItemClick(item: ListItem) {
        // Rows other than stations are ignored by the generic item click.
        if (item is StationItem) {
            viewModel.toggleStation(item)
        }
    }

    private fun onRefreshRequested() {
        viewModel.refresh()
    }

    private fun onStationRemoved(position: Int) {
        viewModel.removeStation()
    }

    private fun onHeaderClick(it: HeaderItem) {
        viewModel.toggleHeader()
    }

    private fun onViewStateChanged(state: ViewState) {
        showViewState(state)
    }

    private fun showMessage(message: String) {
        showDialog(message)
    }

    private fun openUrl(url: String) {
        UrlOpener.open(this, Uri.parse(url))
    }

    private fun onActivityRequest(request: ActivityRequest) {
        openStationsMap(request)
    }

    private fun onScrollRequested(item: ListItem) {
        scrollToItem(item)
    }

    private fun onExitRequested() {
        ActionDialogs.showExitDialog(this)
    }

    private fun handleErrorState(state: ViewState) {
        val dialog = state.dialog
        // The single callback given to the error dialog runs the state's onSuccess handler, if one
        // is set.
        ActionDialogs.showErrorDialog(this, dialog) {
            invokeCallback(state)
        }
    }

    private fun invokeCallback(state: ViewState) {
        val callback = state.onSuccess
        callback?.invoke()
    }

    private fun getProviderAdapter() = getRecyclerView().adapter as ProviderItemAdapter

    private fun getRecyclerView() = findViewById<RecyclerView>(ViewIds.recyclerView)

    private fun openStationsMap(request: ActivityRequest) {
        // Only request code 11 launches the map; other codes are ignored. The result comes back
        // through onActivityResult with the same code.
        if (request.requestCode != 11) {
            return
        }
        val intent = Intent(this, StationsMapActivity::class.java)
        // If the request carries no extras, nothing is launched.
        val extras = request.extras?.toMap()?.let { BundleUtils.fromMap(it) } ?: return
        intent.putExtras(extras)
        startActivityForResult(intent, request.requestCode)
    }

    private fun setTitleText(text: String) {
        setTitle(text)
    }

    private fun scrollToItem(item: ListItem) {
        val adapter = getProviderAdapter()
        val position = adapter.indexOf(item)
        // Items not currently in the adapter are ignored; offset 0 puts the item's top at the top
        // of the list.
        if (position < 0) {
            return
        }
        val recycler = getRecyclerView()
        val layoutManager = recycler.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(position, 0)
    }

    private fun showViewState(state: ViewState) {
        // Each dialog outcome maps to the matching optional callback on the ViewState; a null
        // callback makes that outcome a no-op.
        ActionDialogs.showDialog(this, state.dialog,
            onSuccess = { ->
            invokeSuccessCallback(state)
        },
        onError = { ->
            invokeErrorCallback(state)
        },
        onCancel = { ->
            invokeCancelCallback(state)
        })
    }

    private fun invokeSuccessCallback(state: ViewState) {
        state.onSuccess?.invoke()
    }

    private fun invokeErrorCallback(state: ViewState) {
        state.onError?.invoke()
    }

    private fun invokeCancelCallback(state: ViewState) {
        state.onCancel?.invoke()
    }

    private fun showDialog(text: String) {
        // Yes/No confirmation whose buttons report back to the view model through onYesClick and
        // onNoClick; the labels are looked up through LocalizedStrings.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(text)
        val yesText = LocalizedStrings.localize("Yes")
        builder.setPositiveButton(yesText) { dialogInterface: DialogInterface, i: Int ->
            onPositiveClick(
                dialogInterface,
                i
            )
        }
        val noText = LocalizedStrings.localize("No")
        builder.setNegativeButton(noText){ dialogInterface: DialogInterface, i: Int ->
            onNegativeClick(
                dialogInterface,
                i
            )
        }
        val dialog = builder.create()
        dialog.show()
    }

    private fun onPositiveClick(dialogInterface: DialogInterface, i: Int) {
        viewModel.onYesClick()
    }

    private fun onNegativeClick(dialogInterface: DialogInterface, i: Int) {
        viewModel.onNoClick()
    }

    /**
     * Rebuilds the full list from scratch: provider header and provider rows first, then a tail
     * that depends on the load state, followed by a full notifyDataSetChanged.
     */
    private fun refreshList() {
        Initializer.initialize()
        val loadState = viewModel.loadState()
        val adapter = getProviderAdapter()
        val list = adapter.items()
        list.clear()
        list.add(viewModel.providerHeader())
        list.addAll(viewModel.providerItems())

        val stationItems = viewModel.stationItems()
        if (loadState == LoadState.PROGRESS) {
            // While loading, only a loading row follows the providers and no station rows are
            // shown.
            list.add(ListItem(ItemType.TYPE_LOADING))
        } else if (loadState == LoadState.ERROR) {
            // On error, station rows are listed without a station header, which is why
            // selectProviderItem falls back to counting from the provider rows when the header is
            // missing.
            list.addAll(stationItems)
            list.add(viewModel.emptyItem())
            val text = LocalizedStrings.localize("Error")
            // The error row is given the localized Retry label and the localized Error text.
            list.add(ErrorItem(LocalizedStrings.localize("Retry"), text))
        } else {
            // With no stations, neither the station header nor any station rows appear, only the
            // empty item.
            if (viewModel.stationItems().isEmpty()) {
                list.add(viewModel.emptyItem())
            } else {
                list.add(viewModel.stationHeader())
                list.addAll(stationItems)
                list.add(viewModel.emptyItem())
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun highlightItem(item: ListItem) {
        val adapter = getProviderAdapter()
        adapter.highlight(item)
    }

    private fun onStationsUpdated() {
        refreshList()
    }

    override fun onStart() {
        super.onStart()
        // Skips the check when creation has not completed, since the recycler and adapter would
        // not be set up yet.
        if (!isCreated()) {
            return
        }

        val licenseManager = YoModel.licenseManager
        // When the unlimited flag changed while the screen was in the background, every row is
        // rebound so it reflects the new license state.
        if (wasUnlimited != licenseManager.isUnlimited) {
            wasUnlimited = licenseManager.isUnlimited
            val adapter = getProviderAdapter()
            adapter.notifyDataSetChanged()
        }
    }
}
