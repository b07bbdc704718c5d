package o8

/** What the ads need to know of a location: whether ads are blocked there and whether it is private. */
class LocationInfo(val id: String?) {
    var isBlocked = false
    var isPrivateUser = false
}

object LocationInfoFactory {
    private val infos = HashMap<String?, LocationInfo>()

    fun get(locationId: String?): LocationInfo = infos.getOrPut(locationId) { LocationInfo(locationId) }
}
