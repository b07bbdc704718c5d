package h7

import android.app.Activity
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Keeps a screen's content clear of the system bars. */
object EdgeToEdgeHelper {
    /** Pads [root] by the system bars at its sides and bottom; the top is the action bar's. */
    @JvmStatic
    fun setup(activity: Activity, root: View) = applyInsets(root)

    /**
     * The top of the system bars on the activity's window, or 0 when the window has no insets yet.
     */
    @JvmStatic
    fun getTopInset(activity: Activity): Int =
        ViewCompat.getRootWindowInsets(activity.window.decorView)
            ?.getInsets(WindowInsetsCompat.Type.systemBars())?.top ?: 0

    /** Pads [view] by the system bars at its sides and bottom, as the insets come. */
    @JvmStatic
    fun applyInsets(view: View) {
        // Read once, outside the listener, so each new set of insets adds to the view's own
        // padding instead of to the last inset padding.
        val left = view.paddingLeft
        val right = view.paddingRight
        val bottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The top padding is left as it is.
            v.setPadding(left + bars.left, v.paddingTop, right + bars.right, bottom + bars.bottom)
            insets
        }
    }

    @JvmStatic
    fun applyTo(view: View) = applyInsets(view)
}
