package app.scene;

import landscape.LandscapeView;
import part.LandscapePart;
import rs.lib.mp.pixi.Container;

/** A landscape part made of parts; their display objects go into its container. */
public class BaseScene extends LandscapePart {

    public BaseScene() {
        this(null);
    }

    public BaseScene(String name) {
        super(name, null);
    }

    public void addPart(LandscapePart part) {
        getChildren().add(part);
    }

    public Container getContainer() {
        return getDisplayObject();
    }

    public LandscapeView getLandscapeView() {
        return getView();
    }
}
