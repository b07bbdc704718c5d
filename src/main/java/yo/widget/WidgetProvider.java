package yo.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * A widget's provider, as the manifest names it: hands Android's widget broadcasts to the
 * widget manager, and intents that name a location ("locationId") to the widgets showing it.
 */
public abstract class WidgetProvider extends AppWidgetProvider {
    /** Sent when the app has new weather for the location named by "locationId". */
    public static final String ACTION_LOCATION_CHANGED = "yo.app.action.LOCATION_CHANGED";

    protected abstract WidgetController createController(Context context, WidgetParams params);

    @Override
    public void onReceive(Context context, Intent intent) {
        // super comes first, so the standard widget broadcasts still reach onUpdate, onDeleted and
        // the others.
        super.onReceive(context, intent);
        if (ACTION_LOCATION_CHANGED.equals(intent.getAction())) {
            WidgetManager.get(context).intent(intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each provider makes its own kind of controller for widget ids that are new.
        WidgetManager.get(context).update(appWidgetIds, this::createController);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        // Options for a widget without a controller are dropped.
        WidgetManager.get(context).optionsChanged(appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removed widgets' controllers are stopped; unknown ids are skipped.
        WidgetManager.get(context).dispose(appWidgetIds);
    }
}
