/*
 * Holds a single static Config built once at class load and returned on every call.
 */
package app.events;

import app.collections.CollectionUtils;

public abstract class ConfigDefaults {

    public static final Config getDefaultConfig() {
        return defaultConfig;
    }

    /**
     * The arguments follow ConfigImpl's constructor order: five empty maps, then the false flag.
     */
    private static final Config defaultConfig = new ConfigImpl(
            CollectionUtils.emptyMap(),
            CollectionUtils.emptyMap(),
            CollectionUtils.emptyMap(),
            CollectionUtils.emptyMap(),
            CollectionUtils.emptyMap(),
            false
    );

}
