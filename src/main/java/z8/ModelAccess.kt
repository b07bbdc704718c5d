package z8

/** Hands a screen the app's model once it is ready; the model lives in memory, so that is at once. */
class ModelAccess {
    /**
     * Runs the callback at once, on the caller's thread.
     */
    fun whenReady(callback: () -> Unit) = callback()

    companion object {
        @JvmField
        val shared = ModelAccess()
    }
}
