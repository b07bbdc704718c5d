package physics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.joints.DistanceJoint;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.JointDef;
import rs.core.event.Signal;

/**
 * The landscape's physics world (JBox2D's): bodies and joints by id, in world units (x across, y
 * down the screen), stepped on every frame of the landscape it runs in. A body may feel the wind:
 * a force along the wind, in proportion to its wind factor, at a point of its own.
 */
public final class PhysicsWorld {

    /** World units in a metre of the physics. */
    public static final float SCALE = 50f;
    /** The fall of a body with its own gravity scale, metres a second squared, down the screen. */
    static final float GRAVITY = 10f;

    /**
     * Positive y is down the screen, so the gravity vector points along +y.
     */
    private final World box = new World(new Vec2(0f, GRAVITY));
    private final Map<Long, Body> bodies = new HashMap<>();
    private final Map<Long, Joint> joints = new HashMap<>();
    /**
     * Lengths as made, so a factor always scales the original length, not the current one.
     */
    private final Map<Long, Float> jointLengths = new HashMap<>();
    /**
     * Array layout: factor, lift, offsetY, gx, gy, as given to setForces.
     */
    private final Map<Body, float[]> windFactors = new HashMap<>();
    private final List<Runnable> stepListeners = new ArrayList<>();
    /**
     * The signal gives milliseconds; step takes seconds, e.g. 16 ms becomes 0.016.
     */
    private final Function1<Long, Unit> tickListener = deltaMs -> {
        step(deltaMs / 1000f);
        return Unit.INSTANCE;
    };
    private Signal<Long> tick;
    /**
     * Bodies and joints draw from the one counter, starting at 1, so an id is never 0.
     */
    private long nextId = 1;
    private float windX;
    private float windY;

    /** The wind now, world units a second; the time is the landscape's. */
    public void setWind(long time, float x, float y) {
        windX = x;
        windY = y;
    }

    /** Moves the body to the world point, at rest. */
    public void setBodyPosition(long id, float x, float y) {
        Body body = bodies.get(id);
        if (body == null) return;
        // World units to metres: x = 100 gives 2 m.
        body.setTransform(new Vec2(x / SCALE, y / SCALE), body.getAngle());
        body.setLinearVelocity(new Vec2(0f, 0f));
    }

    /** Sets the rope joint to the factor of its length as made: 0 rolls it in, 1 lets it out. */
    public void setJointLengthFactor(long id, float factor) {
        Joint joint = joints.get(id);
        if (joint instanceof DistanceJoint) {
            ((DistanceJoint) joint).setLength(Math.max(jointLengths.get(id) * factor, 0.01f));
        }
    }

    /** Steps the world by dt seconds, the wind pushing the bodies that feel it. */
    public void step(float dt) {
        // A zero or negative dt steps nothing and calls no listeners.
        if (dt <= 0f) return;
        for (Map.Entry<Body, float[]> e : windFactors.entrySet()) {
            Body body = e.getKey();
            float[] w = e.getValue();
            // Example: windX 100, windY 0, factor 1, lift 0.5 gives a force of (2, 1). The lift
            // term uses |windX|, so its sign does not follow the wind's direction.
            Vec2 force = new Vec2(windX * w[0] / SCALE, (windY * w[0] + w[1] * Math.abs(windX)) / SCALE);
            body.applyForce(force, body.getWorldPoint(new Vec2(0f, w[2] / SCALE)));
            // A body with a fall of its own (a rope's point) is pulled by it instead of the world's.
            body.applyForceToCenter(new Vec2(w[3] * body.getMass(), w[4] * body.getMass()));
        }
        // dt is capped at 0.1 s, so a long gap between frames does not make one huge step; 8
        // velocity and 3 position iterations.
        box.step(Math.min(dt, 0.1f), 8, 3);
        // Iterates a copy, so a listener may remove itself while being run.
        for (Runnable listener : new ArrayList<>(stepListeners)) listener.run();
    }

    // ---- for the shapes that own bodies (LandscapeActor)

    /** Steps the world on the signal's frames (the landscape's tick), from now on. */
    public void runOn(Signal<Long> tick) {
        // The same signal is never subscribed twice; a new signal takes the world off the old one.
        if (this.tick == tick) return;
        if (this.tick != null) this.tick.remove(tickListener);
        this.tick = tick;
        tick.add(tickListener);
    }

    public World box() {
        return box;
    }

    public long addBody(Body body) {
        long id = nextId++;
        bodies.put(id, body);
        return id;
    }

    public Body getBody(long id) {
        return bodies.get(id);
    }

    /**
     * The body feels the wind: along it by the factor, up across it by the lift, at y offset from
     * its centre; and it falls by its own gravity (gx, gy), metres a second squared.
     */
    public void setForces(Body body, float factor, float lift, float offsetY, float gx, float gy) {
        windFactors.put(body, new float[]{factor, lift, offsetY, gx, gy});
    }

    public long addJoint(JointDef def) {
        Joint joint = box.createJoint(def);
        long id = nextId++;
        joints.put(id, joint);
        if (joint instanceof DistanceJoint) jointLengths.put(id, ((DistanceJoint) joint).getLength());
        return id;
    }

    public void removeBody(long id) {
        Body body = bodies.remove(id);
        if (body == null) return;
        // Joints on the body go with it.
        joints.entrySet().removeIf(e -> e.getValue().getBodyA() == body || e.getValue().getBodyB() == body);
        windFactors.remove(body);
        // JBox2D refuses this while the world is locked inside a step, so call it between steps.
        box.destroyBody(body);
    }

    public void addStepListener(Runnable listener) {
        stepListeners.add(listener);
    }

    public void removeStepListener(Runnable listener) {
        stepListeners.remove(listener);
    }
}
