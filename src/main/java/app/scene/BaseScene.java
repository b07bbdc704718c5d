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

    public rs.lib.mp.pixi.Stage getStage() {
        return getLandscapeView().getStage();
    }

    public LandscapeView getLandscapeView() {
        return getView();
    }

    /** The width of the scene's own row of parts, where the scene gives one. */
    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * 0 until set; nothing here derives them from the parts.
     */
    private float width;
    private float height;

    /** The scene that its parts belong to: the scene itself. */
    public BaseScene getSceneContext() {
        return this;
    }
}
