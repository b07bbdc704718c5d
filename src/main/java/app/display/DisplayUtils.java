package app.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public abstract class DisplayUtils {

    /**
     * Returns the "real" display size in pixels.
     */
    public static int[] getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getRealSize(p);
        return new int[] {p.x, p.y};
    }

    /**
     * Returns the smallest width of the display in dp.
     */
    public static int getSmallestWidthDp(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The shorter side keeps the value unchanged under rotation.
        float minDeviceSize = Math.min(metrics.widthPixels, metrics.heightPixels);
        float density = metrics.density;
        float sw = minDeviceSize / density;
        // Truncates, so 599.9 dp counts as 599 and is not a tablet.
        return (int) sw;
    }

    /**
     * Returns true if the smallest width of the display is at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return getSmallestWidthDp(context) >= 600;
    }

}
