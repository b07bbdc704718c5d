package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

import java.util.concurrent.Executor;

import provider.DependencyProvider;

/** Stand-in for the tester-update SDK's generated factory of FirebaseAppDistributionImpl (not served here): builds a new one on each get(). */
final class FirebaseAppDistributionImpl_Factory {
    private FirebaseAppDistributionImpl_Factory() {
    }

    static Factory<FirebaseAppDistributionImpl> create(DependencyProvider<?> applicationContextProvider, DependencyProvider<?> signInManagerProvider, DependencyProvider<?> releaseFetcherProvider, DependencyProvider<?> apkUpdaterProvider, DependencyProvider<?> aabUpdaterProvider, DependencyProvider<?> signInStorageProvider, DependencyProvider<?> lifecycleNotifierProvider, DependencyProvider<?> releaseIdentifierProvider, DependencyProvider<?> screenshotTakerProvider, DependencyProvider<?> notificationsManagerProvider, DependencyProvider<?> lightweightExecutorProvider, DependencyProvider<?> uiThreadExecutorProvider) {
        return () -> new FirebaseAppDistributionImpl((Context) applicationContextProvider.get(), (TesterSignInManager) signInManagerProvider.get(), (NewReleaseFetcher) releaseFetcherProvider.get(), (ApkUpdater) apkUpdaterProvider.get(), (AabUpdater) aabUpdaterProvider.get(), (SignInStorage) signInStorageProvider.get(), (FirebaseAppDistributionLifecycleNotifier) lifecycleNotifierProvider.get(), (ReleaseIdentifier) releaseIdentifierProvider.get(), (ScreenshotTaker) screenshotTakerProvider.get(), (FirebaseAppDistributionNotificationsManager) notificationsManagerProvider.get(), (Executor) lightweightExecutorProvider.get(), (Executor) uiThreadExecutorProvider.get());
    }
}
