package grandpa;

/** What grandpa wears for his work out of doors. */
public final class GrandpaLook {
    /**
     * Only holds the enum; it has no instances.
     */
    private GrandpaLook() {
    }

    /** What he has on his head: nothing in summer, a headband, or a winter hat. */
    public enum Headwear { NAKED, HEADBAND, WINTER_HAT }
}
