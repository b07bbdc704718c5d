/*
 * Parses a JSON array of objects into an ordered list of immutable items, each with an id, a label
 * and an optional emoji. fromJson builds a fresh menu and appends one item per array element in
 * array order, and getChildren hands out that same list.
 */
package yo.lib.mp.model.landscape;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The surprise menu a landscape's manifest declares: [{"id", "label", "emoji"}, ...]. */
public class SurpriseMenuUi {

    public static class Item {
        private final String id;
        private final String label;
        private final String emoji;

        public Item(String id, String label, String emoji) {
            this.id = id;
            this.label = label;
            this.emoji = emoji;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public String getEmoji() {
            return emoji;
        }
    }

    private final List<Item> children = new ArrayList<>();

    static SurpriseMenuUi fromJson(JSONArray array) throws JSONException {
        SurpriseMenuUi menu = new SurpriseMenuUi();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // getString throws JSONException when "id" or "label" is missing, which ends the whole
            // parse; a missing "emoji" becomes null instead.
            menu.children.add(new Item(o.getString("id"), o.getString("label"), o.optString("emoji", null)));
        }
        return menu;
    }

    public List<Item> getChildren() {
        // Returns the menu's own mutable list, not a copy, so a caller's changes alter the menu.
        return children;
    }
}
