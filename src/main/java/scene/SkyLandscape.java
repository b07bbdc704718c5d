package scene;

import java.util.List;

import app.scene.BaseScene;
import part.LandscapePart;
import projection.Projector;
import rs.lib.mp.pixi.Sprite;

/**
 * The sky of a landscape, and the root of its parts ({@link #getItems()}). Its frame is
 * {@link #height} high; the projector maps the world onto that frame.
 */
public class SkyLandscape extends BaseScene {

    /** The sky's colour reaches past the frame on both sides, for views wider than the frame. */
    private static final float OVERHANG = 3000f;

    public float height = 800f;
    public float daySpeed = 1f;
    public float nightFactor = 1f;
    public float fogDistance;
    private Projector projector;
    private Sprite sky;

    public SkyLandscape(BaseLandscape landscape) {
        super("sky");
        bind(landscape);
    }

    public List<LandscapePart> getItems() {
        // Returns the scene's own list of children rather than a copy.
        return getChildren();
    }

    public Projector getProjector() {
        return projector;
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
    }

    /** The hours the sky is light: from start to end. The placeholder sky has one colour all day. */
    public void setDayRange(float start, float end) {
    }

    @Override
    protected void onInit() {
        super.onInit();
        // update uses this sprite, so update must not run before onInit.
        sky = new Sprite(getTexture("sky"));
        sky.setName("sky");
        // Added at index 0, so the sky is drawn beneath everything else in the container.
        getContainer().addChildAt(sky, 0);
    }

    @Override
    public void update() {
        super.update();
        // With a frame 1000 wide, the sky starts at -3000 and is 7000 wide, ending at 4000.
        sky.setX(-OVERHANG);
        sky.setWidth(frameWidth + 2 * OVERHANG);
        sky.setHeight(height);
    }
}
