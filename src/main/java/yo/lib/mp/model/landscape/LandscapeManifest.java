package yo.lib.mp.model.landscape;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import geom.Vector2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.mp.pixi.Rectangle;
import yo.lib.mp.model.landscape.ui.LandscapeAction;

/** What a landscape's manifest file declares: the actions it offers. */
public class LandscapeManifest {

    /** How the landscape's frame sits on a screen of one orientation. */
    public static class OrientationInfo {
        /** The frame point the screen centres on. */
        public final Vector2 pivot;
        /** The part of the frame that shows around the pivot. */
        public final Rectangle undisclosedSize;

        public OrientationInfo(Vector2 pivot, Rectangle undisclosedSize) {
            this.pivot = pivot;
            this.undisclosedSize = undisclosedSize;
        }
    }

    private final LandscapeAction[] actions;
    /**
     * Keyed by the orientation numbers that the manifest's keys hold.
     */
    private final Map<Integer, OrientationInfo> orientations = new HashMap<>();
    private String name;
    private boolean paid;
    private SurpriseMenuUi surpriseMenuUi;

    public LandscapeManifest(LandscapeAction[] actions) {
        this.actions = actions;
    }

    /** Reads {"actions": [{"id": ..., "paid": ..., "development": ...}, ...]}. */
    public static LandscapeManifest fromJson(JSONObject json) throws JSONException {
        // A manifest without an actions array throws; each action needs an id, and its flags
        // default to false.
        JSONArray array = json.getJSONArray("actions");
        LandscapeAction[] actions = new LandscapeAction[array.length()];
        for (int i = 0; i < actions.length; i++) {
            JSONObject action = array.getJSONObject(i);
            actions[i] = new LandscapeAction(action.getString("id"), action.optBoolean("paid", false),
                    action.optBoolean("development", false));
        }
        LandscapeManifest manifest = new LandscapeManifest(actions);
        // Null, not an empty string, when the manifest has no name.
        manifest.name = json.optString("name", null);
        manifest.paid = json.optBoolean("paid", false);
        JSONArray surprises = json.optJSONArray("surpriseMenu");
        if (surprises != null) {
            // Without a surpriseMenu array the menu stays null.
            manifest.surpriseMenuUi = SurpriseMenuUi.fromJson(surprises);
        }
        JSONObject orientations = json.optJSONObject("orientations");
        if (orientations != null) {
            for (Iterator<String> keys = orientations.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject o = orientations.getJSONObject(key);
                JSONArray pivot = o.getJSONArray("pivot");
                JSONArray size = o.getJSONArray("undisclosedSize");
                // Keys must be integer strings such as "1", or this throws; each entry needs pivot
                // and undisclosedSize, two numbers each, and the size becomes a rectangle at the
                // origin.
                manifest.orientations.put(Integer.parseInt(key), new OrientationInfo(
                        new Vector2((float) pivot.getDouble(0), (float) pivot.getDouble(1)),
                        new Rectangle(0f, 0f, (float) size.getDouble(0), (float) size.getDouble(1))));
            }
        }
        return manifest;
    }

    /** How the frame sits on a screen of the orientation, or null when the manifest does not say. */
    public OrientationInfo getOrientationInfo(int orientation) {
        return orientations.get(orientation);
    }

    /** The actions, or null when the manifest could not be read. */
    public LandscapeAction[] getActions() {
        return actions;
    }

    /** The landscape's name, or null when the manifest gives none. */
    public String getName() {
        return name;
    }

    /** Only a paid licence, or a reward, opens the landscape. */
    public boolean isPaid() {
        return paid;
    }

    /** The surprises the landscape can play, or null when it has none. */
    public SurpriseMenuUi getSurpriseMenuUi() {
        return surpriseMenuUi;
    }
}
