package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/** Stand-in for the tester-update SDK's generated factory of ScreenshotTaker (not served here): builds a new one on each get(). */
final class ScreenshotTaker_Factory {
    private ScreenshotTaker_Factory() {
    }

    static Factory<ScreenshotTaker> create(Provider<?> applicationContextProvider, Provider<?> lifecycleNotifierProvider, Provider<?> backgroundExecutorProvider) {
        return () -> new ScreenshotTaker((Context) applicationContextProvider.get(), (FirebaseAppDistributionLifecycleNotifier) lifecycleNotifierProvider.get(), (Executor) backgroundExecutorProvider.get());
    }
}
