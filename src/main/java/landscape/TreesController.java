package landscape;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.pixi.DisplayObject;

/** The landscape's trees, which a shot may show or hide one by one. */
public class TreesController {

    public final List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
    }

    /** Registers a tree, shown or hidden as its display object is. */
    public void add(DisplayObject view) {
        // Each call adds a new item in the order of the calls; adding the same view twice gives
        // two items.
        items.add(new Item(new Tree(view)));
    }

    public static class Item {
        public final Tree tree;

        public Item(Tree tree) {
            this.tree = tree;
        }
    }

    public static class Tree {
        /** Set when the tree is shown or hidden by hand. */
        public boolean manual;
        private final DisplayObject view;

        public Tree(DisplayObject view) {
            this.view = view;
        }

        public boolean isShown() {
            // Read from the display object, not stored here, so a visibility change made elsewhere
            // shows up here too.
            return view.isVisible();
        }

        public void setShown(boolean shown) {
            view.setVisible(shown);
        }
    }
}
