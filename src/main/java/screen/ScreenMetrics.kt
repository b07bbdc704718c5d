package screen

import android.content.Context

object ScreenMetrics {
    /** The size, in pixels, that the screen's parts are scaled from: 0.6 of its shorter side. */
    fun baseSize(context: Context): Float {
        val metrics = context.resources.displayMetrics
        // Example: a 1080 by 1920 screen gives 1080 * 0.6 = 648 pixels.
        return minOf(metrics.widthPixels, metrics.heightPixels) * 0.6f
    }
}
