/*
 * Builds the nano widget. It works like the mini widget, but the layout also depends on height:
 * tall enough widgets get a "58" variant. With size mapping, each reported size gets its own
 * layout and views. Otherwise the width and height stored for the current orientation are used. An
 * app-state listener refreshes it and is removed on dispose before the base cleanup.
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

public class NanoWidgetController extends BaseWidgetController {
    private final AppState.SettingsChangeListener appStateListener;

    public NanoWidgetController(Context context, WidgetParams widgetParams) {
        super(context, widgetParams, "NanoWidgetController");
        // Added after the base constructor, so the initial-state hook runs without it.
        this.appStateListener = (homeChanged) -> onSettingsChanged(homeChanged);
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

        boolean useMapping = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && sizeList != null && !sizeList.isEmpty();
        if (useMapping) {
            Map map = new HashMap();
            for (SizeF size : sizeList) {
                int width = Math.round(Dimens.dpToPx(context, size.getWidth()));
                // Height stays in dp, rounded, and only picks the layout; width is converted to
                // pixels for text fitting.
                int layoutId = getLayoutId(Math.round(size.getHeight()));
                RemoteViews remoteViews = buildRemoteViews(width, layoutId);
                // For the device theme the views are wrapped in the empty layout's root, as in the
                // mini widget.
                if (getWidgetConfig().theme == WidgetConfig.Theme.THEME_DEVICE) {
                    RemoteViews emptyViews = new RemoteViews(context.getPackageName(), R.layout.empty_layout);
                    emptyViews.addView(R.id.empty_layout_root, remoteViews);
                    remoteViews = emptyViews;
                }
                map.put(size, remoteViews);
            }
            return WidgetLayouts.fromSizeMap(map);
        }

        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        int width = Dimens.dpToPxInt(context, portrait ? sizes.portraitWidth : sizes.landscapeWidth);
        // Like the mapped path, this height stays unconverted and goes straight to getLayoutId.
        int height = portrait ? sizes.portraitHeight : sizes.landscapeHeight;
        return buildRemoteViews(width, getLayoutId(height));
    }

    @Override
    protected void onDispose() {
        AppState.INSTANCE.removeChangeListener(appStateListener);
        super.onDispose();
    }

    protected int getLayoutId(int height) {
        // Heights of 68 or more choose the taller variants; for example, 70 picks a 58 layout and
        // 60 keeps the base one.
        boolean use58Layout = height >= 68;

        int layoutId = R.layout.nano_widget_layout;
        // This class's getViewIds always returns a new object, so the tall check alone decides
        // here.
        if (getViewIds() != null) {
            if (use58Layout) {
                layoutId = R.layout.nano_widget_layout_58;
            }
        }

        // A custom theme replaces the plain choice. Bold or device-theme layouts come first, then
        // their tall versions. For example, height 80 with bold and a non-device theme ends at
        // nano_widget_layout_58_bold.
        if (hasCustomTheme()) {
            layoutId = R.layout.nano_widget_layout_bold;
            if (getWidgetConfig().theme == WidgetConfig.Theme.THEME_DEVICE) {
                layoutId = R.layout.nano_widget_layout_device_theme;
            }
            if (getViewIds() != null) {
                if (use58Layout) {
                    layoutId = R.layout.nano_widget_layout_58_bold;
                    if (getWidgetConfig().theme == WidgetConfig.Theme.THEME_DEVICE) {
                        layoutId = R.layout.nano_widget_layout_58_device_theme;
                    }
                }
            }
        }
        return layoutId;
    }
}
