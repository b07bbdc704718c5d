package rs.lib.mp.pixi;

import hash.StringHashes;

/**
 * A node of the scene graph: a name, a position and a scale relative to its parent, an alpha and
 * a visible flag. A node is drawn when it and all its ancestors are visible.
 */
public class DisplayObject {

    private String name;
    private long nameHash;
    private float x;
    private float y;
    private float scale = 1f;
    private float alpha = 1f;
    private boolean visible = true;
    Container parent;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        nameHash = name == null ? 0 : StringHashes.hash(name);
    }

    /** The hash of the name, as {@link StringHashes#hash(String)} gives it. */
    public long getNameHash_pVg5ArA() {
        return nameHash;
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

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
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
}
