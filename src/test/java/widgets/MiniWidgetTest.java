/*
 * Checks the mini widget under Robolectric from creation to click. A weather answer is seeded for
 * the location id "home", and the widget is created through the shadow AppWidgetManager. The view
 * it shows is then checked for location name, rounded temperature, text colour, icon, fitted text
 * size and the click that opens MainActivity. Per-widget settings are written to WidgetParams
 * preferences under keys built from the widget id, and the widget redraws once an options-changed
 * broadcast reaches its provider.
 */
package widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.util.SizeF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import location.LocationInfo;
import weather.WeatherRecord;
import weather.server.WeatherServer;
import yo.app.MainActivity;
import yo.app.R;
import yo.widget.WidgetParams;

@RunWith(RobolectricTestRunner.class)
public class MiniWidgetTest {

    @Test
    public void miniWidgetShowsItsLocationWeatherInItsThemeFitsAndOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The temperature 4.6 must show as "5°", rounded to the nearest degree.
        WeatherServer.set("home", new WeatherServer.Answer(new LocationInfo("home", "Tallinn", "Harju", 2f),
                new WeatherRecord(4.6f, WeatherRecord.SKY_RAIN, 0), Collections.emptyList()));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MiniWidgetProvider.class, R.layout.mini_widget_layout);
        // Idling the main looper lets the provider's first update finish before its view is read.
        shadowOf(Looper.getMainLooper()).idle();

        View view = widgets.getViewFor(id);
        TextView name = view.findViewById(R.id.location_name);
        TextView temperature = view.findViewById(R.id.temperature);
        assertEquals("Tallinn", name.getText().toString());
        assertEquals("5°", temperature.getText().toString());
        assertEquals(0xff202020, name.getCurrentTextColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.weather_icon).getVisibility());
        assertTrue(((ImageView) view.findViewById(R.id.weather_icon)).getDrawable() != null);

        // Dark theme and fitted text, drawn when the launcher reports the widget's size.
        WidgetParams.getPreferences(app).edit().putInt(id + ".theme", 1).putInt(id + ".fitMode", 1).commit();
        Bundle options = new Bundle();
        // Sizes are passed in dp as a list; a single 120×60 entry is given.
        options.putParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES, new ArrayList<>(Collections.singletonList(new SizeF(120, 60))));
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // The options-changed broadcast is delivered by calling the provider's onReceive directly
        // with the widget id and the same options.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        view = widgets.getViewFor(id);
        temperature = view.findViewById(R.id.temperature);
        assertEquals(0xffffffff, temperature.getCurrentTextColor());
        Paint paint = new Paint();
        paint.setTextSize(temperature.getTextSize());
        // Fitted text must span the widget's width, 120 dp times the density in pixels, within 1
        // px; at density 2 that is 240 px.
        float width = 120 * app.getResources().getDisplayMetrics().density;
        assertEquals(width, paint.measureText("5°"), 1f);

        view.findViewById(R.id.widget_background).performClick();
        // Robolectric records started activities, so the click is checked through the component of
        // the next one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
