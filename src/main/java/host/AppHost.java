package host;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application: holds the application context for code that has no view at hand, and
 * starts Firebase with the app's components (the tester-update component among them).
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
        FirebaseApp.initializeApp(this);
    }

    public Context getContext() {
        return this;
    }
}
