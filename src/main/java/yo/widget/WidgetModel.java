package yo.widget;

import state.AppState;
import weather.LocationWeather;

/** What a widget shows: its location, that location's weather, and its settings. */
public final class WidgetModel {
    private final WidgetParams params;
    private final Location location = new Location();
    private String locationId;

    public WidgetModel(WidgetParams params) {
        this.params = params;
        // The location is bound once here. It changes only when bindLocation is called again.
        bindLocation();
    }

    /** Takes the widget's location as it is now; "#home" is read as the app's home location. */
    public void bindLocation() {
        locationId = resolveLocationId();
    }

    /** Whether the location has changed (the home moved) since it was bound. */
    public boolean isLocationChanged() {
        // Only a "#home" widget can change here, when the home moves; a fixed location always
        // resolves to itself.
        return !resolveLocationId().equals(locationId);
    }

    private String resolveLocationId() {
        String id = params.getLocationId();
        return WidgetParams.HOME.equals(id) ? AppState.INSTANCE.getHomeLocationId() : id;
    }

    public Location getLocation() {
        return location;
    }

    public LocationWeather getWeather() {
        return LocationWeather.get(location.getId());
    }

    /** The background's opacity, 0 to 255. */
    public int getBackground() {
        return params.getBackground();
    }

    public Settings getSettings() {
        // A new Settings on each call, read from the preferences at that moment.
        Settings settings = new Settings();
        settings.fitMode = params.getFitMode();
        return settings;
    }

    public final class Location {
        public String getId() {
            // The bound id, not the current one, so it holds steady until the next bindLocation.
            return locationId;
        }
    }

    public static final class Settings {
        /** 1: the temperature's text is sized to fit the widget's width. */
        public int fitMode;
    }
}
