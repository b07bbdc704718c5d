package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/** Stand-in for the tester-update SDK's generated factory of NewReleaseFetcher (not served here): builds a new one on each get(). */
final class NewReleaseFetcher_Factory {
    private NewReleaseFetcher_Factory() {
    }

    static Factory<NewReleaseFetcher> create(Provider<?> applicationContextProvider, Provider<?> testerApiClientProvider, Provider<?> releaseIdentifierProvider, Provider<?> devModeDetectorProvider, Provider<?> lightweightExecutorProvider) {
        return () -> new NewReleaseFetcher((Context) applicationContextProvider.get(), (FirebaseAppDistributionTesterApiClient) testerApiClientProvider.get(), (ReleaseIdentifier) releaseIdentifierProvider.get(), (DevModeDetector) devModeDetectorProvider.get(), (Executor) lightweightExecutorProvider.get());
    }
}
