package util

/** Seeds for the random generators that a script makes of its own. */
object SeedSource {
    /**
     * Clock-based, so seeds differ from call to call and runs don't repeat.
     */
    fun seed(): Long = System.nanoTime()
}
