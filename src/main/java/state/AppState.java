package state;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import rs.core.event.Event;
import rs.core.event.Signal;

/**
 * The app's state that its widgets follow: the options (temperature units), and the home
 * location, which a widget set to "#home" shows.
 */
public final class AppState {
    public static final AppState INSTANCE = new AppState();

    /** Told when the app's state changes; the flag says whether the home location changed. */
    public interface SettingsChangeListener {
        void onSettingsChanged(boolean homeChanged);
    }

    private final Options options = new Options();
    private final List<SettingsChangeListener> changeListeners = new ArrayList<>();
    private String homeLocationId = "home";

    private AppState() {
    }

    public Options getOptions() {
        return options;
    }

    public String getHomeLocationId() {
        return homeLocationId;
    }

    public void setHomeLocationId(String locationId) {
        // locationId must not be null, because equals is called on it.
        boolean changed = !locationId.equals(homeLocationId);
        homeLocationId = locationId;
        // Listeners are told on every call, with false when the id is unchanged; iterating a copy
        // lets a listener remove itself during dispatch.
        for (SettingsChangeListener listener : new ArrayList<>(changeListeners)) {
            listener.onSettingsChanged(changed);
        }
    }

    public void addChangeListener(SettingsChangeListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(SettingsChangeListener listener) {
        changeListeners.remove(listener);
    }

    /**
     * The user's options, as the settings screen keeps them in the default preferences; onChange is
     * dispatched when one changes.
     */
    public static final class Options {
        public final Signal<Event> onChange = new Signal<>();
        private SharedPreferences prefs;
        /**
         * Held in a field because SharedPreferences keeps its listeners weakly, and a lambda with
         * no strong reference would stop being called.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
                (p, key) -> onChange.dispatch(new Event("change"));

        /** Reads the options of the starting app. */
        public void load(Context context) {
            // Unregisters first, so loading again keeps a single registration.
            if (prefs != null) prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        }

        public boolean isFahrenheit() {
            // Before load, with no stored unit, or with any value other than "f", this reads as
            // Celsius.
            return prefs != null && "f".equals(prefs.getString("temperature_unit", "c"));
        }
    }
}
