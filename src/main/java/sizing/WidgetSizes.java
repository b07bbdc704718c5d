package sizing;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.util.SizeF;

import java.util.List;

/**
 * A widget's sizes in dp from its options: the launcher's list of sizes (API 31), and the
 * portrait (min width, max height) and landscape (max width, min height) sizes.
 */
public final class WidgetSizes {
    public final int portraitWidth;
    public final int portraitHeight;
    public final int landscapeWidth;
    public final int landscapeHeight;
    private final List<SizeF> sizes;

    public WidgetSizes(Bundle options) {
        // The pairings follow the platform: portrait is min width by max height, and landscape is
        // max width by min height.
        portraitWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // A missing option reads as 0.
        portraitHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        landscapeWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        landscapeHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        // Null when the key is absent, as it is before API 31.
        sizes = options.getParcelableArrayList(AppWidgetManager.OPTION_APPWIDGET_SIZES);
    }

    /** Null before API 31 or when the launcher gave none. */
    public List<SizeF> getSizes() {
        return sizes;
    }
}
