package time

import android.os.SystemClock

/** The app's clock. */
object Clock {
    /** Milliseconds since the device started. */
    fun now(): Long = SystemClock.uptimeMillis()
}
