package analytics

/**
 * Stand-in for the app's analytics service, an outside service that is not served here: it sends
 * nothing and keeps the events logged in this process, in order, as name and parameters.
 */
object Analytics {
    val events = ArrayList<Pair<String, Map<String, String>>>()

    @JvmStatic
    fun logEvent(name: String, params: Map<String, String>) {
        events.add(name to HashMap(params))
    }
}
