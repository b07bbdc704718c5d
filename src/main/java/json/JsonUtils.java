package json;

import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /** The boolean under key, or def when json is null or has no boolean there. */
    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        // optBoolean also takes the strings "true" and "false".
        return json == null ? def : json.optBoolean(key, def);
    }
}
