/*
 * Holds a fixed default level of 9, exposed through a static getter.
 */
package app.constants;

public abstract class Defaults {

    public static final int getDefaultLevel() {
        return defaultLevel;
    }

    private static final int defaultLevel = 9;
}
