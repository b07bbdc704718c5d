package b5

import android.util.Log
import util.Debug

object AppLog {
    /** Logs [format] filled with [args] under [tag] while the app's debug logging is on. */
    @JvmStatic
    fun debug(tag: String, format: String, vararg args: Any?) {
        // The check skips the formatting work whenever debug logging is off.
        if (Debug.enabled) Log.d(tag, String.format(format, *args))
    }
}
