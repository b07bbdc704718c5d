package yo.widget;

import android.content.Context;
import android.content.SharedPreferences;

import yo.lib.mp.model.LocationManager;

/**
 * A widget's id and its settings, kept in the "widgets" preferences under "<id>.<name>": the
 * location ("#home" follows the app's home location), theme, bold, fitMode and background (its
 * opacity, 0 to 255).
 */
public final class WidgetParams {
    public static final String HOME = LocationManager.HOME_ID;

    public final int widgetId;
    private final SharedPreferences prefs;

    public WidgetParams(Context context, int widgetId) {
        this.widgetId = widgetId;
        prefs = getPreferences(context);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
    }

    public String getLocationId() {
        // Keys are "<widget id>.<name>", e.g. "42.locationId". A widget with no saved location
        // follows home.
        return prefs.getString(widgetId + ".locationId", HOME);
    }

    public WidgetConfig getConfig() {
        // The defaults are the light theme and plain text.
        return new WidgetConfig(prefs.getInt(widgetId + ".theme", WidgetConfig.Theme.THEME_LIGHT),
                prefs.getBoolean(widgetId + ".bold", false));
    }

    public int getFitMode() {
        return prefs.getInt(widgetId + ".fitMode", 0);
    }

    public int getBackground() {
        // 0xc0 is 192 of 255, about 75% opacity.
        return prefs.getInt(widgetId + ".background", 0xc0);
    }
}
