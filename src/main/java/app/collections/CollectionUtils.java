/*
 * Returns the JDK's immutable, shared empty map, typed to whatever the caller needs.
 */
package app.collections;

import java.util.Collections;
import java.util.Map;

public final class CollectionUtils {

    public static <K, V> Map<K, V> emptyMap() {
        return Collections.emptyMap();
    }

    private CollectionUtils() {}
}
