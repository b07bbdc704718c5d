package landscape;

import java.util.ArrayList;
import java.util.List;

/** The landscape's trees, which a shot may show or hide one by one. */
public class TreesController {

    public final List<Item> items = new ArrayList<>();

    public List<Item> getItems() {
        return items;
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
        private boolean shown = true;

        public boolean isShown() {
            return shown;
        }

        public void setShown(boolean shown) {
            this.shown = shown;
        }
    }
}
