package location;

import java.util.HashMap;
import java.util.Map;

/** The location infos the app has been told, by location id. */
public final class LocationInfoCache {
    /**
     * One map for the whole app; a later put with the same id replaces the earlier info.
     */
    private static final Map<String, LocationInfo> infos = new HashMap<>();

    private LocationInfoCache() {
    }

    public static LocationInfo get(String locationId) {
        // Null for an id that was never put.
        return infos.get(locationId);
    }

    public static void put(LocationInfo info) {
        infos.put(info.getId(), info);
    }
}
