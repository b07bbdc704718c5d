/*
 * Supplies ClockWidgetController as the controller the base widget provider runs, built from the
 * context and widget params it is given.
 */
package app.widget;

import android.content.Context;

import yo.widget.WidgetController;
import yo.widget.WidgetParams;
import yo.widget.WidgetProvider;

/** The clock widget's provider. */
public class ClockWidgetProvider extends WidgetProvider {
    @Override
    protected WidgetController createController(Context context, WidgetParams params) {
        return new ClockWidgetController(context, params);
    }
}
