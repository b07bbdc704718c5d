package com.google.firebase.appdistribution.impl;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's AabUpdater (not served here), the updater that sends an app
 * bundle release to the store: keeps the parts it is built from and does nothing else.
 */
final class AabUpdater {
    final FirebaseAppDistributionLifecycleNotifier lifecycleNotifier;
    final HttpsUrlConnectionFactory httpsUrlConnectionFactory;
    final Executor blockingExecutor;
    final Executor lightweightExecutor;

    AabUpdater(FirebaseAppDistributionLifecycleNotifier lifecycleNotifier, HttpsUrlConnectionFactory httpsUrlConnectionFactory, Executor blockingExecutor, Executor lightweightExecutor) {
        this.lifecycleNotifier = lifecycleNotifier;
        this.httpsUrlConnectionFactory = httpsUrlConnectionFactory;
        this.blockingExecutor = blockingExecutor;
        this.lightweightExecutor = lightweightExecutor;
    }
}
