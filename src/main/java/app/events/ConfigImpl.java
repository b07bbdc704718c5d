package app.events;

import java.util.Map;

public final class ConfigImpl implements Config {

    private final Map[] maps;

    private final boolean flag;

    public ConfigImpl(Map first, Map second, Map third, Map fourth, Map fifth, boolean flag) {
        this.maps = new Map[] {first, second, third, fourth, fifth};
        this.flag = flag;
    }
}
