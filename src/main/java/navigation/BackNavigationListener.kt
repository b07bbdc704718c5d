package navigation

import android.app.Activity
import android.view.View

/** The toolbar's up arrow: goes back as the back key does. */
class BackNavigationListener(private val activity: Activity) : View.OnClickListener {
    /**
     * onBackPressed is deprecated, and the warning is suppressed here.
     */
    @Suppress("DEPRECATION")
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
