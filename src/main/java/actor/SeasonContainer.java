package actor;

import app.scene.BaseScene;

/** The part that holds a landscape's seasonal scenery. */
public class SeasonContainer extends BaseScene {

    public SeasonContainer() {
        // The name is fixed, so every instance shares it.
        super("seasonContainer");
    }
}
