package house;

import app.prop.PropActor;

/** The house. */
public class House extends PropActor {

    public House(float distance) {
        super("house", distance);
    }

    /** The door can be used once the house is on the landscape. */
    public boolean isReady() {
        // True exactly when the prop has its sprite.
        return sprite != null;
    }
}
