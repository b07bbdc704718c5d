package weather.server;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import location.LocationInfo;
import weather.WeatherRecord;

/**
 * Stand-in for the outside weather server. It knows what was set for each location (by a test or
 * by the README's widget preview) and answers a request with it, or with null for a location it
 * does not know, on the main looper, as a network answer would come.
 */
public final class WeatherServer {
    private static final Map<String, Answer> answers = new HashMap<>();

    private WeatherServer() {
    }

    public interface Callback {
        void onAnswer(Answer answer);
    }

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

    public static void set(String locationId, Answer answer) {
        answers.put(locationId, answer);
    }

    public static void request(String locationId, Callback callback) {
        Answer answer = answers.get(locationId);
        new Handler(Looper.getMainLooper()).post(() -> callback.onAnswer(answer));
    }
}
