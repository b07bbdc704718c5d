package render;

import android.view.View;
import android.widget.RemoteViews;

import weather.LocationWeather;
import weather.WeatherRecord;
import yo.app.R;
import yo.widget.WidgetConfig;

/** Draws a widget's background and weather icon into its remote views. */
public final class WidgetRenderer {
    private WidgetRenderer() {
    }

    /** The theme's background colour at the given opacity (0 to 255). */
    public static void applyBackground(RemoteViews remoteViews, int viewId, WidgetConfig config, int alpha) {
        // Keeps the theme's RGB and puts alpha in the top byte. For example, alpha 128 on 0x336699
        // gives 0x80336699. Alpha must be 0 to 255.
        int color = (alpha << 24) | (config.getBackgroundColor() & 0xffffff);
        remoteViews.setInt(viewId, "setBackgroundColor", color);
    }

    public static void applyWeatherIcon(RemoteViews remoteViews, int viewId, String iconSet, LocationWeather weather) {
        // A null current record hides the icon.
        applyIcon(remoteViews, viewId, iconSet, weather.current);
    }

    /** The sky's icon, white in the "white" set; hidden while the weather is unknown. */
    public static void applyIcon(RemoteViews remoteViews, int viewId, String iconSet, WeatherRecord record) {
        if (record == null) {
            // INVISIBLE keeps the icon's room in the layout, where GONE would give it up.
            remoteViews.setViewVisibility(viewId, View.INVISIBLE);
            return;
        }
        // Any other sky, a null sky included, shows the clear icon.
        int icon = R.drawable.weather_clear;
        if (WeatherRecord.SKY_CLOUDY.equals(record.sky)) icon = R.drawable.weather_cloudy;
        if (WeatherRecord.SKY_RAIN.equals(record.sky)) icon = R.drawable.weather_rain;
        if (WeatherRecord.SKY_SNOW.equals(record.sky)) icon = R.drawable.weather_snow;
        remoteViews.setViewVisibility(viewId, View.VISIBLE);
        remoteViews.setImageViewResource(viewId, icon);
        // A filter of 0 is transparent, which leaves the icon's own colours.
        remoteViews.setInt(viewId, "setColorFilter", "white".equals(iconSet) ? 0xffffffff : 0);
    }
}
