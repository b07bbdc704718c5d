/*
 * Builds TesterSignInManager instances for a Dagger dependency graph. The factory keeps seven raw
 * javax.inject providers, one per constructor dependency. Each get() call asks every provider for
 * a value and hands the values to newInstance, which casts the untyped ones to their concrete
 * types and calls the constructor. create is the static way to wire the providers in, and
 * newInstance can be called directly when the dependencies are already at hand.
 */
package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import java.util.concurrent.Executor;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("com.google.firebase.annotations.concurrent.Lightweight")
@DaggerGenerated
public final class TesterSignInManager_Factory implements Factory<TesterSignInManager> {
  /**
   * The providers are raw types, so every value read from them is an Object and must be cast
   * before use.
   */
  private final javax.inject.Provider applicationContextProvider;

  private final javax.inject.Provider firebaseOptionsProvider;

  private final javax.inject.Provider firebaseInstallationsApiProvider;

  /**
   * This provider and the next two feed parameters that newInstance takes as Object and casts
   * itself, so get() passes their values uncast.
   */
  private final javax.inject.Provider signInStorageProvider;

  private final javax.inject.Provider lifecycleNotifierProvider;

  private final javax.inject.Provider devModeDetectorProvider;

  private final javax.inject.Provider lightweightExecutorProvider;

  public TesterSignInManager_Factory(javax.inject.Provider applicationContextProvider,
      javax.inject.Provider firebaseOptionsProvider,
      javax.inject.Provider firebaseInstallationsApiProvider,
      javax.inject.Provider signInStorageProvider,
      javax.inject.Provider lifecycleNotifierProvider,
      javax.inject.Provider devModeDetectorProvider,
      javax.inject.Provider lightweightExecutorProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.firebaseOptionsProvider = firebaseOptionsProvider;
    this.firebaseInstallationsApiProvider = firebaseInstallationsApiProvider;
    this.signInStorageProvider = signInStorageProvider;
    this.lifecycleNotifierProvider = lifecycleNotifierProvider;
    this.devModeDetectorProvider = devModeDetectorProvider;
    this.lightweightExecutorProvider = lightweightExecutorProvider;
  }

  @Override
  public TesterSignInManager get() {
    // The argument order must match newInstance's parameter order exactly. A provider that yields
    // the wrong type fails with a ClassCastException here or in newInstance, not when the factory
    // is built.
    return newInstance((Context) applicationContextProvider.get(), (FirebaseOptions) firebaseOptionsProvider.get(), (Provider<FirebaseInstallationsApi>) firebaseInstallationsApiProvider.get(), signInStorageProvider.get(), lifecycleNotifierProvider.get(), devModeDetectorProvider.get(), (Executor) lightweightExecutorProvider.get());
  }

  /**
   * Does the same as the constructor and checks nothing, so a null provider is only noticed when
   * get() calls it.
   */
  public static TesterSignInManager_Factory create(javax.inject.Provider applicationContextProvider,
      javax.inject.Provider firebaseOptionsProvider,
      javax.inject.Provider firebaseInstallationsApiProvider,
      javax.inject.Provider signInStorageProvider,
      javax.inject.Provider lifecycleNotifierProvider,
      javax.inject.Provider devModeDetectorProvider,
      javax.inject.Provider lightweightExecutorProvider) {
    return new TesterSignInManager_Factory(applicationContextProvider,firebaseOptionsProvider,firebaseInstallationsApiProvider,signInStorageProvider,lifecycleNotifierProvider,devModeDetectorProvider,lightweightExecutorProvider);
  }

  public static TesterSignInManager newInstance(Context applicationContext,
      FirebaseOptions firebaseOptions, Provider<FirebaseInstallationsApi> firebaseInstallationsApi,
      Object signInStorage, Object lifecycleNotifier,
      Object devModeDetector, Executor lightweightExecutor) {
    // Casts the three Object parameters to SignInStorage, FirebaseAppDistributionLifecycleNotifier
    // and DevModeDetector in constructor order; an argument of any other type throws a
    // ClassCastException.
    return new TesterSignInManager(applicationContext,firebaseOptions,firebaseInstallationsApi,(SignInStorage) signInStorage,(FirebaseAppDistributionLifecycleNotifier) lifecycleNotifier,(DevModeDetector) devModeDetector,lightweightExecutor);
  }
}
