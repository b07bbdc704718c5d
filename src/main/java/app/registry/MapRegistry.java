/*
 * Singleton that exposes, through getEntries, a shared static map created by
 * CollectionUtils.emptyMap.
 */
package app.registry;

import java.util.Map;

import app.collections.CollectionUtils;

public final class MapRegistry {

    public final Map getEntries() {
        return entries;
    }

    public static final MapRegistry instance = new MapRegistry();

    private static final Map entries = CollectionUtils.emptyMap();

    private MapRegistry() {}

}
