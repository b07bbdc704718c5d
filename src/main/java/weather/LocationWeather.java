package weather;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.AppHost;
import location.LocationInfoCache;
import rs.core.event.Event;
import rs.core.event.Signal;
import weather.server.WeatherServer;

/**
 * The weather of one location as the app knows it: the current weather and the forecast, loaded
 * from the weather server. onChange is dispatched each time an answer comes in.
 */
public final class LocationWeather {
    public final String locationId;
    public final Signal<Event> onChange = new Signal<>();
    public WeatherRecord current;
    public List<WeatherRecord> forecast = new ArrayList<>();

    private LocationWeather(String locationId) {
        this.locationId = locationId;
    }

    /** The running app's weather of the location. */
    public static LocationWeather get(String locationId) {
        // One object per location id, kept in the app host's map, so listeners on onChange stay
        // with it.
        Map<String, LocationWeather> all = AppHost.instance().locationWeathers;
        LocationWeather weather = all.get(locationId);
        if (weather == null) {
            weather = new LocationWeather(locationId);
            all.put(locationId, weather);
        }
        return weather;
    }

    /** Asks the server; the answer, when it comes, replaces what is known. */
    public void load() {
        WeatherServer.request(locationId, answer -> {
            // No answer: what is known stays and no change is dispatched.
            if (answer == null) return;
            // The location info is cached before the new weather is set and listeners are told.
            LocationInfoCache.put(answer.info);
            current = answer.current;
            forecast = answer.forecast;
            onChange.dispatch(new Event("change"));
        });
    }

    /** The first forecast record on the day after the current weather's, in the location's time. */
    public WeatherRecord getTomorrow(float timeZoneOffset) {
        // Null until the first answer has come in.
        if (current == null) return null;
        // Hours to milliseconds: an offset of 5.5 is 19800000 ms.
        long offset = (long) (timeZoneOffset * 3600000L);
        // floorDiv, not /: a time of -1 ms falls on day -1, not day 0.
        long today = Math.floorDiv(current.time + offset, 86400000L);
        for (WeatherRecord record : forecast) {
            // The first match in list order.
            if (Math.floorDiv(record.time + offset, 86400000L) == today + 1) return record;
        }
        return null;
    }
}
