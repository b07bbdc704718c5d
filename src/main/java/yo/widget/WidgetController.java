package yo.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import logging.AppLog;
import state.AppState;
import weather.LocationWeather;
import yo.app.MainActivity;

/**
 * Runs one home-screen widget: the widget manager creates it for a widget id, starts it, hands it
 * the options and intents Android sends, and disposes it when the widget is removed.
 */
public abstract class WidgetController {
    protected final Context context;
    protected final WidgetModel model;
    private final WidgetParams params;
    private final String name;
    private boolean started;
    /**
     * One listener instance, so start adds the same object that dispose removes.
     */
    private final AppState.SettingsChangeListener appStateListener = (homeChanged) -> onAppStateChanged();

    public WidgetController(Context context, WidgetParams params, String name) {
        this.context = context;
        this.params = params;
        this.name = name;
        model = new WidgetModel(params);
    }

    /** Draws the widget and asks for its location's weather. */
    public final void start() {
        // Set before onStart, so a refresh made from onStart already draws.
        started = true;
        AppState.INSTANCE.addChangeListener(appStateListener);
        onStart();
        reload(null, "start");
    }

    public final void dispose() {
        // Disposing twice, or disposing a controller never started, does nothing.
        if (!started) return;
        started = false;
        AppState.INSTANCE.removeChangeListener(appStateListener);
        onDispose();
    }

    /** A widget that shows the home location follows it when it moves. */
    private void onAppStateChanged() {
        // Only a change of the bound location matters; other settings changes are ignored here.
        if (!model.isLocationChanged()) return;
        // onDispose comes before the rebind, so the subclass lets go of the old location before
        // onStart takes up the new one.
        onDispose();
        model.bindLocation();
        onStart();
        reload(null, "home location");
    }

    public boolean isStarted() {
        return started;
    }

    public int getWidgetId() {
        return params.widgetId;
    }

    public String getLogTag() {
        // For example "Clock#42".
        return name + "#" + params.widgetId;
    }

    public WidgetConfig getWidgetConfig() {
        return params.getConfig();
    }

    public Bundle getWidgetOptions() {
        return AppWidgetManager.getInstance(context).getAppWidgetOptions(params.widgetId);
    }

    /** Redraws the widget while it runs. */
    public void refresh() {
        // Before start and after dispose nothing is drawn.
        if (started) updateWidget();
    }

    /** Loads the weather of the given location, or of the widget's own when null, from the server. */
    protected void reload(String locationId, String reason) {
        // The load is keyed by location, so widgets that show the same location share one
        // LocationWeather.
        String id = locationId != null ? locationId : model.getLocation().getId();
        AppLog.info(getLogTag(), "reload " + id + ", reason=" + reason);
        LocationWeather.get(id).load();
    }

    /** Opens the app. */
    protected PendingIntent createClickIntent() {
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The widget id is the request code, so each widget keeps its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces its extras.
        return PendingIntent.getActivity(context, params.widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The theme's text colour; the device theme keeps the launcher's. */
    protected void applyTextStyle(RemoteViews remoteViews, int viewId) {
        WidgetConfig config = getWidgetConfig();
        // The device theme keeps the launcher's text colour, so no colour is set for it.
        if (config.theme != WidgetConfig.Theme.THEME_DEVICE) {
            remoteViews.setTextColor(viewId, config.getTextColor());
        }
    }

    public void onOptionsChanged(Bundle options) {
    }

    public void onIntent(Intent intent) {
    }

    protected abstract void onStart();

    protected abstract void onDispose();

    protected abstract void updateWidget();

    public abstract RemoteViews createRemoteViews();
}
