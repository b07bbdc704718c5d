package app.events;

import java.util.Map;

/** The shared configuration; nothing reads its maps yet. */
public final class ConfigImpl implements Config {

    /**
     * Takes five maps and a flag, but keeps none of them.
     */
    public ConfigImpl(Map first, Map second, Map third, Map fourth, Map fifth, boolean flag) {
    }
}
