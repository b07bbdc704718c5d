package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A display object holding others; children are drawn in order, the last on top. */
public class Container extends DisplayObject {

    private final List<DisplayObject> children = new ArrayList<>();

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
    }

    public void removeChild(DisplayObject child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    /** The first child with the given name, or null. */
    public DisplayObject getChildByName(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }
}
