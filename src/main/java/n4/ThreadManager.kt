package n4

import android.os.Handler
import android.os.HandlerThread

/** The app's threads beside the main one. */
object ThreadManager {
    /**
     * The thread starts on first use and is never quit; all callers share its one looper, so their
     * tasks run one after another.
     */
    private val background: Handler by lazy {
        Handler(HandlerThread("background").apply { start() }.looper)
    }

    /** One background thread for work that must not block the main thread. */
    @JvmStatic
    fun getBackgroundThread(): Handler = background
}
