package concurrent

import android.os.Looper

/** The landscape's thread: the main one. */
class ThreadController {
    /** Fails unless called on the landscape's thread. */
    fun check() {
        check(Looper.myLooper() == Looper.getMainLooper()) { "not on the landscape's thread" }
    }
}
