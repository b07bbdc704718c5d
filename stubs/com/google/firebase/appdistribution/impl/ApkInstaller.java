package com.google.firebase.appdistribution.impl;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's ApkInstaller (not served here), the installer of a
 * downloaded APK: keeps the parts it is built from and does nothing else.
 */
final class ApkInstaller {
    final FirebaseAppDistributionLifecycleNotifier lifecycleNotifier;
    final Executor lightweightExecutor;

    ApkInstaller(FirebaseAppDistributionLifecycleNotifier lifecycleNotifier, Executor lightweightExecutor) {
        this.lifecycleNotifier = lifecycleNotifier;
        this.lightweightExecutor = lightweightExecutor;
    }
}
