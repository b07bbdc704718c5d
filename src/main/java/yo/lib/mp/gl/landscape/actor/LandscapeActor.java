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
 * at the projector's scale for its depth.
 */
public class LandscapeActor extends Container {

    private final LandscapeView landscapeView;
    private float worldX;
    private float worldY;
    private float worldZ = 1f;
    private boolean exited;

    public LandscapeActor(LandscapeView landscapeView, DisplayObject content) {
        this.landscapeView = landscapeView;
        addChild(content);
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

    /** The point on the ground under the actor: world x and z. */
    public Vector2 getWorldPositionXZ() {
        return new Vector2(worldX, worldZ);
    }

    public void setWorldPositionXZ(Vector2 position) {
        worldX = position.values[0];
        worldZ = position.values[1];
        place();
    }

    public void setWorldPosition(Transform position) {
        worldX = position.values[0];
        worldY = position.values[1];
        worldZ = position.values[2];
        place();
    }

    /** Marks the actor as gone from the landscape. */
    public void exited() {
        exited = true;
        setVisible(false);
    }

    public boolean isExited() {
        return exited;
    }

    /** Moves the drawing to where the projector shows the world position, once there is one. */
    public void place() {
        if (landscapeView.getLandscape() == null || landscapeView.getLandscape().getSky() == null) return;
        Projector projector = landscapeView.getProjector();
        if (projector == null) return;
        setX(projector.projectX(worldX, worldZ));
        setY(projector.projectY(worldY, worldZ));
        setScale(projector.zoomFor(worldZ));
    }
}
