package host;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.FirebaseApp;

import ads.StandInAdProvider;
import app.weather.notification.ForecastNotifier;
import ads.StandInConsentController;
import kotlin.Unit;
import rs.core.MpLoggerKt;
import state.AppState;
import yo.app.R;
import yo.lib.mp.model.RemoteConfigLoadTask;
import yo.lib.mp.model.YoAdvertising;
import yo.lib.mp.model.YoModel;
import yo.lib.mp.model.ad.YoAdvertisingAccess;
import weather.LocationWeather;

/**
 * The app's Application: holds the application context for code that has no view at hand, and
 * starts Firebase with the app's components (the tester-update component among them), advertising
 * and the forecast notice.
 */
public class AppHost extends Application {

    /**
     * Set in onCreate; null until then.
     */
    private static AppHost instance;

    /** The weather the app knows, by location id. */
    public final Map<String, LocationWeather> locationWeathers = new HashMap<>();

    public static AppHost instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code started below can reach the app through instance().
        instance = this;
        FirebaseApp.initializeApp(this);
        startAdvertising();
        AppState.INSTANCE.getOptions().load(this);
        new ForecastNotifier(this).start();
    }

    /**
     * Sets up the ad providers and the consent controller, loads the remote config, and once it
     * has loaded (and downloaded, when required) decides whether ads come from the Russian network.
     */
    private void startAdvertising() {
        YoModel.getLicenseManager().detectUserOrigin(this);
        YoAdvertisingAccess.setPrimaryAdvertising(StandInAdProvider.ADMOB);
        YoAdvertising ad = YoModel.getAd();
        ad.setYandexAdvertising(StandInAdProvider.YANDEX);
        ad.setMyTargetAdvertising(StandInAdProvider.MY_TARGET);
        ad.setConsentController(new StandInConsentController());
        // The defaults come from the app's XML resource, read only when the task asks for them.
        RemoteConfigLoadTask task = new RemoteConfigLoadTask(() -> getResources().getXml(R.xml.remote_config_defaults));
        task.setOnFinishCallbackFun(event -> {
            // Runs once the task finishes, so the Russian-network choice sees the loaded remote
            // config.
            ad.initToUseRussianNetwork();
            MpLoggerKt.log("Remote config loaded, downloaded: " + YoModel.getRemoteConfig().getWasDownloaded()
                    + "; ads from the Russian network: " + ad.getToUseRussianNetwork());
            // A Kotlin function type called from Java has to return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        task.start();
    }

    /**
     * The Application itself, which lives as long as the process.
     */
    public Context getContext() {
        return this;
    }
}
