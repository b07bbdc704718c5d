package yo.lib.mp.gl.landscape.actor;

import geom.Transform;
import geom.Vector2;
import landscape.LandscapeView;
import projection.Projector;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;

/**
 * Something that lives in a landscape view's world, drawn as its content. It stands at a world
 * position (x across, y up, z away) and is drawn where the landscape's projector puts that point,
 * its content at the projector's scale for its depth.
 */
public class LandscapeActor extends Container {

    private final LandscapeView landscapeView;
    private float worldX;
    private float worldY;
    private float worldZ = 1f;
    private boolean exited;

    private final DisplayObject content;
    /** The frame its world position is in: 0 the landscape's, 1 the world's as drawn in its parent. */
    private int coordinateSpace;
    private physics.ShapeBodies bodies;

    public LandscapeActor(LandscapeView landscapeView, DisplayObject content) {
        this.landscapeView = landscapeView;
        this.content = content;
        // The content is the actor's only child here; place() scales the content, never the actor
        // itself.
        addChild(content);
    }

    /** What the actor draws. */
    public DisplayObject getContent() {
        return content;
    }

    public int getCoordinateSpace() {
        return coordinateSpace;
    }

    public void setCoordinateSpace(int coordinateSpace) {
        // Does not re-place, and place() does not read it.
        this.coordinateSpace = coordinateSpace;
    }

    public LandscapeView getLandscapeView() {
        return landscapeView;
    }

    /** The thread the actor lives on, for work posted to run later. */
    public android.os.Handler getThreadController() {
        return concurrent.ThreadProvider.INSTANCE.handler();
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float worldX) {
        this.worldX = worldX;
        // Every position setter re-places at once, so the drawing follows even a single-axis
        // change.
        place();
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float worldY) {
        this.worldY = worldY;
        place();
    }

    public float getWorldZ() {
        return worldZ;
    }

    public void setWorldZ(float worldZ) {
        this.worldZ = worldZ;
        place();
    }

    /** The actor's point in the picture plane: world x and y. */
    public Vector2 getWorldPositionXY() {
        // A new vector on each call; changing it does not move the actor.
        return new Vector2(worldX, worldY);
    }

    /** The point on the ground under the actor: world x and z. */
    public Vector2 getWorldPositionXZ() {
        return new Vector2(worldX, worldZ);
    }

    public void setWorldPositionXZ(Vector2 position) {
        // values[0] is x and values[1] is z, as in getWorldPositionXZ; y is kept.
        worldX = position.values[0];
        worldZ = position.values[1];
        place();
    }

    /** Where the actor is in the world: x, y and z. */
    public Transform getWorldPosition() {
        return new Transform(worldX, worldY, worldZ);
    }

    public void setWorldPosition(Transform position) {
        worldX = position.values[0];
        worldY = position.values[1];
        worldZ = position.values[2];
        place();
    }

    // ---- physics: the actor's content as bodies of the physics world (see physics.ShapeBodies)

    private physics.ShapeBodies bodies() {
        // Made on the first physics call, so actors without physics never create them.
        if (bodies == null) bodies = new physics.ShapeBodies(this);
        return bodies;
    }

    /** The ids of the actor's physics bodies, in order. */
    public java.util.List<Long> getPhysicsBody() {
        return bodies().getBodyIds();
    }

    public void addConvexShape(float density, float friction, float gravityScale, float damping, float lift, float offsetY) {
        bodies().addConvexShape(density, friction, gravityScale, damping, lift, offsetY);
    }

    /** Returns the ids of the joints between the rope's points. */
    public java.util.List<Long> addRopeShape(float length, float density, Vector2 gravity, float windFactor, boolean collide, boolean pinned) {
        return bodies().addRopeShape(length, density, gravity, windFactor, collide, pinned);
    }

    public java.util.List<Long> addRopeShape(float length, float density, Vector2 gravity, float windFactor, boolean collide) {
        // The rope is not pinned unless asked.
        return addRopeShape(length, density, gravity, windFactor, collide, false);
    }

    /** Joins the actor's body at the anchor to the other actor's body at its anchor, free to turn. */
    public long addJointBall(LandscapeActor other, int index, int otherIndex, Vector2 anchor, Vector2 otherAnchor) {
        return bodies().addJointBall(other.bodies(), index, otherIndex, anchor, otherAnchor);
    }

    public void applyTorque(float torque) {
        bodies().applyTorque(torque);
    }

    /** Takes the actor's bodies out of the physics world. */
    public void removeShape() {
        // Unlike dispose, this creates the bodies holder first when there is none.
        bodies().removeShape();
    }

    /** Takes the actor out of the landscape, and its bodies out of the physics world. */
    public void dispose() {
        // Only bodies already made are removed, so disposing never creates them.
        if (bodies != null) bodies.removeShape();
        if (getParent() != null) getParent().removeChild(this);
    }

    /** Marks the actor as gone from the landscape. */
    public void exited() {
        exited = true;
        // Only hidden: the actor stays in its parent until dispose.
        setVisible(false);
    }

    public boolean isExited() {
        return exited;
    }

    /** Moves the drawing to where the projector shows the world position, once there is one. */
    public void place() {
        // Until the landscape and its sky exist there is nothing to project onto; the position is
        // kept and applied on a later call.
        if (landscapeView.getLandscape() == null || landscapeView.getLandscape().getSky() == null) return;
        Projector projector = landscapeView.getProjector();
        if (projector == null) return;
        setX(projector.projectX(worldX, worldZ));
        setY(projector.projectY(worldY, worldZ));
        // The depth zoom is the content's: the actor's own scale is its skeleton's, as the app sets it.
        float zoom = projector.zoomFor(worldZ);
        // copySign keeps a horizontal flip: content at scaleX -1 and zoom 0.5 gets -0.5.
        content.setScaleX(Math.copySign(zoom, content.getScaleX()));
        content.setScaleY(zoom);
    }
}
