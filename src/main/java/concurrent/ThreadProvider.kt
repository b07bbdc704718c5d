package concurrent

import android.os.Handler
import android.os.Looper

/** The app's threads: the landscape runs on the main one. */
object ThreadProvider {
    /**
     * Makes a new Handler for the main looper on each call; it never returns null.
     */
    fun handler(): Handler? = Handler(Looper.getMainLooper())
}
