/*
 * Hands a URI to any activity that can view it.
 */
package ti

import android.app.Activity
import android.content.Intent
import android.net.Uri

object UrlOpener {
    @JvmStatic
    fun open(activity: Activity, uri: Uri) = activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
}
