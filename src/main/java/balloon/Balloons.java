/*
 * Places the three balloon sprites on every frame. While the landscape plays, update advances a
 * shared phase by the frame time in seconds, so the balloons hold still while paused, and then
 * recomputes each sprite's position. onInit must have created the sprites before the first update.
 */
package balloon;

import part.LandscapePart;
import rs.lib.mp.pixi.Sprite;

/**
 * Hot-air balloons over the middle of the frame, spread over seasonWidth, bobbing while the
 * landscape plays.
 */
public class Balloons extends LandscapePart {

    private static final int COUNT = 3;
    private static final float LOWEST = 540f;
    private static final float STEP = 30f;
    private static final float BOB = 8f;

    public float seasonWidth;
    private final Sprite[] balloons = new Sprite[COUNT];
    private float phase;

    public Balloons(String name, String parentName) {
        super(name, parentName);
    }

    @Override
    protected void onInit() {
        super.onInit();
        for (int i = 0; i < COUNT; i++) {
            balloons[i] = new Sprite(getTexture("balloon"));
            balloons[i].setName("balloon");
            getDisplayObject().addChild(balloons[i]);
        }
    }

    @Override
    public void update() {
        super.update();
        if (getLandscape().isPlay()) {
            phase += getView().getFrameDelta() / 1000f;
        }
        for (int i = 0; i < COUNT; i++) {
            Sprite balloon = balloons[i];
            // Spreads the balloons evenly across seasonWidth around the frame's center: balloons
            // 0, 1 and 2 sit at -1/3, 0 and +1/3 of seasonWidth.
            float x = frameWidth / 2f + seasonWidth * ((i + 0.5f) / COUNT - 0.5f);
            // Balloon i floats at 540 + 30·i, plus or minus 8, so balloon 2 ranges from 592 to
            // 608. Adding i to the phase keeps the balloons out of step, and one full bob takes 2π
            // seconds, about 6.3 s.
            float height = LOWEST + STEP * i + BOB * (float) Math.sin(phase + i);
            float y = getView().getProjector().projectY(height, distance);
            // Here x and y are the balloon's bottom center.
            balloon.setX(x - balloon.getWidth() / 2f);
            balloon.setY(y - balloon.getHeight());
        }
    }
}
