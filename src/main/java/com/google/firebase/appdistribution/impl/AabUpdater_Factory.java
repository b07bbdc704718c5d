package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

import provider.DependencyProvider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({"com.google.firebase.annotations.concurrent.Blocking", "com.google.firebase.annotations.concurrent.Lightweight"})
@DaggerGenerated
public final class AabUpdater_Factory implements Factory<AabUpdater> {
    private final DependencyProvider blockingExecutorProvider;
    private final DependencyProvider httpsUrlConnectionFactoryProvider;
    private final DependencyProvider lifecycleNotifierProvider;
    private final DependencyProvider lightweightExecutorProvider;

    // Argument order is lifecycle notifier, connection factory, blocking executor, lightweight
    // executor; it differs from the field declaration order, so callers must pass providers in
    // this sequence.
    public AabUpdater_Factory(DependencyProvider dependencyProvider, DependencyProvider dependencyProvider2, DependencyProvider dependencyProvider3, DependencyProvider dependencyProvider4) {
        this.lifecycleNotifierProvider = dependencyProvider;
        this.httpsUrlConnectionFactoryProvider = dependencyProvider2;
        this.blockingExecutorProvider = dependencyProvider3;
        this.lightweightExecutorProvider = dependencyProvider4;
    }

    public static AabUpdater_Factory create(DependencyProvider dependencyProvider, DependencyProvider dependencyProvider2, DependencyProvider dependencyProvider3, DependencyProvider dependencyProvider4) {
        return new AabUpdater_Factory(dependencyProvider, dependencyProvider2, dependencyProvider3, dependencyProvider4);
    }

    // Untyped parameters are cast here, so a provider yielding the wrong type fails with
    // ClassCastException at construction time, not at wiring time.
    public static AabUpdater newInstance(Object obj, Object obj2, Executor executor, Executor executor2) {
        return new AabUpdater((FirebaseAppDistributionLifecycleNotifier) obj, (HttpsUrlConnectionFactory) obj2, executor, executor2);
    }

    @Override
    public AabUpdater get() {
        // Each call asks every provider for a value; singleton reuse depends on the scoping
        // applied around this factory, not on the factory itself.
        return newInstance(this.lifecycleNotifierProvider.get(), this.httpsUrlConnectionFactoryProvider.get(), (Executor) this.blockingExecutorProvider.get(), (Executor) this.lightweightExecutorProvider.get());
    }
}
