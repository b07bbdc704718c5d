package com.google.firebase.appdistribution.impl;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's ScreenshotTaker (not served here), the screenshot taker for
 * feedback: keeps the parts it is built from and does nothing else.
 */
final class ScreenshotTaker {
    final Context applicationContext;
    final FirebaseAppDistributionLifecycleNotifier lifecycleNotifier;
    final Executor backgroundExecutor;

    ScreenshotTaker(Context applicationContext, FirebaseAppDistributionLifecycleNotifier lifecycleNotifier, Executor backgroundExecutor) {
        this.applicationContext = applicationContext;
        this.lifecycleNotifier = lifecycleNotifier;
        this.backgroundExecutor = backgroundExecutor;
    }
}
