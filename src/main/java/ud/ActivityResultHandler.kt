package ud

import a5.ExtraValues
import android.content.Intent
import l5.BundleConverter
import wi.ActivityResultData

/** Keeps the extras of each result by request code until a view-model takes them. */
object ActivityResultHandler {
    private val results = HashMap<Int, ExtraValues>()

    @JvmStatic
    fun handle(result: ActivityResultData, data: Intent?) {
        val extras = data?.extras ?: return
        results[result.requestCode] = ExtraValues(BundleConverter.fromBundle(extras))
    }

    @JvmStatic
    fun take(requestCode: Int): ExtraValues? = results.remove(requestCode)
}
