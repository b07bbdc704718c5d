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
    private String id;

    public LandscapeInfo(LandscapeManifest manifest) {
        this.manifest = manifest;
    }

    public LandscapeManifest getManifest() {
        return manifest;
    }

    public boolean getHasManifest() {
        return manifest != null;
    }

    /** Where the landscape is: an asset name, a file: URL or a content: URL. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** A landscape that another app hands over at a content URL. */
    public static boolean isContentUrl(String id) {
        return id.startsWith("content:");
    }

    /** A landscape of the user's own, in a folder on the device. */
    public static boolean isLocal(String id) {
        return id.startsWith("file:");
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
