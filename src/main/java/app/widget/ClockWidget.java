/*
 * Builds the RemoteViews for a small home-screen clock widget that nests a clock element and a
 * forecast element in their containers, over an optional tinted background. Callers set both child
 * elements and the transparent flag through the setters before buildRemoteViews runs. Each child
 * element builds its own RemoteViews, which are added to this one.
 */
package app.widget;

import android.widget.RemoteViews;

import app.widget.base.WidgetElement;

import app.widget.util.WidgetViews;

import yo.app.R;

public final class ClockWidget extends WidgetElement {

    private WidgetElement clockView;
    private WidgetElement forecastView;
    private boolean transparent;

    public ClockWidget() {
        super();
        layoutId = R.layout.clock_small_extended_widget_layout;
    }

    @Override
    public RemoteViews buildRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        // Both containers are cleared first, so applying these views never stacks new children on
        // top of ones left from an earlier build.
        remoteViews.removeAllViews(R.id.clock_container);
        remoteViews.removeAllViews(R.id.forecast_container);
        if (!transparent) {
            // Clears any background colour before the image resource, alpha and colour filter are
            // applied.
            remoteViews.setInt(R.id.widget_background, "setBackgroundColor", 0);
            remoteViews.setImageViewResource(R.id.widget_background, backgroundResId);
            // backgroundAlpha is a fraction scaled to 0 to 255 and truncated; for example, 0.5
            // becomes 127.
            WidgetViews.setImageAlpha(remoteViews, R.id.widget_background, (int) (backgroundAlpha * 255));
            // ORing with 0xff000000 forces a fully opaque filter colour, so 0x336699 becomes
            // 0xff336699.
            WidgetViews.setColorFilter(remoteViews, R.id.widget_background, 0xff000000 | backgroundColor);
        }

        WidgetElement clockElement = this.clockView;
        // When a child element is null, its container simply stays empty.
        if (clockElement != null) {
            RemoteViews clockRemoteViews = clockElement.buildRemoteViews();
            remoteViews.addView(R.id.clock_container, clockRemoteViews);
        }

        WidgetElement forecastElement = this.forecastView;
        if (forecastElement != null) {
            RemoteViews forecastRemoteViews = forecastElement.buildRemoteViews();
            remoteViews.addView(R.id.forecast_container, forecastRemoteViews);
        }

        return remoteViews;
    }

    public final void setClockView(WidgetElement clockElement) {
        this.clockView = clockElement;
    }

    public final void setForecastView(WidgetElement forecastElement) {
        this.forecastView = forecastElement;
    }

    public final void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

}
