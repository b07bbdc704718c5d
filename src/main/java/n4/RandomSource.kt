package n4

/** Seeds for the random generators that the actors keep. */
object RandomSource {
    /**
     * The nanosecond clock gives seeds that differ between calls and between runs, so they cannot
     * be repeated.
     */
    fun getSeed(): Long = System.nanoTime()
}
