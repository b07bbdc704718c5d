package com.google.firebase.appdistribution.impl;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's ReleaseIdentifier (not served here), the finder of the
 * installed release: keeps the parts it is built from and does nothing else.
 */
final class ReleaseIdentifier {
    final Context applicationContext;
    final FirebaseAppDistributionTesterApiClient testerApiClient;
    final DevModeDetector devModeDetector;
    final Executor backgroundExecutor;
    final Executor lightweightExecutor;

    ReleaseIdentifier(Context applicationContext, FirebaseAppDistributionTesterApiClient testerApiClient, DevModeDetector devModeDetector, Executor backgroundExecutor, Executor lightweightExecutor) {
        this.applicationContext = applicationContext;
        this.testerApiClient = testerApiClient;
        this.devModeDetector = devModeDetector;
        this.backgroundExecutor = backgroundExecutor;
        this.lightweightExecutor = lightweightExecutor;
    }
}
