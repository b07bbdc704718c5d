package yo.lib.mp.model

/**
 * Stand-in for the remote config service, which is an outside service: nothing is fetched; it
 * answers with the values put into [values] (none by default).
 */
class RemoteConfig {
    val values = HashMap<String, String>()

    fun getString(key: String): String = values[key] ?: ""

    fun getBoolean(key: String): Boolean = values[key] == "true"

    fun requireString(key: String): String = checkNotNull(values[key]) { "no remote value $key" }
}
