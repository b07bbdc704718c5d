package garland;

import app.prop.PropActor;

/** A garland of lights. */
public class Garland extends PropActor {

    public Garland(String name) {
        // Every garland passes 0 as PropActor's second argument.
        super(name, 0f);
    }
}
