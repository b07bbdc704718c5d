/*
 * Builds TesterApiHttpClient instances for dependency injection. Each get() resolves a context,
 * Firebase options and a connection factory from three providers, then passes them to newInstance,
 * which calls the client constructor. create wraps the providers in a factory, while newInstance
 * takes values that are already resolved.
 */
package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TesterApiHttpClient_Factory implements Factory<TesterApiHttpClient> {
  /**
   * The providers are raw, so their values are only type-checked by the casts at get time.
   */
  private final Provider applicationContextProvider;

  private final Provider firebaseOptionsProvider;

  private final Provider httpsUrlConnectionFactoryProvider;

  public TesterApiHttpClient_Factory(
      final Provider applicationContextProvider,
      final Provider firebaseOptionsProvider,
      final Provider httpsUrlConnectionFactoryProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.firebaseOptionsProvider = firebaseOptionsProvider;
    this.httpsUrlConnectionFactoryProvider = httpsUrlConnectionFactoryProvider;
  }

  @Override
  public TesterApiHttpClient get() {
    // The providers are read left to right on every call, and each call constructs a new client.
    return newInstance((Context) applicationContextProvider.get(), (FirebaseOptions) firebaseOptionsProvider.get(), httpsUrlConnectionFactoryProvider.get());
  }

  public static TesterApiHttpClient_Factory create(
      final Provider applicationContextProvider,
      final Provider firebaseOptionsProvider,
      final Provider httpsUrlConnectionFactoryProvider) {
    return new TesterApiHttpClient_Factory(applicationContextProvider, firebaseOptionsProvider, httpsUrlConnectionFactoryProvider);
  }

  public static TesterApiHttpClient newInstance(final Context applicationContext,
      final FirebaseOptions firebaseOptions,
      final Object httpsUrlConnectionFactory) {
    // An argument that is not a HttpsUrlConnectionFactory throws ClassCastException here; null
    // passes the cast.
    return new TesterApiHttpClient(applicationContext, firebaseOptions, (HttpsUrlConnectionFactory) httpsUrlConnectionFactory);
  }
}
