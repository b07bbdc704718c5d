/*
 * Draws a home-screen widget showing the location name, temperature and weather icon. It redraws
 * whenever the weather model, app options, widget options or a location intent changes. onStart
 * refreshes first, then subscribes to weather and option changes, and onDispose unsubscribes the
 * same listener objects. updateWidget asks subclasses for createRemoteViews, which use
 * buildRemoteViews with their own view ids and layout. A null result at any stage skips the
 * update.
 */
package widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import location.LocationInfo;
import location.LocationInfoCache;

import logging.AppLog;

import render.WidgetRenderer;

import rs.core.event.Event;
import rs.core.event.EventListener;

import state.AppState;

import textfit.TextFitter;

import app.widget.util.WidgetViews;

import weather.WeatherFormat;
import weather.WeatherRecord;

import yo.widget.WidgetConfig;
import yo.widget.WidgetController;
import yo.widget.WidgetParams;

public abstract class BaseWidgetController extends WidgetController {
    /**
     * Kept in fields so that removeListener in onDispose receives the same objects that were
     * added.
     */
    private EventListener weatherListener = (e) -> onWeatherEvent((Event) e);
    private EventListener settingsListener = (e) -> onSettingsEvent((Event) e);

    public BaseWidgetController(Context context, WidgetParams widgetParams, String widgetName) {
        super(context, widgetParams, widgetName);

        // This runs inside the superclass constructor chain, so field initializers in subclasses
        // have not yet run when applyInitialState is called.
        Bundle initialState = getWidgetOptions();
        applyInitialState(initialState);
    }

    /**
     * Hook called from the constructor with the widget options Bundle
     */
    protected void applyInitialState(Bundle initialState) {
    }

    @Override
    protected void onDispose() {
        model.getWeather().onChange.removeListener(weatherListener);
        AppState.INSTANCE.getOptions().onChange.removeListener(settingsListener);
    }

    @Override
    protected void onStart() {
        // Refreshing before subscribing draws current data at once, without waiting for a change
        // event.
        refresh();
        model.getWeather().onChange.addListener(weatherListener);
        AppState.INSTANCE.getOptions().onChange.addListener(settingsListener);
    }

    private void onWeatherEvent(Event e) {
        refresh();
    }

    private void onSettingsEvent(Event e) {
        refresh();
    }

    @Override
    public void onOptionsChanged(Bundle options) {
        super.onOptionsChanged(options);
        refresh();
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        if (model == null) return;
        // Intents that arrive before start or without a model are ignored.
        if (!isStarted()) return;
        // An intent that carries no bundle names no location.
        Bundle b = intent.getExtras();
        String mainLocationId = b != null ? b.getString("locationId") : null;
        // Only an intent carrying a locationId string triggers a reload.
        if (mainLocationId == null) return;
        reload(null, null);
    }

    /**
     * Supplies the view ids used when building the views
     */
    protected abstract ViewIds getViewIds();

    @Override
    protected void updateWidget() {
        if (AppState.INSTANCE.getOptions() == null) return;
        RemoteViews remoteViews = createRemoteViews();
        // A null from createRemoteViews, for example when location info is missing, leaves the
        // widget as it was.
        if (remoteViews == null) return;
        AppWidgetManager.getInstance(context).updateAppWidget(getWidgetId(), remoteViews);
    }

    protected RemoteViews buildRemoteViews(int widthPx, int layoutId) {
        String locationId = model.getLocation().getId();
        LocationInfo info = LocationInfoCache.get(locationId);
        // Missing cached info for the location aborts the build with null, which updateWidget then
        // skips.
        if (info == null) {
            AppLog.info(getLogTag(), "info is null, locationId=" + locationId + ", skipped");
            return null;
        }
        WeatherRecord weather = model.getWeather().current;
        if (AppLog.debugEnabled) {
            AppLog.debug(getLogTag(), "location name=" + info.getName());
        }

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        ViewIds viewIds = getViewIds();

        WidgetConfig config = getWidgetConfig();
        // The device theme keeps the layout's own background, so a custom one is drawn only for
        // other themes.
        if (config.theme != WidgetConfig.Theme.THEME_DEVICE) {
            WidgetRenderer.applyBackground(remoteViews, viewIds.widgetBackground, getWidgetConfig(), model.getBackground());
        }

        remoteViews.setTextViewText(viewIds.locationName, info.getDisplayName());
        applyTextStyle(remoteViews, viewIds.locationName);

        String temperature = WeatherFormat.formatTemperature(weather, false, false);

        remoteViews.setTextViewText(viewIds.temperature, temperature);
        // With fitMode 1 the temperature text size is computed to fit widthPx; otherwise the
        // layout's size stays.
        if (model.getSettings().fitMode == 1) {
            TextFitter fitter = new TextFitter();
            fitter.text = temperature;
            fitter.width = widthPx;
            fitter.calculate();
            WidgetViews.setTextSize(remoteViews, viewIds.temperature, fitter.getTextSize());
        }

        applyTextStyle(remoteViews, viewIds.temperature);

        String iconId = config.getIconSet(context);
        WidgetRenderer.applyWeatherIcon(remoteViews, viewIds.weatherIcon, iconId, model.getWeather());
        PendingIntent openAppIntent = createClickIntent();
        // Tapping the background area fires the click intent.
        remoteViews.setOnClickPendingIntent(viewIds.widgetBackground, openAppIntent);

        return remoteViews;
    }

    /**
     * Whether the widget is in a custom theme mode (e.g., bold or device theme).
     * Subclasses can use this to choose an appropriate layout.
     */
    protected boolean hasCustomTheme() {
        // Counts as custom when bold is set or the theme is the device theme; the layout pickers
        // choose on this.
        WidgetConfig config = getWidgetConfig();
        if (config.bold) return true;
        if (config.theme == WidgetConfig.Theme.THEME_DEVICE) return true;
        return false;
    }

    /**
     * Maps the logical parts to layout view ids; subclasses fill it in from getViewIds.
     */
    protected class ViewIds {
        public int widgetBackground;
        public int locationName;
        public int temperature;
        public int weatherIcon;
    }
}
