package village

/** When the village's named moments last happened, in GMT milliseconds. */
class LandscapeTimestamps {
    private val times = HashMap<String, Long>()

    /** Stamps the named moment with the time now; reads the last one stamped. */
    var gmtTimestamp: String = ""
        set(value) {
            field = value
            // Stamping a name again overwrites its time; the getter gives the name, not a time.
            times[value] = System.currentTimeMillis()
        }

    fun getTime(name: String): Long? = times[name]
}
