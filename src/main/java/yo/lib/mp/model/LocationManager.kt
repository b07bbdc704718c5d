package yo.lib.mp.model

/** The user's locations, by id, the first being the home location. */
class LocationManager {
    val ids = ArrayList<String>()

    fun requestFirst(): String? = ids.firstOrNull()
}
