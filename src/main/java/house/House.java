package house;

import app.prop.PropActor;

/** The house. */
public class House extends PropActor {

    public House(float distance) {
        super("house", distance);
    }
}
