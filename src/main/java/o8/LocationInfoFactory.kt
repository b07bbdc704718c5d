package o8

/** Gives the one [LocationInfo] of each location id. */
object LocationInfoFactory {
    /**
     * Entries are never removed, so an id always gets back the same instance.
     */
    private val infos = HashMap<String, LocationInfo>()

    @JvmStatic
    fun get(locationId: String): LocationInfo = infos.getOrPut(locationId) { LocationInfo() }
}
