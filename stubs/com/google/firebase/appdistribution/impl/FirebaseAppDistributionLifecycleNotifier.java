package com.google.firebase.appdistribution.impl;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's FirebaseAppDistributionLifecycleNotifier (not served here),
 * the tracker of the app's current activity: keeps the parts it is built from and does nothing
 * else.
 */
final class FirebaseAppDistributionLifecycleNotifier {
    final Executor uiThreadExecutor;

    FirebaseAppDistributionLifecycleNotifier(Executor uiThreadExecutor) {
        this.uiThreadExecutor = uiThreadExecutor;
    }
}
