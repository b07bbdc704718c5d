/*
 * Returns the shared default Config from ConfigDefaults as the current configuration.
 */
package app.events;

public abstract class ConfigAccess {

    public static final Config getConfig() {
        return ConfigDefaults.getDefaultConfig();
    }

}
