package yo.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/** The app's running widgets by widget id; the widget providers hand it what Android sends. */
public final class WidgetManager {
    private static WidgetManager instance;

    public interface Factory {
        WidgetController create(Context context, WidgetParams params);
    }

    private final Context context;
    private final SparseArray<WidgetController> controllers = new SparseArray<>();

    private WidgetManager(Context context) {
        this.context = context;
    }

    /** The manager of the running app; a new app (process) starts with no widgets running. */
    public static WidgetManager get(Context context) {
        Context app = context.getApplicationContext();
        // When the application context differs, the old manager's controllers are disposed before
        // it is replaced.
        if (instance == null || instance.context != app) {
            if (instance != null) instance.dispose(instance.ids());
            instance = new WidgetManager(app);
        }
        return instance;
    }

    /** Starts a controller for each new widget and reloads the others' weather. */
    public void update(int[] widgetIds, Factory factory) {
        for (int id : widgetIds) {
            WidgetController controller = controllers.get(id);
            // A known widget keeps its controller; only its weather is reloaded.
            if (controller != null) {
                controller.reload(null, "update");
                continue;
            }
            // The params read the preferences on each call, so settings saved before this are
            // seen.
            controller = factory.create(context, new WidgetParams(context, id));
            controllers.put(id, controller);
            controller.start();
        }
    }

    public void optionsChanged(int widgetId, Bundle options) {
        WidgetController controller = controllers.get(widgetId);
        if (controller != null) controller.onOptionsChanged(options);
    }

    /** Hands an intent naming a location to the widgets that show it. */
    public void intent(Intent intent) {
        String locationId = intent.getStringExtra("locationId");
        for (int i = 0; i < controllers.size(); i++) {
            WidgetController controller = controllers.valueAt(i);
            // Widgets showing another location get nothing, and so does an intent without
            // "locationId".
            if (controller.model.getLocation().getId().equals(locationId)) controller.onIntent(intent);
        }
    }

    public void dispose(int[] widgetIds) {
        for (int id : widgetIds) {
            WidgetController controller = controllers.get(id);
            // Ids the manager does not know are skipped.
            if (controller == null) continue;
            // The controller is removed before it is disposed, so the map never holds a disposed
            // controller.
            controllers.remove(id);
            controller.dispose();
        }
    }

    private int[] ids() {
        // The ids are copied out first, so dispose can remove entries from controllers while it
        // walks them.
        int[] ids = new int[controllers.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = controllers.keyAt(i);
        return ids;
    }
}
