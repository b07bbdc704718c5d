package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/** Stand-in for the tester-update SDK's generated factory of ReleaseIdentifier (not served here): builds a new one on each get(). */
final class ReleaseIdentifier_Factory {
    private ReleaseIdentifier_Factory() {
    }

    static Factory<ReleaseIdentifier> create(Provider<?> applicationContextProvider, Provider<?> testerApiClientProvider, Provider<?> devModeDetectorProvider, Provider<?> backgroundExecutorProvider, Provider<?> lightweightExecutorProvider) {
        return () -> new ReleaseIdentifier((Context) applicationContextProvider.get(), (FirebaseAppDistributionTesterApiClient) testerApiClientProvider.get(), (DevModeDetector) devModeDetectorProvider.get(), (Executor) backgroundExecutorProvider.get(), (Executor) lightweightExecutorProvider.get());
    }
}
