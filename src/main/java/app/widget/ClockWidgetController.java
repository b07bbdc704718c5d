/*
 * Builds the clock widget's remote views from the widget's model and config and pushes them to the
 * launcher. onStart draws once and then redraws on every weather change. The listener is kept in a
 * field so that onDispose removes the same instance it added. createRemoteViews combines a plain
 * clock layout and a ForecastElement holding tomorrow's weather, icon set and text color inside a
 * ClockWidget over a tinted background. updateWidget hands the result to AppWidgetManager under
 * this widget's id.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import app.widget.base.WidgetElement;
import location.LocationInfo;
import location.LocationInfoCache;
import rs.core.event.Event;
import rs.core.event.EventListener;
import yo.app.R;
import yo.widget.WidgetConfig;
import yo.widget.WidgetController;
import yo.widget.WidgetParams;

/** Runs the clock widget: the clock beside tomorrow's forecast, on the theme's background. */
public final class ClockWidgetController extends WidgetController {
    private final EventListener<Event> weatherListener = (e) -> refresh();

    public ClockWidgetController(Context context, WidgetParams params) {
        super(context, params, "ClockWidgetController");
    }

    @Override
    protected void onStart() {
        refresh();
        model.getWeather().onChange.addListener(weatherListener);
    }

    @Override
    protected void onDispose() {
        model.getWeather().onChange.removeListener(weatherListener);
    }

    @Override
    protected void updateWidget() {
        AppWidgetManager.getInstance(context).updateAppWidget(getWidgetId(), createRemoteViews());
    }

    @Override
    public RemoteViews createRemoteViews() {
        WidgetConfig config = getWidgetConfig();
        WidgetElement clockView = new WidgetElement();
        clockView.context = context;
        clockView.layoutId = R.layout.clock_view;

        ForecastElement forecastView = new ForecastElement();
        forecastView.context = context;
        LocationInfo info = LocationInfoCache.get(model.getLocation().getId());
        // When no location info is cached, tomorrow is worked out at a time zone offset of 0.
        forecastView.tomorrow = model.getWeather().getTomorrow(info == null ? 0f : info.getTimeZoneOffset());
        forecastView.iconSet = config.getIconSet(context);
        forecastView.textColor = config.getTextColor();

        ClockWidget clock = new ClockWidget();
        clock.context = context;
        clock.backgroundResId = R.drawable.clock_widget_background;
        // The model's background is an opacity from 0 to 255, scaled here to 0 to 1: 255 gives 1
        // and 128 gives about 0.5. A value of 0 also marks the widget transparent.
        clock.backgroundAlpha = model.getBackground() / 255f;
        clock.backgroundColor = config.getBackgroundColor();
        clock.setTransparent(model.getBackground() == 0);
        clock.setClockView(clockView);
        clock.setForecastView(forecastView);
        RemoteViews remoteViews = clock.buildRemoteViews();
        // The click intent is set after the views are built, on the view with id
        // widget_background.
        remoteViews.setOnClickPendingIntent(R.id.widget_background, createClickIntent());
        return remoteViews;
    }
}
