package a5

/** A screen's extras as plain values. */
class ExtraValues(private val values: Map<String, Any?>) {
    fun toMap(): Map<String, Any?> = values

    fun getString(key: String): String? = values[key] as? String
}
