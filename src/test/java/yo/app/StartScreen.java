/*
 * Opens one app screen by name and saves a 720×1280 px PNG of its window. The switch maps the
 * -Dscreen value to an activity class. Only the current-weather case changes shared state, loading
 * the weather server's providers and stations before the activity is built. The activity is set
 * up, the main looper idles, and the decor view is measured, laid out and drawn to a bitmap that
 * is written to the PNG path. The activity is then torn down.
 */
package yo.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import weather.server.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens one screen (README): -Dscreen=settings, about, weather, current-weather or tv, writes a
 * PNG of it (-Dpng=FILE) and prints the app's log. For current-weather the weather server
 * stand-in is first given two providers and three stations, as a test gives them.
 * It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        String screen = System.getProperty("screen", "settings");
        String png = System.getProperty("png", "target/" + screen + ".png");
        Class<? extends Activity> type;
        // Any unknown screen name falls back to the settings screen.
        switch (screen) {
            case "about": type = yo.ui.settings.AboutActivity.class; break;
            case "weather": type = yo.ui.settings.LocationWeatherSettingsActivity.class; break;
            // Providers and stations are set before the activity is built, so its first load
            // already sees them.
            case "current-weather":
                WeatherServer.setProviders(Arrays.asList(new WeatherServer.Provider("metar", "METAR", false),
                        new WeatherServer.Provider("pro", "Pro", true)));
                WeatherServer.setStations("metar", Arrays.asList(new WeatherServer.Station("s1", "Airport", 3f),
                        new WeatherServer.Station("s2", "Harbour", 7f), new WeatherServer.Station("s3", "Hill", 12f)));
                type = yo.weather.ui.mp.CurrentWeatherSettingsActivity.class;
                break;
            case "tv": type = yo.tv.landscapes.TvLandscapeOrganizerActivity.class; break;
            default: type = yo.ui.settings.SettingsActivity.class;
        }
        // An empty intent, so the chosen screen starts with no extras.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent()).setup();
        // Lets work posted during setup finish before the screen is captured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = controller.get().getWindow().getDecorView();
        // A fixed portrait size in pixels, independent of the display's density.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(png).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
        // Takes the activity through the rest of its lifecycle once the PNG is written.
        controller.pause().stop().destroy();
    }
}
