/*
 * Builds the mini widget: one layout chosen by theme, drawn at the width or widths the launcher
 * reports. On newer Android with reported sizes it builds one view per size and lets the system
 * pick. Otherwise it uses the width for the current orientation. It also refreshes on app-state
 * changes through a listener kept for removal on dispose.
 */
package widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.SizeF;
import android.widget.RemoteViews;

import display.Dimens;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layouts.WidgetLayouts;

import sizing.WidgetSizes;

import state.AppState;

import yo.app.R;
import yo.widget.WidgetConfig;
import yo.widget.WidgetParams;

public class MiniWidgetController extends BaseWidgetController {
    private final AppState.SettingsChangeListener appStateListener;

    public MiniWidgetController(Context context, WidgetParams widgetParams) {
        super(context, widgetParams, "MiniWidgetController");
        // Registered only after super returns, so applyInitialState runs before this listener
        // exists.
        appStateListener = (homeChanged) -> onSettingsChanged(homeChanged);
        AppState.INSTANCE.addChangeListener(appStateListener);
    }

    private void onSettingsChanged(boolean homeChanged) {
        refresh();
    }

    @Override
    protected ViewIds getViewIds() {
        ViewIds viewIds = new ViewIds();
        viewIds.widgetBackground = R.id.widget_background;
        viewIds.locationName = R.id.location_name;
        viewIds.temperature = R.id.temperature;
        viewIds.weatherIcon = R.id.weather_icon;
        return viewIds;
    }

    @Override
    public RemoteViews createRemoteViews() {
        Bundle bundle = getWidgetOptions();
        WidgetSizes sizes = new WidgetSizes(bundle);
        List<SizeF> sizeList = sizes.getSizes();

        // Size mapping needs Android 12 (API level S) and at least one reported size; otherwise
        // the single-view path below is used.
        boolean useMapping = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && sizeList != null && !sizeList.isEmpty();
        if (useMapping) {
            Map map = new HashMap();
            for (SizeF size : sizeList) {
                // Reported sizes are in dp and are converted to pixels for text fitting.
                int width = Math.round(Dimens.dpToPx(context, size.getWidth()));
                RemoteViews remoteViews = buildRemoteViews(width, getLayoutId());
                if (getWidgetConfig().theme == WidgetConfig.Theme.THEME_DEVICE) {
                    // For the device theme each view is nested inside an empty layout's root.
                    RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.empty_layout);
                    emptyViews.addView(R.id.empty_layout_root, remoteViews);
                    remoteViews = emptyViews;
                }
                map.put(size, remoteViews);
            }
            return WidgetLayouts.fromSizeMap(map);
        }

        // The fallback path picks the width stored for the current orientation.
        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = Dimens.dpToPxInt(context, portrait ? sizes.portraitWidth : sizes.landscapeWidth);
        return buildRemoteViews(width, getLayoutId());
    }

    @Override
    protected void onDispose() {
        // Removes this class's listener, then lets the base remove its own.
        AppState.INSTANCE.removeChangeListener(appStateListener);
        super.onDispose();
    }

    /**
     * The device theme wins over bold; without a custom theme the plain layout is used.
     */
    protected int getLayoutId() {
        if (hasCustomTheme()) {
            if (getWidgetConfig().theme == WidgetConfig.Theme.THEME_DEVICE) {
                return R.layout.mini_widget_layout_device_theme;
            }
            return R.layout.mini_widget_layout_bold;
        }
        return R.layout.mini_widget_layout;
    }
}
