/*
 * Shows tomorrow's forecast inside the clock widget. The base element inflates
 * clock_forecast_view. The temperature view then gets the localized word for tomorrow, followed by
 * the formatted temperature in textColor, and WidgetRenderer sets the weather icon from iconSet.
 */
package app.widget;

import android.widget.RemoteViews;

import app.widget.base.WidgetElement;
import s4.LocalizedStrings;
import render.WidgetRenderer;
import weather.WeatherFormat;
import weather.WeatherRecord;
import yo.app.R;

/** The clock widget's forecast: tomorrow's temperature and sky. */
public final class ForecastElement extends WidgetElement {
    public WeatherRecord tomorrow;
    public String iconSet = "color";
    public int textColor;

    public ForecastElement() {
        // The layout is fixed here, so a caller sets only context and the forecast fields before
        // building.
        layoutId = R.layout.clock_forecast_view;
    }

    @Override
    public RemoteViews buildRemoteViews() {
        RemoteViews remoteViews = super.buildRemoteViews();
        String text = LocalizedStrings.get("Tomorrow") + " " + WeatherFormat.formatTemperature(tomorrow, true, false);
        remoteViews.setTextViewText(R.id.temperature, text);
        remoteViews.setTextColor(R.id.temperature, textColor);
        WidgetRenderer.applyIcon(remoteViews, R.id.weather_icon, iconSet, tomorrow);
        return remoteViews;
    }
}
