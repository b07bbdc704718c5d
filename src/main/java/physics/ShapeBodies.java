package physics;

import java.util.ArrayList;
import java.util.List;

import geom.Vector2;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;
import rs.lib.mp.pixi.Convex;
import rs.lib.mp.pixi.Path;
import yo.lib.mp.gl.landscape.actor.LandscapeActor;

/**
 * The physics bodies of one landscape actor: a convex shape is one body that carries the actor (its
 * world x, y and rotation); a rope is a body for each point of its path, joined one to the next,
 * that moves the points. After each step of the world the actor follows its bodies.
 */
public final class ShapeBodies {

    /**
     * World units per metre; every position and size crossing into JBox2D is divided by this.
     */
    private static final float S = PhysicsWorld.SCALE;

    private final LandscapeActor actor;
    private final PhysicsWorld world = PhysicsEngine.getSystem().getWorld();
    private final List<Long> bodyIds = new ArrayList<>();
    private final Runnable follow = this::follow;
    private boolean rope;

    public ShapeBodies(LandscapeActor actor) {
        this.actor = actor;
    }

    public List<Long> getBodyIds() {
        return bodyIds;
    }

    public Body getBody(int index) {
        return world.getBody(bodyIds.get(index));
    }

    /**
     * The actor's convex content becomes a body at the actor, of the density, friction and gravity
     * scale, with linear damping; the wind lifts it by the lift factor at y offset from its centre.
     */
    public void addConvexShape(float density, float friction, float gravityScale, float damping, float lift, float offsetY) {
        // The content must be a Convex, otherwise this throws ClassCastException. Its points are
        // relative to the actor, in world units.
        Convex convex = (Convex) actor.getContent();
        Vec2[] points = new Vec2[convex.getPoints().length];
        for (int i = 0; i < points.length; i++) {
            float[] p = convex.getPoints()[i].values;
            points[i] = new Vec2(p[0] / S, p[1] / S);
        }
        PolygonShape shape = new PolygonShape();
        // The points must form a convex polygon within JBox2D's vertex limit.
        shape.set(points, points.length);
        BodyDef def = new BodyDef();
        def.type = BodyType.DYNAMIC;
        def.position.set(actor.getWorldX() / S, actor.getWorldY() / S);
        // The actor's rotation is taken as radians, here and in follow.
        def.angle = actor.getRotation();
        def.gravityScale = gravityScale;
        def.linearDamping = damping;
        def.angularDamping = damping;
        Body body = world.box().createBody(def);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.density = density;
        fixture.friction = friction;
        body.createFixture(fixture);
        // No own gravity: the body falls by the world's gravity times gravityScale.
        world.setForces(body, 1f, lift, offsetY, 0f, 0f);
        add(body);
    }

    /**
     * The actor's path becomes a rope of its length: a body of the density for each point, each
     * falling by the gravity given (metres a second squared) and pulled by the wind by the factor.
     * A pinned rope's first point is held where it is put. Returns the ids of the joints between
     * the points.
     */
    public List<Long> addRopeShape(float length, float density, Vector2 gravity, float windFactor, boolean collide, boolean pinned) {
        // Set before any body is added, so follow moves the path's points rather than the actor.
        rope = true;
        Vector2[] points = ((Path) actor.getContent()).getPoints();
        List<Long> jointIds = new ArrayList<>();
        Body previous = null;
        for (int i = 0; i < points.length; i++) {
            BodyDef def = new BodyDef();
            // A kinematic body is moved by neither forces nor joints; it stays until
            // setBodyPosition moves it.
            def.type = pinned && i == 0 ? BodyType.KINEMATIC : BodyType.DYNAMIC;
            def.position.set((actor.getWorldX() + points[i].values[0]) / S, (actor.getWorldY() + points[i].values[1]) / S);
            // The world's gravity is off; the rope falls only by the gravity passed to setForces.
            def.gravityScale = 0f;
            def.linearDamping = 0.5f;
            Body body = world.box().createBody(def);
            CircleShape shape = new CircleShape();
            // 0.05 m is 2.5 world units.
            shape.m_radius = 0.05f;
            FixtureDef fixture = new FixtureDef();
            fixture.shape = shape;
            fixture.density = density;
            // Ropes pass through each other unless they collide.
            if (!collide) fixture.filter.maskBits = 0;
            body.createFixture(fixture);
            world.setForces(body, windFactor, 0f, 0f, gravity.values[0], gravity.values[1]);
            add(body);
            if (previous != null) {
                DistanceJointDef joint = new DistanceJointDef();
                joint.bodyA = previous;
                joint.bodyB = body;
                // Example: length 300 over 4 points gives 100 units, 2 m per link. A path of one
                // point makes no joint, so the division by zero is never reached.
                joint.length = length / (points.length - 1) / S;
                jointIds.add(world.addJoint(joint));
            }
            previous = body;
        }
        return jointIds;
    }

    /** Joins this actor's body at the anchor to the other's body at its anchor, free to turn. */
    public long addJointBall(ShapeBodies other, int index, int otherIndex, Vector2 anchor, Vector2 otherAnchor) {
        RevoluteJointDef joint = new RevoluteJointDef();
        joint.bodyA = getBody(index);
        joint.bodyB = other.getBody(otherIndex);
        joint.localAnchorA.set(anchor.values[0] / S, anchor.values[1] / S);
        joint.localAnchorB.set(otherAnchor.values[0] / S, otherAnchor.values[1] / S);
        return world.addJoint(joint);
    }

    public void applyTorque(float torque) {
        // Acts on the first body only; with no bodies nothing happens.
        if (!bodyIds.isEmpty()) getBody(0).applyTorque(torque / S);
    }

    /** Takes the bodies and their joints out of the world; the actor stays where they left it. */
    public void removeShape() {
        // Ball joints to other actors' bodies are removed with these bodies.
        for (long id : bodyIds) world.removeBody(id);
        bodyIds.clear();
        // The world stays subscribed to its tick signal.
        world.removeStepListener(follow);
        rope = false;
    }

    private void add(Body body) {
        // The first body subscribes the world and this follower; after removeShape the next add
        // subscribes them again.
        if (bodyIds.isEmpty()) {
            // The world is shared, so this moves its stepping to this view's tick and away from
            // any other.
            world.runOn(actor.getLandscapeView().getContext().onTick);
            world.addStepListener(follow);
        }
        bodyIds.add(world.addBody(body));
    }

    private void follow() {
        if (rope) {
            Vector2[] points = ((Path) actor.getContent()).getPoints();
            // Stops at the shorter of the path and the bodies.
            for (int i = 0; i < points.length && i < bodyIds.size(); i++) {
                Vec2 p = getBody(i).getPosition();
                // Metres back to world units, relative to the actor.
                points[i] = new Vector2(p.x * S - actor.getWorldX(), p.y * S - actor.getWorldY());
            }
        } else if (!bodyIds.isEmpty()) {
            Body body = getBody(0);
            actor.setWorldX(body.getPosition().x * S);
            actor.setWorldY(body.getPosition().y * S);
            actor.setRotation(body.getAngle());
        }
    }
}
