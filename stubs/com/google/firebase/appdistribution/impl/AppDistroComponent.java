/*
 * Carries no Dagger annotations, whereas the SDK's interface is a Dagger component whose builder
 * setters bind instances and from which Dagger generates DaggerAppDistroComponent.
 */
package com.google.firebase.appdistribution.impl;

import android.content.ContentResolver;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.appdistribution.FirebaseAppDistribution;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for the tester-update SDK's component interface (not served here), which
 * DaggerAppDistroComponent implements: the graph's entry points, its builder and its module.
 */
interface AppDistroComponent {
    FirebaseAppDistribution getAppDistribution();

    FirebaseAppDistributionLifecycleNotifier getLifecycleNotifier();

    void inject(FeedbackActivity activity);

    void inject(TakeScreenshotAndStartFeedbackActivity activity);

    interface Builder {
        Builder setApplicationContext(Context applicationContext);

        Builder setOptions(FirebaseOptions options);

        Builder setApp(FirebaseApp app);

        Builder setFis(Provider<FirebaseInstallationsApi> fis);

        Builder setBackgroundExecutor(ScheduledExecutorService backgroundExecutor);

        Builder setBlockingExecutor(ScheduledExecutorService blockingExecutor);

        Builder setLightweightExecutor(ScheduledExecutorService lightweightExecutor);

        Builder setUiThreadExecutor(Executor uiThreadExecutor);

        AppDistroComponent build();
    }

    abstract class MainModule {
        private MainModule() {
        }

        static ContentResolver bindContentResolver(Context applicationContext) {
            return applicationContext.getContentResolver();
        }
    }
}
