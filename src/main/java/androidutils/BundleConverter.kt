/*
 * Copies a Bundle's keys and values into a read-only map.
 */
package androidutils

import android.os.Bundle

object BundleConverter {
    @Suppress("DEPRECATION")
    fun toMap(bundle: Bundle): Map<String, Any?> = bundle.keySet().associateWith { bundle.get(it) }
}
