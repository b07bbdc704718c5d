/*
 * Checks the nano widget's size-dependent layout, and how mini and nano widgets refresh. serve
 * seeds a clear-sky answer for a location id, and resize stores a new size and hands it to the
 * provider. iconWidthDp and text read the widget's current view. One test grows a nano widget and
 * measures its icon. The other reads both widgets after weather loads, a temperature unit change,
 * a new home location and a location-changed intent.
 */
package widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.SizeF;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import location.LocationInfo;
import state.AppState;
import weather.LocationWeather;
import weather.WeatherRecord;
import weather.server.WeatherServer;
import yo.app.R;
import yo.widget.WidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class NanoWidgetTest {
    /**
     * JUnit builds a new test instance for each test, so each test uses the application
     * Robolectric set up for it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static void serve(String id, String name, float temperature) {
        // The location has an empty region, zero for its last argument and an empty list; the
        // tests read only its name and temperature.
        WeatherServer.set(id, new WeatherServer.Answer(new LocationInfo(id, name, "", 0f),
                new WeatherRecord(temperature, WeatherRecord.SKY_CLEAR, 0), Collections.emptyList()));
    }

    private void resize(int id, float width, float height) {
        Bundle options = new Bundle();
        options.putParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES, new ArrayList<>(Collections.singletonList(new SizeF(width, height))));
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // Stores the size, then delivers the options-changed broadcast straight to the provider so
        // it redraws for that size.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
    }

    private int iconWidthDp(int id) {
        View icon = widgets.getViewFor(id).findViewById(R.id.weather_icon);
        // The width in pixels is divided by the density and rounded to whole dp; at density 2, a
        // 104 px width gives 52.
        return Math.round(icon.getLayoutParams().width / app.getResources().getDisplayMetrics().density);
    }

    private String text(int id, int viewId) {
        return ((TextView) widgets.getViewFor(id).findViewById(viewId)).getText().toString();
    }

    @Test
    public void nanoWidgetUsesThe58LayoutsWhenTallEnough() {
        serve("home", "Tallinn", 3f);
        int id = widgets.createWidget(NanoWidgetProvider.class, R.layout.nano_widget_layout);
        shadowOf(Looper.getMainLooper()).idle();
        resize(id, 110, 40);
        // At 110×40 dp the icon must be 24 dp wide; at 110×80 it grows to 52 dp.
        assertEquals(24, iconWidthDp(id));
        resize(id, 110, 80);
        assertEquals(52, iconWidthDp(id));
        assertEquals("3°", text(id, R.id.temperature));
    }

    @Test
    public void miniAndNanoRefreshOnWeatherOptionsAppStateAndLocationIntents() {
        serve("home", "Tallinn", 5f);
        serve("riga", "Riga", 10f);
        int mini = widgets.createWidget(MiniWidgetProvider.class, R.layout.mini_widget_layout);
        int nano = widgets.createWidget(NanoWidgetProvider.class, R.layout.nano_widget_layout);
        // Loading another location's weather must leave both widgets, which show home, at 5°.
        LocationWeather.get("riga").load();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {mini, nano}) assertEquals("5°", text(id, R.id.temperature));

        serve("home", "Tallinn", 7f);
        LocationWeather.get("home").load();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {mini, nano}) assertEquals("7°", text(id, R.id.temperature));

        // The switch to f must redraw with no idling: 7 °C is 44.6 °F, shown as 45°.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("temperature_unit", "f").commit();
        for (int id : new int[] {mini, nano}) assertEquals("45°", text(id, R.id.temperature));

        // Changing the home location must also redraw both widgets without idling.
        AppState.INSTANCE.setHomeLocationId("riga");
        for (int id : new int[] {mini, nano}) assertEquals("Riga", text(id, R.id.location_name));

        serve("riga", "Riga", 0f);
        // The intent goes only to the mini provider, yet both widgets must show the new 0 °C as
        // 32°.
        widgets.getAppWidgetProviderFor(mini).onReceive(app,
                new Intent(WidgetProvider.ACTION_LOCATION_CHANGED).putExtra("locationId", "riga"));
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[] {mini, nano}) assertEquals("32°", text(id, R.id.temperature));
    }

    @After
    public void resetHome() {
        // The home id is kept on the shared AppState object, so it is set back to "home" for the
        // next test.
        AppState.INSTANCE.setHomeLocationId("home");
    }
}
