/*
 * Builds FirebaseAppDistributionNotificationsManager instances from five injected providers. The
 * constructor or create only stores the providers. Each get() call then pulls one value from every
 * provider and passes them to newInstance, which casts the two untyped values to AppIconSource and
 * FirebaseAppDistributionLifecycleNotifier before calling the manager's constructor.
 */
package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

/**
 * Records the Singleton scope, plus the Lightweight and UiThread qualifiers that bindings feeding
 * this factory carry; nothing in this class enforces the scope itself.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({"com.google.firebase.annotations.concurrent.Lightweight", "com.google.firebase.annotations.concurrent.UiThread"})
@DaggerGenerated
public final class FirebaseAppDistributionNotificationsManager_Factory implements Factory<FirebaseAppDistributionNotificationsManager> {
    // Raw Provider fields: their results are cast in get() or newInstance, so a provider of the
    // wrong type fails with ClassCastException only when get() runs, not at construction.
    private final Provider appIconSourceProvider;
    private final Provider contextProvider;
    private final Provider lifecycleNotifierProvider;
    private final Provider scheduledExecutorServiceProvider;
    private final Provider uiThreadExecutorProvider;

    // Parameter order differs from the field order; callers must pass context, app icon source,
    // lifecycle notifier, scheduled executor, then UI-thread executor.
    public FirebaseAppDistributionNotificationsManager_Factory(Provider contextProvider, Provider appIconSourceProvider, Provider lifecycleNotifierProvider, Provider scheduledExecutorServiceProvider, Provider uiThreadExecutorProvider) {
        this.contextProvider = contextProvider;
        this.appIconSourceProvider = appIconSourceProvider;
        this.lifecycleNotifierProvider = lifecycleNotifierProvider;
        this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
        this.uiThreadExecutorProvider = uiThreadExecutorProvider;
    }

    @Override
    public FirebaseAppDistributionNotificationsManager get() {
        // No caching happens here, so every call queries all five providers and returns a new
        // manager.
        return newInstance((Context) this.contextProvider.get(), this.appIconSourceProvider.get(), this.lifecycleNotifierProvider.get(), (ScheduledExecutorService) this.scheduledExecutorServiceProvider.get(), (Executor) this.uiThreadExecutorProvider.get());
    }

    public static FirebaseAppDistributionNotificationsManager_Factory create(Provider contextProvider, Provider appIconSourceProvider, Provider lifecycleNotifierProvider, Provider scheduledExecutorServiceProvider, Provider uiThreadExecutorProvider) {
        return new FirebaseAppDistributionNotificationsManager_Factory(contextProvider, appIconSourceProvider, lifecycleNotifierProvider, scheduledExecutorServiceProvider, uiThreadExecutorProvider);
    }

    // appIconSource and lifecycleNotifier arrive as Object and are cast here, so callers can pass
    // values whose static type is not visible to them.
    public static FirebaseAppDistributionNotificationsManager newInstance(Context context, Object appIconSource, Object lifecycleNotifier, ScheduledExecutorService scheduledExecutorService, Executor uiThreadExecutor) {
        return new FirebaseAppDistributionNotificationsManager(context, (AppIconSource) appIconSource, (FirebaseAppDistributionLifecycleNotifier) lifecycleNotifier, scheduledExecutorService, uiThreadExecutor);
    }
}
