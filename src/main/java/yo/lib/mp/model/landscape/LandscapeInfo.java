package yo.lib.mp.model.landscape;

import org.json.JSONObject;

import rs.core.event.DeltaEvent;
import rs.core.event.Signal;

/**
 * A landscape as the app knows it: its manifest and the user's custom settings for it (a JSON
 * object, null when there are none). Changes are announced on {@link #onChange} as a
 * {@link DeltaEvent} carrying a {@link LandscapeInfoDelta}.
 */
public class LandscapeInfo {

    public final Signal<DeltaEvent> onChange = new Signal<>();

    private final LandscapeManifest manifest;
    private JSONObject customJson;

    public LandscapeInfo(LandscapeManifest manifest) {
        this.manifest = manifest;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    public JSONObject getCustomJson() {
        return customJson;
    }

    /** A flag of the custom settings, false when it is not set. */
    public boolean getBoolean(String key) {
        return customJson != null && customJson.optBoolean(key, false);
    }

    public void setCustomJson(JSONObject customJson) {
        this.customJson = customJson;
        LandscapeInfoDelta delta = new LandscapeInfoDelta();
        delta.customJson = true;
        onChange.dispatch(new DeltaEvent(delta));
    }
}
