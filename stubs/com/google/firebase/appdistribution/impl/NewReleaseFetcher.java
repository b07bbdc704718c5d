package com.google.firebase.appdistribution.impl;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's NewReleaseFetcher (not served here), the check for a newer
 * release: keeps the parts it is built from and does nothing else.
 */
final class NewReleaseFetcher {
    final Context applicationContext;
    final FirebaseAppDistributionTesterApiClient testerApiClient;
    final ReleaseIdentifier releaseIdentifier;
    final DevModeDetector devModeDetector;
    final Executor lightweightExecutor;

    NewReleaseFetcher(Context applicationContext, FirebaseAppDistributionTesterApiClient testerApiClient, ReleaseIdentifier releaseIdentifier, DevModeDetector devModeDetector, Executor lightweightExecutor) {
        this.applicationContext = applicationContext;
        this.testerApiClient = testerApiClient;
        this.releaseIdentifier = releaseIdentifier;
        this.devModeDetector = devModeDetector;
        this.lightweightExecutor = lightweightExecutor;
    }
}
