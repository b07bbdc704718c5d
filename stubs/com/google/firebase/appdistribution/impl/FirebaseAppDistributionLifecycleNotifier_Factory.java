package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/** Stand-in for the tester-update SDK's generated factory of FirebaseAppDistributionLifecycleNotifier (not served here): builds a new one on each get(). */
final class FirebaseAppDistributionLifecycleNotifier_Factory {
    private FirebaseAppDistributionLifecycleNotifier_Factory() {
    }

    static Factory<FirebaseAppDistributionLifecycleNotifier> create(Provider<?> uiThreadExecutorProvider) {
        return () -> new FirebaseAppDistributionLifecycleNotifier((Executor) uiThreadExecutorProvider.get());
    }
}
