package com.google.firebase.appdistribution.impl;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's ApkUpdater (not served here), the downloader of an APK
 * release: keeps the parts it is built from and does nothing else.
 */
final class ApkUpdater {
    final Context applicationContext;
    final ApkInstaller apkInstaller;
    final FirebaseAppDistributionNotificationsManager notificationsManager;
    final HttpsUrlConnectionFactory httpsUrlConnectionFactory;
    final FirebaseAppDistributionLifecycleNotifier lifecycleNotifier;
    final Executor blockingExecutor;
    final Executor lightweightExecutor;

    ApkUpdater(Context applicationContext, ApkInstaller apkInstaller, FirebaseAppDistributionNotificationsManager notificationsManager, HttpsUrlConnectionFactory httpsUrlConnectionFactory, FirebaseAppDistributionLifecycleNotifier lifecycleNotifier, Executor blockingExecutor, Executor lightweightExecutor) {
        this.applicationContext = applicationContext;
        this.apkInstaller = apkInstaller;
        this.notificationsManager = notificationsManager;
        this.httpsUrlConnectionFactory = httpsUrlConnectionFactory;
        this.lifecycleNotifier = lifecycleNotifier;
        this.blockingExecutor = blockingExecutor;
        this.lightweightExecutor = lightweightExecutor;
    }
}
