package rs.lib.mp.pixi;

import geom.Vector2;
import hash.StringHashes;

/**
 * A node of the scene graph: a name, a position and a scale relative to its parent (its x scale may
 * differ, as a mirror left to right sets it negative), an alpha and a visible flag. A node is drawn when it and all its ancestors are visible.
 */
public class DisplayObject extends DisplayObjectBase {

    private String name;
    private float x;
    private float y;
    /**
     * Doubles as the y scale: setScale writes it and scaleX together, while setScaleY writes only
     * this.
     */
    private float scale = 1f;
    private float scaleX = 1f;
    private float alpha = 1f;
    private float rotation;
    private float[] colorTransform;
    Container parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The hash of the name, as {@link StringHashes#hash(String)} gives it. */
    public long getNameHash_pVg5ArA() {
        // A node with no name hashes to 0.
        return name == null ? 0 : StringHashes.hash(name);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    /** Sets the scale on both axes. */
    public void setScale(float scale) {
        this.scale = scale;
        // This also overwrites scaleX, so a mirror set earlier with setScaleX is lost.
        this.scaleX = scale;
    }

    public float getScaleX() {
        return scaleX;
    }

    /** Sets the x scale alone; a negative one mirrors the node left to right. */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scale;
    }

    /** Sets the y scale alone. */
    public void setScaleY(float scaleY) {
        // Only the y scale changes, and getScale then returns it.
        this.scale = scaleY;
    }

    /** The turn about the node's origin, in radians. */
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * The colour transform the node and its children are drawn with: four multipliers (red, green,
     * blue, alpha) then four offsets (0..255), or null for none.
     */
    public float[] getColorTransform() {
        return colorTransform;
    }

    public void setColorTransform(float[] colorTransform) {
        this.colorTransform = colorTransform;
    }

    /** The node's own colour transform, made (an identity one) if it has none. */
    public float[] requestColorTransform() {
        if (colorTransform == null) {
            // Multipliers of 1 and offsets of 0, so drawing with it changes no colour.
            colorTransform = new float[]{1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f};
        }
        return colorTransform;
    }

    /** Marks the colour transform as changed; the drawing reads it every frame, so nothing more is needed. */
    public void applyColorTransform() {
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** The same as {@link #isVisible()}. */
    public boolean getVisible() {
        return isVisible();
    }

    public Container getParent() {
        return parent;
    }

    public Container requireParent() {
        if (parent == null) {
            throw new IllegalStateException(name + " has no parent");
        }
        return parent;
    }

    public String requireName() {
        if (name == null) {
            throw new IllegalStateException("no name");
        }
        return name;
    }

    /** The stage this node is on, or null while it is not on one. */
    public Stage getStage() {
        DisplayObject o = this;
        // Climbs to the root; the node is on a stage only if that root is a Stage.
        while (o.parent != null) {
            o = o.parent;
        }
        return o instanceof Stage ? (Stage) o : null;
    }

    public Stage requireStage() {
        Stage stage = getStage();
        if (stage == null) {
            throw new IllegalStateException(name + " is not on a stage");
        }
        return stage;
    }

    /** Called when this node comes onto a stage, with its parents or by itself. */
    protected void doStageAdded() {
    }

    /** Called when this node leaves its stage, while it can still reach it. */
    protected void doStageRemoved() {
    }

    void dispatchStageAdded() {
        doStageAdded();
    }

    void dispatchStageRemoved() {
        doStageRemoved();
    }

    /** A point of this node's space in the stage's. */
    public Vector2 localToGlobal(Vector2 point) {
        float x = point.values[0];
        float y = point.values[1];
        // Applies each node's own position and scale, innermost first, ignoring rotation. Take a
        // node at x 10 with scale x 2 inside a parent at x 5 with scale 1: local 3 gives 10 + 6 =
        // 16, then 5 + 16 = 21.
        for (DisplayObject o = this; o != null; o = o.parent) {
            x = o.x + x * o.scaleX;
            y = o.y + y * o.scale;
        }
        return new Vector2(x, y);
    }

    /** A point of this node's space in the stage's, written into out. */
    public Vector2 localToGlobal(Vector2 point, Vector2 out) {
        // Computes into a new vector, then copies it into out.
        Vector2 global = localToGlobal(point);
        out.values[0] = global.values[0];
        out.values[1] = global.values[1];
        return out;
    }

    /** A point of the stage's space in this node's. */
    public Vector2 globalToLocal(Vector2 point) {
        return globalToLocal(point, new Vector2());
    }

    /** A point of the stage's space in this node's, written into out. */
    public Vector2 globalToLocal(Vector2 point, Vector2 out) {
        float x = point.values[0];
        float y = point.values[1];
        java.util.List<DisplayObject> chain = new java.util.ArrayList<>();
        // The root goes first, so the steps of localToGlobal are undone outermost first. For the
        // same example, 21 gives (21 - 5) / 1 = 16, then (16 - 10) / 2 = 3.
        for (DisplayObject o = this; o != null; o = o.parent) chain.add(0, o);
        for (DisplayObject o : chain) {
            x = (x - o.x) / o.scaleX;
            y = (y - o.y) / o.scale;
        }
        out.values[0] = x;
        out.values[1] = y;
        return out;
    }
}
