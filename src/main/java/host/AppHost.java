package host;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import app.weather.notification.ForecastNotifier;
import weather.LocationWeather;

/**
 * The app's Application: holds the application context for code that has no view at hand.
 */
public class AppHost extends Application {

    private static AppHost instance;

    /** The weather the app knows, by location id. */
    public final Map<String, LocationWeather> locationWeathers = new HashMap<>();

    public static AppHost instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new ForecastNotifier(this).start();
    }

    public Context getContext() {
        return this;
    }
}
