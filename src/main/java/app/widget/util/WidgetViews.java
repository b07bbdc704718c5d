/*
 * Wraps RemoteViews calls that reach a view method by its name; RemoteViews runs that method on
 * the real view when the views are applied.
 */
package app.widget.util;

import android.util.TypedValue;
import android.widget.RemoteViews;

/** Remote-view setters that RemoteViews has no named method for. */
public final class WidgetViews {
    private WidgetViews() {
    }

    /** Text size in pixels. */
    public static void setTextSize(RemoteViews remoteViews, int viewId, float size) {
        // COMPLEX_UNIT_PX keeps the size from being scaled as sp or dp.
        remoteViews.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_PX, size);
    }

    public static void setImageAlpha(RemoteViews remoteViews, int viewId, int alpha) {
        // ImageView's setImageAlpha takes values from 0 (clear) to 255 (opaque).
        remoteViews.setInt(viewId, "setImageAlpha", alpha);
    }

    public static void setColorFilter(RemoteViews remoteViews, int viewId, int color) {
        remoteViews.setInt(viewId, "setColorFilter", color);
    }
}
