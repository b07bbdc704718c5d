package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.internal.FirebaseAppDistributionProxy;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's FirebaseAppDistributionImpl (not served here), the
 * implementation of the tester-update entry type: keeps the parts it is built from and does
 * nothing else.
 */
public final class FirebaseAppDistributionImpl extends FirebaseAppDistributionProxy {
    final Context applicationContext;
    final TesterSignInManager signInManager;
    final NewReleaseFetcher releaseFetcher;
    final ApkUpdater apkUpdater;
    final AabUpdater aabUpdater;
    final SignInStorage signInStorage;
    final FirebaseAppDistributionLifecycleNotifier lifecycleNotifier;
    final ReleaseIdentifier releaseIdentifier;
    final ScreenshotTaker screenshotTaker;
    final FirebaseAppDistributionNotificationsManager notificationsManager;
    final Executor lightweightExecutor;
    final Executor uiThreadExecutor;

    FirebaseAppDistributionImpl(Context applicationContext, TesterSignInManager signInManager, NewReleaseFetcher releaseFetcher, ApkUpdater apkUpdater, AabUpdater aabUpdater, SignInStorage signInStorage, FirebaseAppDistributionLifecycleNotifier lifecycleNotifier, ReleaseIdentifier releaseIdentifier, ScreenshotTaker screenshotTaker, FirebaseAppDistributionNotificationsManager notificationsManager, Executor lightweightExecutor, Executor uiThreadExecutor) {
        this.applicationContext = applicationContext;
        this.signInManager = signInManager;
        this.releaseFetcher = releaseFetcher;
        this.apkUpdater = apkUpdater;
        this.aabUpdater = aabUpdater;
        this.signInStorage = signInStorage;
        this.lifecycleNotifier = lifecycleNotifier;
        this.releaseIdentifier = releaseIdentifier;
        this.screenshotTaker = screenshotTaker;
        this.notificationsManager = notificationsManager;
        this.lightweightExecutor = lightweightExecutor;
        this.uiThreadExecutor = uiThreadExecutor;
    }
}
