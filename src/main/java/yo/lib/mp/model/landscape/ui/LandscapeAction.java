package yo.lib.mp.model.landscape.ui;

/**
 * An action the landscape offers the user, as its manifest lists it: paid actions are for the full
 * version, development ones for developers' builds.
 */
public class LandscapeAction {

    private final String id;
    private final boolean paid;
    private final boolean development;

    public LandscapeAction(String id) {
        // A plain action, offered in every build: neither paid nor for development.
        this(id, false, false);
    }

    /**
     * The flags are fixed here; nothing changes them afterwards.
     */
    public LandscapeAction(String id, boolean paid, boolean development) {
        this.id = id;
        this.paid = paid;
        this.development = development;
    }

    public String getId() {
        return id;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isDevelopment() {
        return development;
    }
}
