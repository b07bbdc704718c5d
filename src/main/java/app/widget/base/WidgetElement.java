package app.widget.base;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * One part of a composite widget: builds the remote views of its layout. The background fields
 * are for elements that draw one (an image resource, its opacity 0 to 1 and its tint).
 */
public class WidgetElement {
    public Context context;
    public int layoutId;
    public int backgroundResId;
    /**
     * Fully opaque unless an element sets it.
     */
    public float backgroundAlpha = 1f;
    public int backgroundColor;

    public RemoteViews buildRemoteViews() {
        // context and layoutId must be set before this runs.
        return new RemoteViews(context.getPackageName(), layoutId);
    }
}
