package state;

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
        boolean changed = !locationId.equals(homeLocationId);
        homeLocationId = locationId;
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

    /** The user's options; onChange is dispatched when one changes. */
    public static final class Options {
        public final Signal<Event> onChange = new Signal<>();
        private boolean fahrenheit;

        public boolean isFahrenheit() {
            return fahrenheit;
        }

        public void setFahrenheit(boolean fahrenheit) {
            this.fahrenheit = fahrenheit;
            onChange.dispatch(new Event("change"));
        }
    }
}
