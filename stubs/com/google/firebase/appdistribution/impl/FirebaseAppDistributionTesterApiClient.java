package com.google.firebase.appdistribution.impl;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's FirebaseAppDistributionTesterApiClient (not served here),
 * the client of the tester service: keeps the parts it is built from and does nothing else.
 */
final class FirebaseAppDistributionTesterApiClient {
    final FirebaseOptions options;
    final Provider<FirebaseInstallationsApi> installationsApi;
    final TesterApiHttpClient httpClient;
    final Executor blockingExecutor;

    FirebaseAppDistributionTesterApiClient(FirebaseOptions options, Provider<FirebaseInstallationsApi> installationsApi, TesterApiHttpClient httpClient, Executor blockingExecutor) {
        this.options = options;
        this.installationsApi = installationsApi;
        this.httpClient = httpClient;
        this.blockingExecutor = blockingExecutor;
    }
}
