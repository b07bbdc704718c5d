/*
 * Checks the current weather settings list. It shows a provider section and a station section,
 * each under a header, with an empty row that stands for no station. setUp loads the saved
 * selections and gives the weather server three providers, one needing the full version, plus two
 * stations for "metar", with no error. rows() turns the adapter items into marked text, and row()
 * forces a layout so view holders exist for clicking. Flows that open a dialog click its button
 * through answer(), which then idles the main looper.
 */
package yo.weather.ui.mp

import aj.ProviderItemAdapter
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ej.CurrentWeatherSettings
import ej.EmptyItem
import ej.ErrorItem
import ej.HeaderItem
import ej.ListItem
import ej.ProviderItem
import ej.StationItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import weather.server.WeatherServer
import yo.app.R
import yo.weather.ui.mp.map.StationsMapActivity

@RunWith(RobolectricTestRunner::class)
class CurrentWeatherSettingsActivityTest {

    /**
     * Runs before each test, so every test starts from the same server answers and freshly loaded
     * selections.
     */
    @Before
    fun setUp() {
        CurrentWeatherSettings.load()
        WeatherServer.setError(null)
        WeatherServer.setProviders(listOf(
            WeatherServer.Provider("metar", "METAR", false),
            WeatherServer.Provider("owm", "OpenWeather", false),
            WeatherServer.Provider("pro", "Pro", true)))
        WeatherServer.setStations("metar", listOf(
            WeatherServer.Station("s1", "Airport", 3f), WeatherServer.Station("s2", "Harbour", 7f)))
    }

    private fun start() = Robolectric.buildActivity(CurrentWeatherSettingsActivity::class.java).setup().get()

    private fun recycler(activity: Activity): RecyclerView = activity.findViewById(R.id.recycler_view)

    private fun adapter(activity: Activity) = recycler(activity).adapter as ProviderItemAdapter

    /** The rows as text: headers with #, the error with !, the empty item as -, loading as ..., the chosen ones with *. */
    private fun rows(activity: Activity): List<String> = adapter(activity).items().map { item: ListItem ->
        val text = when (item) {
            is HeaderItem -> "#" + item.title
            is ProviderItem -> item.name
            is StationItem -> item.name
            is ErrorItem -> "!" + item.text
            is EmptyItem -> "-"
            else -> "..."
        }
        // Prefixed with * when the adapter highlights the item as chosen.
        if (adapter(activity).isHighlighted(item)) "*$text" else text
    }

    private fun row(activity: Activity, position: Int): ProviderItemAdapter.Holder {
        val recycler = recycler(activity)
        // A 1080×4000 px layout, tall enough for every row here to be bound, so
        // findViewHolderForAdapterPosition does not return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 4000)
        return recycler.findViewHolderForAdapterPosition(position) as ProviderItemAdapter.Holder
    }

    private fun answer(button: Int) {
        // Clicks the button on the most recently shown dialog, then runs what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun listsProvidersAndStations() {
        val activity = start()
        // Positions: 0 header, 1–3 providers, 4 header, 5–6 stations, 7 empty row, which is
        // highlighted because no station is chosen.
        assertEquals(listOf("#Weather provider", "METAR", "OpenWeather", "Pro", "#Weather station", "Airport", "Harbour", "*-"),
            rows(activity))
        assertEquals("Current weather", activity.title)
        // Row 3 is the provider that needs the full version, and its text says so.
        assertTrue(row(activity, 3).text.text.contains("full version"))
    }

    @Test
    fun selectsAProviderAfterAskingAndAStationOnTheMap() {
        val activity = start()
        // Clicking station row 5 opens the map with request code 11 and that row's station "s1". A
        // result of "s2" makes Harbour (row 6) the chosen one.
        row(activity, 5).itemView.performClick()
        val map = shadowOf(activity).nextStartedActivityForResult
        assertEquals(StationsMapActivity::class.java.name, map.intent.component!!.className)
        assertEquals(11, map.requestCode)
        assertEquals("s1", map.intent.getStringExtra("stationId"))
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, Intent().putExtra("stationId", "s2"))
        assertEquals("*Harbour", rows(activity)[6])

        // Clicking the full-version provider changes nothing.
        row(activity, 3).itemView.performClick()
        assertEquals("*Harbour", rows(activity)[6])
        row(activity, 2).itemView.performClick()
        // After confirming OpenWeather, the station section is gone and the empty row is
        // highlighted again.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("#Weather provider", "METAR", "*OpenWeather", "Pro", "*-"), rows(activity))
    }

    @Test
    fun togglesRemovesAndFoldsTheLists() {
        val activity = start()
        // The action on row 5 chooses Airport and becomes "Remove". Pressing it again asks first,
        // and confirming clears the station.
        row(activity, 5).action.performClick()
        assertEquals("*Airport", rows(activity)[5])
        assertEquals("Remove", row(activity, 5).action.text)
        row(activity, 5).action.performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Airport", "*-"), rows(activity).subList(5, 8).filter { it != "Harbour" })

        // Clicking the provider header folds its section.
        row(activity, 0).itemView.performClick()
        assertEquals(listOf("#Weather provider", "#Weather station", "Airport", "Harbour", "*-"), rows(activity))
    }

    @Test
    fun showsLoadingErrorWithRetryAndEmptyStates() {
        // With a server error, the station section ends with the empty row and an error row, and a
        // dialog is shown.
        WeatherServer.setError("No connection")
        val activity = start()
        assertEquals(listOf("-", "!Error"), rows(activity).takeLast(2))
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        WeatherServer.setError(null)
        WeatherServer.setStations("metar", emptyList())
        // The action on row 5 asks again. Until the looper idles the last row shows loading, then
        // with no stations the station section disappears.
        row(activity, 5).action.performClick()
        assertEquals("...", rows(activity).last())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("#Weather provider", "METAR", "OpenWeather", "Pro", "*-"), rows(activity))
    }

    @Test
    fun asksBeforeLeavingWithChangesAndSavesThem() {
        val activity = start()
        // With nothing changed, back finishes at once.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val second = start()
        // Choosing Harbour is a change, so back asks first. Confirming saves "s2" for HOME and
        // finishes.
        row(second, 6).action.performClick()
        second.onBackPressed()
        assertFalse(second.isFinishing)
        answer(AlertDialog.BUTTON_POSITIVE)
        assertTrue(second.isFinishing)
        assertEquals("s2", CurrentWeatherSettings.get(CurrentWeatherSettings.HOME)!!.stationId)
    }
}
