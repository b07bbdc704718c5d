/*
 * Supplies ApkUpdater instances for injection by pulling one value from each of seven javax.inject
 * Providers and passing them, in a fixed order, to the ApkUpdater constructor. get() does the
 * pulling, newInstance takes already-resolved values and casts them to the concrete dependency
 * types, and create builds the factory from the providers. The providers are raw, so values are
 * cast only when used. A provider yielding the wrong type fails with ClassCastException when get()
 * runs, not when the factory is built.
 */
package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/**
 * The scope and qualifier metadata describe how ApkUpdater is bound, but this class keeps no
 * instance itself. Every get() call constructs a new ApkUpdater and calls every provider again.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({"com.google.firebase.annotations.concurrent.Blocking", "com.google.firebase.annotations.concurrent.Lightweight"})
@DaggerGenerated
public final class ApkUpdater_Factory implements Factory<ApkUpdater> {
  private final Provider contextProvider;

  private final Provider apkInstallerProvider;

  private final Provider appDistributionNotificationsManagerProvider;

  private final Provider httpsUrlConnectionFactoryProvider;

  private final Provider lifeCycleNotifierProvider;

  // The blocking and lightweight executors share the Executor type, so only their position tells
  // them apart. Swapping them in the constructor, create or newInstance would still compile.
  private final Provider blockingExecutorProvider;

  private final Provider lightweightExecutorProvider;

  public ApkUpdater_Factory(Provider contextProvider,
      Provider apkInstallerProvider,
      Provider appDistributionNotificationsManagerProvider,
      Provider httpsUrlConnectionFactoryProvider,
      Provider lifeCycleNotifierProvider, Provider blockingExecutorProvider,
      Provider lightweightExecutorProvider) {
    this.contextProvider = contextProvider;
    this.apkInstallerProvider = apkInstallerProvider;
    this.appDistributionNotificationsManagerProvider = appDistributionNotificationsManagerProvider;
    this.httpsUrlConnectionFactoryProvider = httpsUrlConnectionFactoryProvider;
    this.lifeCycleNotifierProvider = lifeCycleNotifierProvider;
    this.blockingExecutorProvider = blockingExecutorProvider;
    this.lightweightExecutorProvider = lightweightExecutorProvider;
  }

  @Override
  public ApkUpdater get() {

    // Providers are read in constructor-parameter order, context first and lightweight executor
    // last. Context and Executor values are cast here; the other three are cast in newInstance.
    return newInstance((Context) contextProvider.get(),
        apkInstallerProvider.get(),
        appDistributionNotificationsManagerProvider.get(),
        httpsUrlConnectionFactoryProvider.get(),
        lifeCycleNotifierProvider.get(),
        (Executor) blockingExecutorProvider.get(),
        (Executor) lightweightExecutorProvider.get());
  }

  public static ApkUpdater_Factory create(Provider contextProvider,
      Provider apkInstallerProvider,
      Provider appDistributionNotificationsManagerProvider,
      Provider httpsUrlConnectionFactoryProvider,
      Provider lifeCycleNotifierProvider, Provider blockingExecutorProvider,
      Provider lightweightExecutorProvider) {
    return new ApkUpdater_Factory(contextProvider, apkInstallerProvider, appDistributionNotificationsManagerProvider, httpsUrlConnectionFactoryProvider, lifeCycleNotifierProvider, blockingExecutorProvider, lightweightExecutorProvider);
  }

  public static ApkUpdater newInstance(Context context, Object apkInstaller,
      Object firebaseAppDistributionNotificationsManager,
      Object httpsUrlConnectionFactory, Object firebaseAppDistributionLifecycleNotifier,
      Executor blockingExecutor, Executor lightweightExecutor) {
    return new ApkUpdater(context, (ApkInstaller) apkInstaller, (FirebaseAppDistributionNotificationsManager) firebaseAppDistributionNotificationsManager, (HttpsUrlConnectionFactory) httpsUrlConnectionFactory, (FirebaseAppDistributionLifecycleNotifier) firebaseAppDistributionLifecycleNotifier, blockingExecutor, lightweightExecutor);
  }
}
