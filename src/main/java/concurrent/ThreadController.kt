package concurrent

import android.os.Looper
import n4.Threads

/** The landscape's thread: the main one. */
class ThreadController {
    /** Fails unless called on the landscape's thread. */
    fun check() {
        // Compares loopers, so any other thread fails, even one with its own looper.
        check(Looper.myLooper() == Looper.getMainLooper()) { "not on the landscape's thread" }
    }

    /** Runs the block on this thread, after what is already queued there. */
    fun post(block: () -> Unit) {
        Threads.getDefault().post(block)
    }
}
