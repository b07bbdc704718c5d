/*
 * Multiplies by the display's density; the int form rounds to the nearest pixel.
 */
package display;

import android.content.Context;

/** Density-independent pixels to pixels. */
public final class Dimens {
    private Dimens() {
    }

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxInt(Context context, float dp) {
        // Example: 10 dp at density 1.5 gives 15 px.
        return Math.round(dpToPx(context, dp));
    }
}
