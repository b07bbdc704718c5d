package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's TesterSignInManager (not served here), the tester's browser
 * sign-in (no one is ever signed in here): keeps the parts it is built from and does nothing else.
 */
final class TesterSignInManager {
    final Context applicationContext;
    final FirebaseOptions options;
    final Provider<FirebaseInstallationsApi> installationsApi;
    final SignInStorage signInStorage;
    final FirebaseAppDistributionLifecycleNotifier lifecycleNotifier;
    final DevModeDetector devModeDetector;
    final Executor lightweightExecutor;

    TesterSignInManager(Context applicationContext, FirebaseOptions options, Provider<FirebaseInstallationsApi> installationsApi, SignInStorage signInStorage, FirebaseAppDistributionLifecycleNotifier lifecycleNotifier, DevModeDetector devModeDetector, Executor lightweightExecutor) {
        this.applicationContext = applicationContext;
        this.options = options;
        this.installationsApi = installationsApi;
        this.signInStorage = signInStorage;
        this.lifecycleNotifier = lifecycleNotifier;
        this.devModeDetector = devModeDetector;
        this.lightweightExecutor = lightweightExecutor;
    }
}
