/*
 * Checks the settings screens. The About page loads into a WebView, and its JavaScript bridge,
 * "javaApi", is called by method name through reflection. The unit list preference shows no
 * summary. The location weather list opens the right screens with request codes 1 and 2 and
 * refreshes its summary on a result. Start and stop are passed to the activity's listener. Debug
 * mode and the weather selection are global, so tests that change them set their state first or
 * restore it afterwards.
 */
package yo.ui.settings

import android.content.Intent
import android.provider.Settings
import android.webkit.WebView
import android.widget.ListView
import androidx.preference.PreferenceFragmentCompat
import ej.CurrentWeatherSettings
import ej.WeatherSelection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.ui.ListItem
import yo.app.R
import yo.lib.mp.model.options.DebugOptions
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    /**
     * Sets up a fresh About activity and returns it with its WebView.
     */
    private fun startAbout(): Pair<AboutActivity, WebView> {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        return activity to activity.findViewById(R.id.web_view)
    }

    /**
     * Invokes a no-argument public method by name on the registered bridge object. A wrong name
     * throws NoSuchMethodException.
     */
    private fun bridgeCall(webView: WebView, method: String): Any? {
        val bridge = shadowOf(webView).getJavascriptInterface("javaApi")
        return bridge.javaClass.getMethod(method).invoke(bridge)
    }

    @Test
    fun aboutShowsItsPage() {
        val (activity, webView) = startAbout()
        // The last loadDataWithBaseURL call on the shadow holds both the base URL and the HTML
        // text.
        val page = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("file:///android_asset/about/about.html", page.baseUrl)
        assertTrue(page.data.contains("javaApi.getBuildVersion()"))
        assertEquals("About", activity.title)
        assertTrue(webView.settings.javaScriptEnabled)
    }

    @Test
    fun aboutBridgeAnswersTheBuildVersionAndTexts() {
        val (_, webView) = startAbout()
        assertEquals("Version 1.0", bridgeCall(webView, "getBuildVersion"))
        assertEquals("Made in Russia", bridgeCall(webView, "getMadeInRussia"))
        assertEquals("Discuss on 4PDA", bridgeCall(webView, "getForPdaString"))
    }

    @Test
    fun aboutEnableDebugTogglesDebugModeAndCloses() {
        val (activity, webView) = startAbout()
        // Saved so the global flag can be put back at the end.
        val before = DebugOptions.isDebugMode
        bridgeCall(webView, "enableDebug")
        // The toggle and the finish take effect only after the looper idles.
        shadowOf(activity.mainLooper).idle()
        assertNotEquals(before, DebugOptions.isDebugMode)
        assertTrue(activity.isFinishing)
        DebugOptions.isDebugMode = before
    }

    @Test
    fun listPreferenceShowsNoSummary() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments[0] as PreferenceFragmentCompat
        val preference = fragment.findPreference<CustomListPreference>("temperature_unit")!!
        // Even with the entry set to "Fahrenheit", the summary stays null.
        preference.value = "f"
        assertEquals("Fahrenheit", preference.entry)
        assertNull(preference.summary)
    }

    @Test
    fun locationWeatherSettingsOpensWhatTheViewModelSaysAndRefreshesOnTheResult() {
        // Loads the stored selections before the activity reads them.
        CurrentWeatherSettings.load()
        val activity = Robolectric.buildActivity(LocationWeatherSettingsActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list)
        fun summary() = (list.adapter.getItem(0) as ListItem).summary
        // Two rows: the weather source at 0 and the system location settings at 1.
        assertEquals(2, list.adapter.count)
        assertEquals("Default", summary())

        list.performItemClick(null, 1, 1)
        val location = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, location.intent.action)
        assertEquals(2, location.requestCode)

        list.performItemClick(null, 0, 0)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CurrentWeatherSettingsActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1, started.requestCode)
        assertEquals(CurrentWeatherSettings.HOME, started.intent.getStringExtra("locationId"))

        // Stores a selection, then delivers RESULT_OK for request 1. The list re-reads the
        // selection, and the summary becomes "provider name, station name".
        CurrentWeatherSettings.put(CurrentWeatherSettings.HOME, WeatherSelection("metar", "METAR", "s1", "Airport"))
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, Intent())
        assertEquals("METAR, Airport", summary())
    }

    @Test
    fun activityStartAndStopAreRelayed() {
        // create() only, so the listener can be subscribed before the first start.
        val controller = Robolectric.buildActivity(LocationWeatherSettingsActivity::class.java).create()
        val listener = controller.get().callbackListener
        val events = ArrayList<String>()
        listener.eventDispatcher.onStart.add { events.add("start") }
        listener.eventDispatcher.onStop.add { events.add("stop") }
        // Resume and pause add no events, only start and stop.
        controller.start().resume().pause().stop()
        assertEquals(listOf("start", "stop"), events)

        controller.start()
        // Deactivating after start adds no "stop", and reactivating adds another "start".
        listener.setActive(false)
        listener.setActive(true)
        assertEquals(listOf("start", "stop", "start", "start"), events)
    }
}
