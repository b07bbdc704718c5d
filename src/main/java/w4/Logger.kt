package w4

import android.util.Log

/** Error reports: values added with [add] go with the next error. */
object Logger {
    private const val TAG = "yo"
    private val values = LinkedHashMap<String, Any?>()

    @JvmStatic
    fun add(key: String, value: Any?) {
        values[key] = value
    }

    @JvmStatic
    fun error(t: Throwable) {
        val context = if (values.isEmpty()) "" else " $values"
        values.clear()
        Log.e(TAG, t.toString() + context, t)
    }
}
