package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/** Stand-in for the tester-update SDK's generated factory of FirebaseAppDistributionImpl (not served here): builds a new one on each get(). */
final class FirebaseAppDistributionImpl_Factory {
    private FirebaseAppDistributionImpl_Factory() {
    }

    /**
     * Takes untyped providers and casts each result inside get(), so a provider of the wrong type
     * fails with ClassCastException only when get() runs; Dagger's generated factory takes typed
     * providers instead.
     */
    static Factory<FirebaseAppDistributionImpl> create(Provider<?> applicationContextProvider, Provider<?> signInManagerProvider, Provider<?> releaseFetcherProvider, Provider<?> apkUpdaterProvider, Provider<?> aabUpdaterProvider, Provider<?> signInStorageProvider, Provider<?> lifecycleNotifierProvider, Provider<?> releaseIdentifierProvider, Provider<?> screenshotTakerProvider, Provider<?> notificationsManagerProvider, Provider<?> lightweightExecutorProvider, Provider<?> uiThreadExecutorProvider) {
        return () -> new FirebaseAppDistributionImpl((Context) applicationContextProvider.get(), (TesterSignInManager) signInManagerProvider.get(), (NewReleaseFetcher) releaseFetcherProvider.get(), (ApkUpdater) apkUpdaterProvider.get(), (AabUpdater) aabUpdaterProvider.get(), (SignInStorage) signInStorageProvider.get(), (FirebaseAppDistributionLifecycleNotifier) lifecycleNotifierProvider.get(), (ReleaseIdentifier) releaseIdentifierProvider.get(), (ScreenshotTaker) screenshotTakerProvider.get(), (FirebaseAppDistributionNotificationsManager) notificationsManagerProvider.get(), (Executor) lightweightExecutorProvider.get(), (Executor) uiThreadExecutorProvider.get());
    }
}
