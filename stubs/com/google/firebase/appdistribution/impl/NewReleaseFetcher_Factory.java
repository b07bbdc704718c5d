package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

import java.util.concurrent.Executor;

import provider.DependencyProvider;

/** Stand-in for the tester-update SDK's generated factory of NewReleaseFetcher (not served here): builds a new one on each get(). */
final class NewReleaseFetcher_Factory {
    private NewReleaseFetcher_Factory() {
    }

    static Factory<NewReleaseFetcher> create(DependencyProvider<?> applicationContextProvider, DependencyProvider<?> testerApiClientProvider, DependencyProvider<?> releaseIdentifierProvider, DependencyProvider<?> devModeDetectorProvider, DependencyProvider<?> lightweightExecutorProvider) {
        return () -> new NewReleaseFetcher((Context) applicationContextProvider.get(), (FirebaseAppDistributionTesterApiClient) testerApiClientProvider.get(), (ReleaseIdentifier) releaseIdentifierProvider.get(), (DevModeDetector) devModeDetectorProvider.get(), (Executor) lightweightExecutorProvider.get());
    }
}
