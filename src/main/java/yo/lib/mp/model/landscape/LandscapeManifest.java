package yo.lib.mp.model.landscape;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.mp.model.landscape.ui.LandscapeAction;

/** What a landscape's manifest file declares: the actions it offers. */
public class LandscapeManifest {

    private final LandscapeAction[] actions;

    public LandscapeManifest(LandscapeAction[] actions) {
        this.actions = actions;
    }

    /** Reads {"actions": [{"id": ...}, ...]}. */
    public static LandscapeManifest fromJson(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("actions");
        LandscapeAction[] actions = new LandscapeAction[array.length()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = new LandscapeAction(array.getJSONObject(i).getString("id"));
        }
        return new LandscapeManifest(actions);
    }

    /** The actions, or null when the manifest could not be read. */
    public LandscapeAction[] getActions() {
        return actions;
    }
}
