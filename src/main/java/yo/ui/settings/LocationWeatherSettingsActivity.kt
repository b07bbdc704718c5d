/*
 * Shows a location weather settings list driven by LocationWeatherSettingsViewModel. The view
 * model's title and items are observed, and every item-list change rebuilds the list adapter. Item
 * clicks go back to the view model by position. The view model asks for screens through
 * ActivityRequest codes 1 and 2, and the view model is refreshed when a launched screen returns a
 * result. The view model is disposed on destroy.
 */
package yo.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import ej.LocationWeatherSettingsViewModel
import ej.SettingsItem
import h7.EdgeToEdgeHelper
import pi.BaseActivity
import pi.LayoutIds
import pi.ViewIds
import rs.lib.mp.ui.ListItem
import ti.SummaryFormatter
import vi.SettingsIntents
import wi.ActivityRequest
import yd.ListItemAdapter
import yo.lib.mp.model.YoModel

class LocationWeatherSettingsActivity : BaseActivity(YoModel.buildAsyncAccess()) {

    private lateinit var viewModel: LocationWeatherSettingsViewModel

    override fun doCreateActivity(savedInstanceState: Bundle?) {
        setContentView(LayoutIds.locationWeatherSettings)

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(::onNavigationClick)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The default provider scopes the view model to this activity.
        viewModel = ViewModelProvider(this).get(LocationWeatherSettingsViewModel::class.java)
        viewModel.getTitle().observe(::applyTitle)
        viewModel.getItems().observe(::onListChanged)

        viewModel.setActivityRequestListener(::onNavigationEvent)
        viewModel.start()

        EdgeToEdgeHelper.applyInsets(findViewById(android.R.id.content))
    }

    override fun doDestroyActivity() {
        viewModel.dispose()
        super.doDestroyActivity()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When isRequestCodeActual() is false the method returns early, skipping both the refresh
        // and the call to super.
        if (!isRequestCodeActual()) return
        viewModel.refresh()
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The list view is looked up again on every access rather than cached.
     */
    private val listView: ListView
        get() = findViewById<View>(ViewIds.list) as ListView

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    private fun applyTitle(title: String) {
        setTitle(title)
    }

    private fun onListChanged(list: List<SettingsItem>) {
        updateAdapter(list)
    }

    private fun onNavigationEvent(request: ActivityRequest) {
        launchForResult(request)
    }

    private fun launchForResult(request: ActivityRequest) {
        // Code 1 maps to the primary intent and code 2 to the secondary intent. Any other code
        // throws. The same code is passed as the request code, so it comes back in
        // onActivityResult.
        val intent = when (request.code) {
            1 -> SettingsIntents.createPrimaryIntent(request.data)
            2 -> SettingsIntents.createSecondaryIntent(request.data)
            else -> throw IllegalArgumentException("Unexpected code " + request.code)
        }
        startActivityForResult(intent, request.code)
    }

    private fun updateAdapter(list: List<SettingsItem>) {
        val listItems = list.map { settingsItem ->
            val item = ListItem(settingsItem.id.toString(), settingsItem.title.toString())
            item.setSummary(
                if(settingsItem.id == 0) {
                    if (viewModel.getSelection() != null) {
                        SummaryFormatter.format(checkNotNull(viewModel.getSelection()))
                    } else {
                        settingsItem.summary
                    }
                } else {
                    settingsItem.summary
                }
            )
            item
        }

        // A new adapter is built for each list change, and the click listener is set again each
        // time.
        adapter = ListItemAdapter(this, kh.LayoutIds.listItem, listItems)
        listView.setAdapter(adapter)
        listView.onItemClickListener = onItemClickListener
    }

    private fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        viewModel.onItemClick(position)
    }

    private lateinit var adapter: ListItemAdapter
    /**
     * This field initializer runs at construction, before doCreateActivity, so the listener exists
     * when updateAdapter first runs.
     */
    private val onItemClickListener = AdapterView.OnItemClickListener(::onItemClick)
}
