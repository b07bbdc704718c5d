package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A display object holding others; children are drawn in order, the last on top, and only inside
 * the clip rectangle when one is set.
 */
public class Container extends DisplayObject {

    private final List<DisplayObject> children = new ArrayList<>();
    private Rectangle clipRect;

    public List<DisplayObject> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        children.add(Math.min(index, children.size()), child);
        child.parent = this;
        if (getStage() != null) {
            child.dispatchStageAdded();
        }
    }

    public void removeChild(DisplayObject child) {
        if (children.contains(child)) {
            if (getStage() != null) {
                child.dispatchStageRemoved();
            }
            children.remove(child);
            child.parent = null;
        }
    }

    public void removeChildren() {
        for (DisplayObject child : new ArrayList<>(children)) {
            removeChild(child);
        }
    }

    /** The part of this container's space its children are drawn in; null draws them all. */
    public Rectangle getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rectangle clipRect) {
        this.clipRect = clipRect;
    }

    /** The clip in the stage's space is worked out as the stage is drawn: it asks for a drawing. */
    public void invalidateWorldClipRect() {
        Stage stage = getStage();
        if (stage != null && stage.getRenderer() != null) {
            stage.getRenderer().invalidate();
        }
    }

    @Override
    void dispatchStageAdded() {
        // Children that the container adds as it comes on the stage come on by themselves.
        List<DisplayObject> staged = new ArrayList<>(children);
        doStageAdded();
        for (DisplayObject child : staged) {
            child.dispatchStageAdded();
        }
    }

    @Override
    void dispatchStageRemoved() {
        for (DisplayObject child : new ArrayList<>(children)) {
            child.dispatchStageRemoved();
        }
        doStageRemoved();
    }
}
