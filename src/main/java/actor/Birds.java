/*
 * Draws a small flock of bird sprites gliding across the frame along a looping course. onInit
 * makes the sprites once. Each update adds frame time to the shared distance flown, but only while
 * the landscape plays, and wraps it at flightLength. It then places every bird from that distance,
 * the centred course start and the projected flight height.
 */
package actor;

import part.LandscapePart;
import rs.lib.mp.pixi.Sprite;

/**
 * A few birds flying across the frame at their flight height, again and again over a course
 * flightLength long, while the landscape plays.
 */
public class Birds extends LandscapePart {

    private static final int COUNT = 3;
    /** Frame units per second. */
    private static final float SPEED = 40f;

    public String soundName;
    private final float flightLength;
    private final Sprite[] birds = new Sprite[COUNT];
    private float flightHeight;
    private float flown;

    public Birds(float flightLength, String name, String parentName) {
        super(name, parentName);
        this.flightLength = flightLength;
    }

    public void setFlightHeight(float flightHeight) {
        this.flightHeight = flightHeight;
    }

    @Override
    protected void onInit() {
        super.onInit();
        for (int i = 0; i < COUNT; i++) {
            birds[i] = new Sprite(getTexture("bird"));
            birds[i].setName("bird");
            getDisplayObject().addChild(birds[i]);
        }
    }

    @Override
    public void update() {
        super.update();
        if (getLandscape().isPlay()) {
            // The frame delta is in milliseconds, so 16 ms adds 0.64 units; the modulo wraps the
            // distance back to the course start.
            flown = (flown + SPEED * getView().getFrameDelta() / 1000f) % flightLength;
        }
        // Centres the course: a frame 400 wide with a course of 300 starts at 50.
        float start = (frameWidth - flightLength) / 2f;
        float y = getView().getProjector().projectY(flightHeight, distance);
        for (int i = 0; i < COUNT; i++) {
            // Each bird runs 30 units ahead of the one before and wraps on its own; odd-indexed
            // birds sit 12 units lower in y.
            birds[i].setX(start + (flown + 30f * i) % flightLength);
            birds[i].setY(y - 12f * (i % 2));
        }
    }
}
