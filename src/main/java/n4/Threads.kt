package n4

import android.os.Handler
import android.os.Looper

/** The app's threads: the default one is Android's main thread. */
object Threads {
    /**
     * Made on first use; anything posted to it runs on the main thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun getDefault(): Handler = mainHandler
}
