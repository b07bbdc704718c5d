/*
 * Builds AabUpdater instances for a Dagger graph from four providers: a lifecycle notifier, an
 * HTTPS connection factory, and two executors told apart by the Blocking and Lightweight
 * qualifiers. The constructor or create stores the providers, and each get() call pulls one value
 * from every provider and hands them to newInstance, which casts them and calls the AabUpdater
 * constructor. The factory keeps no instance itself, so single-instance behaviour for the
 * Singleton scope must come from whatever wraps it.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({"com.google.firebase.annotations.concurrent.Blocking", "com.google.firebase.annotations.concurrent.Lightweight"})
@DaggerGenerated
public final class AabUpdater_Factory implements Factory<AabUpdater> {
    private final Provider blockingExecutorProvider;
    private final Provider httpsUrlConnectionFactoryProvider;
    private final Provider lifecycleNotifierProvider;
    private final Provider lightweightExecutorProvider;

    // Both executor providers share the same raw type, so passing them in swapped order would
    // compile and run with the blocking and lightweight roles exchanged.
    public AabUpdater_Factory(Provider lifecycleNotifierProvider, Provider httpsUrlConnectionFactoryProvider, Provider blockingExecutorProvider, Provider lightweightExecutorProvider) {
        this.lifecycleNotifierProvider = lifecycleNotifierProvider;
        this.httpsUrlConnectionFactoryProvider = httpsUrlConnectionFactoryProvider;
        this.blockingExecutorProvider = blockingExecutorProvider;
        this.lightweightExecutorProvider = lightweightExecutorProvider;
    }

    public static AabUpdater_Factory create(Provider lifecycleNotifierProvider, Provider httpsUrlConnectionFactoryProvider, Provider blockingExecutorProvider, Provider lightweightExecutorProvider) {
        return new AabUpdater_Factory(lifecycleNotifierProvider, httpsUrlConnectionFactoryProvider, blockingExecutorProvider, lightweightExecutorProvider);
    }

    // Takes the notifier and connection factory as Object and casts them, so a value of the wrong
    // type fails with ClassCastException here rather than at compile time.
    public static AabUpdater newInstance(Object lifecycleNotifier, Object httpsUrlConnectionFactory, Executor blockingExecutor, Executor lightweightExecutor) {
        return new AabUpdater((FirebaseAppDistributionLifecycleNotifier) lifecycleNotifier, (HttpsUrlConnectionFactory) httpsUrlConnectionFactory, blockingExecutor, lightweightExecutor);
    }

    @Override
    public AabUpdater get() {
        return newInstance(this.lifecycleNotifierProvider.get(), this.httpsUrlConnectionFactoryProvider.get(), (Executor) this.blockingExecutorProvider.get(), (Executor) this.lightweightExecutorProvider.get());
    }
}
