package unlock

import android.app.Activity
import android.app.AlertDialog
import i18n.Localizer

/**
 * Stand-in for the store's purchase screens, which belong to the outside purchase service: it
 * sells nothing. It says so in a dialog and remembers what was asked for.
 */
object UnlockScreens {
    /** The last screen asked for: "simple", or "full:<source>:<feature>". */
    var lastRequest: String? = null
        private set

    fun openSimpleUnlock(activity: Activity) {
        open(activity, "simple")
    }

    fun openUnlock(activity: Activity, source: Int, feature: Int) {
        open(activity, "full:$source:$feature")
    }

    private fun open(activity: Activity, request: String) {
        lastRequest = request
        AlertDialog.Builder(activity)
            .setMessage(Localizer.translate("Purchases are not available in this build"))
            .setPositiveButton(Localizer.translate("OK"), null)
            .show()
    }
}
