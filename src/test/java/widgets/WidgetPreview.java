/*
 * Renders one home-screen widget at a chosen size and theme and saves it as a PNG. It first gives
 * the weather server a fixed answer for the location "home", then registers a widget of the chosen
 * provider with Robolectric's AppWidgetManager shadow. The theme is stored in the widget
 * preferences under "<id>.theme", and the size is passed as widget options. The provider then gets
 * the options-changed intent, and its view is put on an activity window, measured, laid out and
 * drawn over a solid background. The theme and the options must be in place before the provider's
 * onReceive, since that call builds the view.
 */
package widgets;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.widget.ClockWidgetProvider;
import location.LocationInfo;
import weather.WeatherRecord;
import weather.server.WeatherServer;
import yo.app.R;
import yo.widget.WidgetParams;

/**
 * Puts a widget on a home screen (README): -Dwidget=mini|nano|clock, -Dwidth and -Dheight in dp,
 * -Dtheme=0 (light), 1 (dark) or 2 (device), then writes a PNG of it (-Dpng=FILE). The weather
 * server stand-in answers 12° and clouds in Tallinn, with 7° and rain tomorrow.
 * It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPreview {

    @Test
    public void preview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String widget = System.getProperty("widget", "mini");
        // Width defaults to 110 dp for nano and 200 dp otherwise, and height to 80 dp, so
        // -Dwidget=nano alone gives 110×80 dp.
        int width = Integer.parseInt(System.getProperty("width", widget.equals("nano") ? "110" : "200"));
        int height = Integer.parseInt(System.getProperty("height", "80"));
        String png = System.getProperty("png", "target/" + widget + ".png");
        long now = System.currentTimeMillis();
        // The forecast record is stamped 86400000 ms (24 h) after the current one.
        WeatherServer.set("home", new WeatherServer.Answer(new LocationInfo("home", "Tallinn", "Harju", 2f),
                new WeatherRecord(12f, WeatherRecord.SKY_CLOUDY, now),
                Collections.singletonList(new WeatherRecord(7f, WeatherRecord.SKY_RAIN, now + 86400000L))));

        // Any name other than clock or nano, typos included, falls back to the mini provider.
        Class<? extends AppWidgetProvider> provider = widget.equals("clock") ? ClockWidgetProvider.class
                : widget.equals("nano") ? NanoWidgetProvider.class : MiniWidgetProvider.class;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(provider, R.layout.empty_layout);
        // commit() writes synchronously, so the theme is stored before the provider reads it
        // below. A non-numeric -Dtheme throws NumberFormatException.
        WidgetParams.getPreferences(app).edit().putInt(id + ".theme", Integer.parseInt(System.getProperty("theme", "0"))).commit();
        Bundle options = new Bundle();
        // A single size in the list, so the only size the provider can find is the requested width
        // and height in dp.
        options.putParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES,
                new ArrayList<>(Collections.singletonList(new SizeF(width, height))));
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
        // The provider is called directly with the options-changed intent, carrying the widget id
        // and the same options bundle.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        // Runs any work the provider posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        float density = app.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, e.g. 200×80 dp at density 2.0 gives 400×160 px.
        int w = Math.round(width * density), h = Math.round(height * density);
        View view = widgets.getViewFor(id);
        // On a window, as on a home screen, so that the clock shows its time.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view, new ViewGroup.LayoutParams(w, h));
        // Runs callbacks posted when the view was attached, before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // EXACTLY specs force the pixel size, whatever the view would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled first so transparent parts of the widget show over an opaque colour in the PNG.
        canvas.drawColor(Color.rgb(0x3a, 0x6e, 0x4a));
        view.draw(canvas);
        File file = new File(png).getAbsoluteFile();
        // Creates the target directory if it is missing. The parent is non-null because the path
        // is absolute.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Widget written to " + file);
    }
}
