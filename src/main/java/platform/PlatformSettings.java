package platform;

/** The developer's settings of the platform. */
public class PlatformSettings {
    /** A setting's value. */
    public static class Value<T> {
        private T value;

        public Value(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    /**
     * Starts off. Holders share this one Value and set it in place, so every holder sees a change.
     */
    private final Value<Boolean> holdScripts = new Value<>(false);

    /** Keeps a character's finished scene instead of ending it, to look at. */
    public Value<Boolean> getHoldScripts() {
        return holdScripts;
    }
}
