/*
 * Creates a small extended clock widget through Robolectric's widget manager with a fixed weather
 * answer, then checks the views its provider built: a TextClock in the clock container, tomorrow's
 * temperature in the forecast container and a drawn background.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import location.LocationInfo;
import weather.WeatherRecord;
import weather.server.WeatherServer;
import yo.app.R;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {

    @Test
    public void clockWidgetBuildsTheClockAndForecastOnItsBackground() {
        Application app = RuntimeEnvironment.getApplication();
        long day = 86400000L;
        // Today is 4° and clear; the one forecast record, a day later, is 8° with snow, and that 8
        // is what the forecast line shows.
        WeatherServer.set("home", new WeatherServer.Answer(new LocationInfo("home", "Tallinn", "", 2f),
                new WeatherRecord(4f, WeatherRecord.SKY_CLEAR, 10 * day + 3600000L),
                Collections.singletonList(new WeatherRecord(8f, WeatherRecord.SKY_SNOW, 11 * day + 3600000L))));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.clock_small_extended_widget_layout);
        // The provider's update runs on the main looper; idling it here fills the views before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        View view = widgets.getViewFor(id);
        ViewGroup clock = view.findViewById(R.id.clock_container);
        assertTrue(clock.getChildAt(0) instanceof TextClock);
        ViewGroup forecast = view.findViewById(R.id.forecast_container);
        assertEquals("Tomorrow +8°", ((TextView) forecast.findViewById(R.id.temperature)).getText().toString());
        ImageView background = view.findViewById(R.id.widget_background);
        assertNotNull(background.getDrawable());
        // The background's image alpha is expected to be 0xc0 rather than left fully opaque.
        assertEquals(0xc0, background.getImageAlpha());
    }
}
