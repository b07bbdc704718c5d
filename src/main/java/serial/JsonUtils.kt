/*
 * Reads and writes single float and string values of kotlinx JSON objects by key.
 */
package serial

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.float
import kotlinx.serialization.json.jsonPrimitive

/** Reading and writing values of kotlinx JSON objects. */
object JsonUtils {
    /**
     * A missing key fails with "no <key>"; a value that is not a number throws too.
     */
    fun getFloat(json: JsonObject, key: String): Float = checkNotNull(json[key]) { "no $key" }.jsonPrimitive.float

    /**
     * Null for a missing key or a JSON null.
     */
    fun getString(json: JsonObject, key: String): String? = json[key]?.jsonPrimitive?.contentOrNull

    fun putFloat(map: MutableMap<String, JsonElement>, key: String, value: Float) {
        map[key] = JsonPrimitive(value)
    }

    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String) {
        map[key] = JsonPrimitive(value)
    }
}
