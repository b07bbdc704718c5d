/*
 * Builds FirebaseAppDistributionTesterApiClient instances from four stored javax.inject providers.
 * Each get() call reads every provider once, casts the results and passes them to newInstance,
 * which casts the HTTP client to TesterApiHttpClient and calls the client's constructor. The
 * installations dependency is itself a Firebase Provider, so the client gets a handle it can
 * resolve later rather than a FirebaseInstallationsApi instance.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;

/**
 * Only the Blocking qualifier appears here; the empty ScopeMetadata means no scope, so each get()
 * builds a separate client.
 */
@QualifierMetadata("com.google.firebase.annotations.concurrent.Blocking")
@DaggerGenerated
@ScopeMetadata
public final class FirebaseAppDistributionTesterApiClient_Factory implements Factory<FirebaseAppDistributionTesterApiClient> {
    private final javax.inject.Provider blockingExecutorProvider;
    /**
     * Its get() must return a com.google.firebase.inject.Provider wrapping
     * FirebaseInstallationsApi, not the API object, or the cast in get() fails.
     */
    private final javax.inject.Provider firebaseInstallationsApiProvider;
    private final javax.inject.Provider firebaseOptionsProvider;
    private final javax.inject.Provider testerApiHttpClientProvider;

    /**
     * Argument order is options, installations provider, HTTP client, blocking executor; create
     * forwards in the same order.
     */
    public FirebaseAppDistributionTesterApiClient_Factory(javax.inject.Provider firebaseOptionsProvider, javax.inject.Provider firebaseInstallationsApiProvider, javax.inject.Provider testerApiHttpClientProvider, javax.inject.Provider blockingExecutorProvider) {
        this.firebaseOptionsProvider = firebaseOptionsProvider;
        this.firebaseInstallationsApiProvider = firebaseInstallationsApiProvider;
        this.testerApiHttpClientProvider = testerApiHttpClientProvider;
        this.blockingExecutorProvider = blockingExecutorProvider;
    }

    @Override
    public FirebaseAppDistributionTesterApiClient get() {
        // Every provider is queried on each call, with the casts failing with ClassCastException
        // if a provider yields an unexpected type.
        return newInstance((FirebaseOptions) this.firebaseOptionsProvider.get(), (Provider) this.firebaseInstallationsApiProvider.get(), this.testerApiHttpClientProvider.get(), (Executor) this.blockingExecutorProvider.get());
    }

    public static FirebaseAppDistributionTesterApiClient_Factory create(javax.inject.Provider firebaseOptionsProvider, javax.inject.Provider firebaseInstallationsApiProvider, javax.inject.Provider testerApiHttpClientProvider, javax.inject.Provider blockingExecutorProvider) {
        return new FirebaseAppDistributionTesterApiClient_Factory(firebaseOptionsProvider, firebaseInstallationsApiProvider, testerApiHttpClientProvider, blockingExecutorProvider);
    }

    /**
     * testerApiHttpClient is typed Object and cast to TesterApiHttpClient here, letting callers
     * pass it without naming that type.
     */
    public static FirebaseAppDistributionTesterApiClient newInstance(FirebaseOptions firebaseOptions, Provider<FirebaseInstallationsApi> provider, Object testerApiHttpClient, Executor blockingExecutor) {
        return new FirebaseAppDistributionTesterApiClient(firebaseOptions, provider, (TesterApiHttpClient) testerApiHttpClient, blockingExecutor);
    }
}
