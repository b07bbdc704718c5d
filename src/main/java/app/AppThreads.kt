package app

import concurrent.ThreadController

/** The app's threads as its controls use them. */
object AppThreads {
    /**
     * Created once with the object; every caller gets this same controller.
     */
    private val main = ThreadController()

    @JvmStatic
    fun getMainThreadController(): ThreadController = main
}
