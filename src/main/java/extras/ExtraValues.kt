package extras

/** Named values handed between screens, as an intent's extras hold them. */
class ExtraValues(private val values: Map<String, Any?>) {
    /**
     * A missing value, or one of another type, gives null here and false from getBoolean.
     */
    fun getString(key: String): String? = values[key] as? String

    fun getBoolean(key: String): Boolean = values[key] as? Boolean ?: false

    fun toMap(): Map<String, Any?> = values
}
