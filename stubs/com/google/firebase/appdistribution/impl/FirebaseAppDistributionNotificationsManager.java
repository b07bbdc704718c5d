package com.google.firebase.appdistribution.impl;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for the tester-update SDK's FirebaseAppDistributionNotificationsManager (not served
 * here), the poster of progress and feedback notifications: keeps the parts it is built from and
 * does nothing else.
 */
final class FirebaseAppDistributionNotificationsManager {
    final Context applicationContext;
    final AppIconSource appIconSource;
    final FirebaseAppDistributionLifecycleNotifier lifecycleNotifier;
    final ScheduledExecutorService scheduledExecutor;
    final Executor uiThreadExecutor;

    FirebaseAppDistributionNotificationsManager(Context applicationContext, AppIconSource appIconSource, FirebaseAppDistributionLifecycleNotifier lifecycleNotifier, ScheduledExecutorService scheduledExecutor, Executor uiThreadExecutor) {
        this.applicationContext = applicationContext;
        this.appIconSource = appIconSource;
        this.lifecycleNotifier = lifecycleNotifier;
        this.scheduledExecutor = scheduledExecutor;
        this.uiThreadExecutor = uiThreadExecutor;
    }
}
