package concurrent

/** Runs work on the app's main thread after what runs now. */
object Scheduler {
    fun schedule(task: () -> Unit) {
        // Posted to the main looper, so the task runs later even when called from the main thread.
        ThreadProvider.handler()?.post(task)
    }
}
