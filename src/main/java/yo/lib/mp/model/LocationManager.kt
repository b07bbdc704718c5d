package yo.lib.mp.model

/** The user's locations; the home location stands first. */
class LocationManager {
    /** The id of the first location. */
    fun requestFirst(): String = HOME_ID

    companion object {
        /**
         * The home location's id, which requestFirst always returns.
         */
        const val HOME_ID = "#home"
    }
}
