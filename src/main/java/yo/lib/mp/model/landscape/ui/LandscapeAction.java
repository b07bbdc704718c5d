package yo.lib.mp.model.landscape.ui;

/** An action the landscape offers the user, as its manifest lists it. */
public class LandscapeAction {

    private final String id;

    public LandscapeAction(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
