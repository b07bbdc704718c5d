package yo.lib.mp.model.landscape;

import android.content.SharedPreferences;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;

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
    /** Where the landscape's attributes are kept between runs of the app; none keeps them. */
    private SharedPreferences attributes;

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
        // A case-sensitive prefix test; a null id throws.
        return id.startsWith("content:");
    }

    /** A landscape of the user's own, in a folder on the device. */
    public static boolean isLocal(String id) {
        // A case-sensitive prefix test; a null id throws.
        return id.startsWith("file:");
    }

    public JSONObject getCustomJson() {
        return customJson;
    }

    /** A flag of the custom settings, false when it is not set. */
    public boolean getBoolean(String key) {
        // Without custom settings, or without the key, the flag is false.
        return customJson != null && customJson.optBoolean(key, false);
    }

    public void setAttributeStore(SharedPreferences attributes) {
        this.attributes = attributes;
    }

    /** Keeps the value under the key for the next runs; null removes it. */
    public void setAttribute(String key, JsonElement value) {
        // Without a store, the value is dropped silently.
        if (attributes == null) return;
        SharedPreferences.Editor editor = attributes.edit();
        if (value == null) editor.remove(key);
        else editor.putString(key, value.toString());
        // apply writes in the background, but the same preferences read the new value back at
        // once.
        editor.apply();
    }

    /** The value kept under the key, or null. */
    public JsonElement getJson(String key) {
        String text = attributes == null ? null : attributes.getString(key, null);
        // A stored text that is not valid JSON throws here.
        return text == null ? null : Json.Default.parseToJsonElement(text);
    }

    public void setCustomJson(JSONObject customJson) {
        this.customJson = customJson;
        // Announced even when the same object is set again.
        LandscapeInfoDelta delta = new LandscapeInfoDelta();
        delta.customJson = true;
        onChange.dispatch(new DeltaEvent(delta));
    }
}
