package host;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: holds the application context for code that has no view at hand.
 */
public class AppHost extends Application {

    private static AppHost instance;

    public static AppHost instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public Context getContext() {
        return this;
    }
}
