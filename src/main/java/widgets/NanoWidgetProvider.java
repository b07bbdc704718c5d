/*
 * Makes the shared widget provider build its widget controllers as NanoWidgetController instances.
 */
package widgets;

import android.content.Context;

import yo.widget.WidgetController;
import yo.widget.WidgetParams;
import yo.widget.WidgetProvider;

/** The Nano weather widget's provider. */
public class NanoWidgetProvider extends WidgetProvider {
    @Override
    protected WidgetController createController(Context context, WidgetParams params) {
        // Each call returns a new controller for the given context and params.
        return new NanoWidgetController(context, params);
    }
}
