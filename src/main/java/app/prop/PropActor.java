package app.prop;

import part.LandscapePart;
import rs.lib.mp.gl.Texture;
import rs.lib.mp.pixi.Sprite;

/**
 * A piece of scenery shown as one picture, named after its art. The picture stands on the ground
 * line of the part's distance, centred in the frame, unless the art or the part places it
 * (offsetX, offsetY, base height); a tiled picture repeats across the whole view.
 */
public class PropActor extends LandscapePart {

    /** How far a tiled picture reaches past the frame on both sides. */
    private static final float OVERHANG = 3000f;

    public boolean tiled;
    public boolean ignoreFog;
    public boolean shaded;
    /** Where the picture's middle sits across the frame, or NaN. */
    public float offsetX = Float.NaN;
    /** Where the picture's lower edge sits down the frame, or NaN. */
    public float offsetY = Float.NaN;
    private float baseHeight = Float.NaN;
    protected Sprite sprite;

    public PropActor(String name, float distance) {
        this(name, null, distance);
    }

    protected PropActor(String name, String parentName, float distance) {
        super(name, parentName);
        // Sets the base class's distance, which picks the ground line when nothing else places the
        // picture.
        this.distance = distance;
    }

    /** Puts the picture's lower edge at this height down the frame. */
    public void setBaseHeight(float y) {
        baseHeight = y;
    }

    protected String getTextureName() {
        return name;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The sprite is made only here, so update() must run after onInit.
        sprite = new Sprite(getTexture(getTextureName()));
        sprite.setName(name);
        getDisplayObject().addChild(sprite);
    }

    @Override
    public void update() {
        super.update();
        Texture texture = sprite.getTexture();
        // Texture size at the part's scale: 200 by 100 at scale 0.5 gives 100 by 50.
        float width = texture.getWidth() * scale;
        float height = texture.getHeight() * scale;
        float left;
        if (tiled) {
            left = -OVERHANG;
            // A frame 1000 wide gives left -3000 and width 7000.
            width = frameWidth + 2 * OVERHANG;
        } else {
            // The middle goes to offsetX, else the texture's centre, else the frame's middle; a
            // frame of 1000 and a width of 100 give left 450.
            left = firstSet(offsetX, texture.getCenterX(), frameWidth / 2f) - width / 2f;
        }
        // The lower edge goes to offsetY, else the base height, else the texture's bottom, else
        // the ground line.
        float bottom = firstSet(offsetY, baseHeight, texture.getBottom(), groundY(distance));
        sprite.setX(left);
        // y is the top, so the lower edge lands on bottom.
        sprite.setY(bottom - height);
        sprite.setWidth(width);
        sprite.setHeight(height);
    }

    private static float firstSet(float... values) {
        for (float value : values) {
            if (!Float.isNaN(value)) {
                return value;
            }
        }
        // Every value NaN gives 0.
        return 0f;
    }
}
