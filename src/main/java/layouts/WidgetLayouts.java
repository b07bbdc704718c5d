package layouts;

import android.util.SizeF;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.Map;

/** Remote views that the launcher picks from by the widget's size (API 31). */
public final class WidgetLayouts {
    /**
     * No instances; only the static method is used.
     */
    private WidgetLayouts() {
    }

    /** Sizes whose views could not be built are left out; null when none could. */
    public static RemoteViews fromSizeMap(Map<SizeF, RemoteViews> map) {
        Map<SizeF, RemoteViews> built = new HashMap<>();
        for (Map.Entry<SizeF, RemoteViews> entry : map.entrySet()) {
            if (entry.getValue() != null) built.put(entry.getKey(), entry.getValue());
        }
        // The size-mapped RemoteViews does not take an empty map, so null stands for "nothing
        // built".
        return built.isEmpty() ? null : new RemoteViews(built);
    }
}
