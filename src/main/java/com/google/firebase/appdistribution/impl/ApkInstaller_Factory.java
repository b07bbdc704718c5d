/*
 * Builds ApkInstaller instances from a lifecycle-notifier provider and a Lightweight-qualified
 * executor provider. Each get() call asks both providers for a value and passes them through
 * newInstance to the ApkInstaller constructor, and no instance is cached here.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

import javax.inject.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("com.google.firebase.annotations.concurrent.Lightweight")
@DaggerGenerated
public final class ApkInstaller_Factory implements Factory<ApkInstaller> {
    private final Provider lifeCycleNotifierProvider;
    private final Provider lightweightExecutorProvider;

    public ApkInstaller_Factory(Provider lifeCycleNotifierProvider, Provider lightweightExecutorProvider) {
        this.lifeCycleNotifierProvider = lifeCycleNotifierProvider;
        this.lightweightExecutorProvider = lightweightExecutorProvider;
    }

    public static ApkInstaller_Factory create(Provider lifeCycleNotifierProvider, Provider lightweightExecutorProvider) {
        return new ApkInstaller_Factory(lifeCycleNotifierProvider, lightweightExecutorProvider);
    }

    /**
     * The notifier arrives as Object and is cast, so a provider yielding another type throws
     * ClassCastException when get() runs.
     */
    public static ApkInstaller newInstance(Object lifeCycleNotifier, Executor lightweightExecutor) {
        return new ApkInstaller((FirebaseAppDistributionLifecycleNotifier) lifeCycleNotifier, lightweightExecutor);
    }

    @Override
    public ApkInstaller get() {
        // A raw Provider returns Object, which is why the executor is cast here, while the
        // notifier is cast inside newInstance.
        return newInstance(this.lifeCycleNotifierProvider.get(), (Executor) this.lightweightExecutorProvider.get());
    }
}
