package cloud;

import math.Range;
import part.LandscapePart;
import rs.lib.mp.pixi.Sprite;

/**
 * Clouds at heights in rangeX and distances in rangeY, spread across the frame, drifting with
 * the wind while the landscape plays and coming back in on the other side.
 */
public class Clouds extends LandscapePart {

    private static final int COUNT = 4;
    /** Frame units a cloud drifts per second for each metre per second of wind. */
    private static final float DRIFT = 2f;
    /**
     * Room beyond each frame edge before a cloud wraps to the other side.
     */
    private static final float MARGIN = 200f;

    public Range rangeX = new Range(0f, 0f);
    public Range rangeY = new Range(1f, 1f);
    private final Sprite[] clouds = new Sprite[COUNT];
    private final float[] xs = new float[COUNT];

    public Clouds() {
        super("clouds", null);
    }

    @Override
    protected void onInit() {
        super.onInit();
        for (int i = 0; i < COUNT; i++) {
            clouds[i] = new Sprite(getTexture("cloud"));
            clouds[i].setName("cloud");
            getDisplayObject().addChild(clouds[i]);
            // Spread evenly: a frame width of 800 gives starts at 160, 360, 560 and 760.
            xs[i] = frameWidth * (i + 0.8f) / COUNT;
        }
    }

    @Override
    public void update() {
        super.update();
        float drift = 0f;
        if (getLandscape().isPlay()) {
            // The frame delta is taken in milliseconds; wind 5 drifts 10 frame units per second.
            drift = getLandscape().getWindSpeed() * DRIFT * getView().getFrameDelta() / 1000f;
        }
        for (int i = 0; i < COUNT; i++) {
            Sprite cloud = clouds[i];
            float span = frameWidth + 2 * MARGIN;
            // Java's % can go negative, so the second modulo keeps x in [-MARGIN, frameWidth +
            // MARGIN) whichever way the wind blows.
            xs[i] = ((xs[i] + drift + MARGIN) % span + span) % span - MARGIN;
            // Runs from 0 for the first cloud to 1 for the last.
            float t = (float) i / (COUNT - 1);
            // Heights step by 0.37 (0, 0.37, 0.74, 0.11), so neighbouring clouds differ; distance
            // grows with the index.
            float y = getView().getProjector().projectY(rangeX.lerp((i * 0.37f) % 1f), rangeY.lerp(t));
            cloud.setX(xs[i] - cloud.getWidth() / 2f);
            cloud.setY(y - cloud.getHeight());
        }
    }
}
