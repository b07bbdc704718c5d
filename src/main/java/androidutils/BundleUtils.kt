package androidutils

import android.os.Bundle

object BundleUtils {
    /** The map as a bundle, or null when a value is of a type a bundle cannot hold. */
    fun fromMap(map: Map<String, Any?>): Bundle? {
        val bundle = Bundle()
        for ((key, value) in map) {
            when (value) {
                // Null is stored as a null string, keeping the key. Any other unlisted type, such
                // as a list, fails the whole map.
                null -> bundle.putString(key, null)
                is String -> bundle.putString(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Float -> bundle.putFloat(key, value)
                is Double -> bundle.putDouble(key, value)
                else -> return null
            }
        }
        return bundle
    }
}
