package actor;

import app.prop.PropActor;

/** A strip of ground from the distance near out to the distance far, under everything beside it. */
public class GroundStrip extends PropActor {

    private final float far;

    public GroundStrip(String name, float near, float far) {
        super(name, near);
        this.far = far;
    }

    /** The far edge of the ground. */
    public float getMaxZ() {
        return far;
    }

    @Override
    protected void onInit() {
        super.onInit();
        // Re-added at index 0 so the strip draws beneath its siblings.
        getDisplayObject().requireParent().addChildAt(getDisplayObject(), 0);
    }

    @Override
    public void update() {
        super.update();
        float top = groundY(far);
        sprite.setY(top);
        // Spans from the far edge's screen y down to the near distance's y.
        sprite.setHeight(groundY(distance) - top);
    }
}
