package weather.server;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import location.LocationInfo;
import weather.WeatherRecord;

/**
 * Stand-in for the weather server (an outside service). It knows the providers and each
 * provider's stations that a test sets, and answers a stations request on the main looper, as a
 * network answer comes later, or fails with the error a test sets. It also knows each location's
 * info, current weather and forecast that a test (or the README's widget preview) sets, and answers
 * a location's request with them, or with null for a location it does not know, on the main looper
 * too. Nothing is set at the start.
 */
public final class WeatherServer {

    public interface StationsCallback {
        void onStations(List<Station> stations);

        void onError(String message);
    }

    public static final class Provider {
        public final String id;
        public final String name;
        /** Only for the full version. */
        public final boolean premium;

        public Provider(String id, String name, boolean premium) {
            this.id = id;
            this.name = name;
            this.premium = premium;
        }
    }

    public static final class Station {
        public final String id;
        public final String name;
        public final float distanceKm;

        public Station(String id, String name, float distanceKm) {
            this.id = id;
            this.name = name;
            this.distanceKm = distanceKm;
        }
    }

    private static final List<Provider> providers = new ArrayList<>();
    private static final Map<String, List<Station>> stations = new LinkedHashMap<>();
    private static String error;
    private static final Map<String, Answer> answers = new HashMap<>();

    private WeatherServer() {
    }

    public static List<Provider> getProviders() {
        return new ArrayList<>(providers);
    }

    /** Stations of the provider, or of the first provider when the id is null. */
    public static void requestStations(String providerId, StationsCallback callback) {
        String id = providerId != null ? providerId : providers.isEmpty() ? null : providers.get(0).id;
        String failure = error;
        List<Station> answer = new ArrayList<>();
        if (stations.containsKey(id)) answer.addAll(stations.get(id));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) callback.onError(failure); else callback.onStations(answer);
        });
    }

    /** For tests: the providers the server knows, with no stations. */
    public static void setProviders(List<Provider> list) {
        providers.clear();
        providers.addAll(list);
        stations.clear();
    }

    /** For tests. */
    public static void setStations(String providerId, List<Station> list) {
        stations.put(providerId, new ArrayList<>(list));
    }

    /** For tests: the error the following requests fail with, none when null. */
    public static void setError(String message) {
        error = message;
    }

    public interface Callback {
        void onAnswer(Answer answer);
    }

    /** What the server tells about a location. */
    public static final class Answer {
        public final LocationInfo info;
        public final WeatherRecord current;
        public final List<WeatherRecord> forecast;

        public Answer(LocationInfo info, WeatherRecord current, List<WeatherRecord> forecast) {
            this.info = info;
            this.current = current;
            this.forecast = forecast;
        }
    }

    /** For tests: what the server answers for the location. */
    public static void set(String locationId, Answer answer) {
        answers.put(locationId, answer);
    }

    public static void request(String locationId, Callback callback) {
        Answer answer = answers.get(locationId);
        new Handler(Looper.getMainLooper()).post(() -> callback.onAnswer(answer));
    }
}
