/*
 * Provides a ContentResolver for injection by taking the application Context from one provider and
 * handing it to AppDistroComponent.MainModule.bindContentResolver.
 */
package com.google.firebase.appdistribution.impl;

import android.content.ContentResolver;
import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.DaggerGenerated;
import com.google.firebase.appdistribution.impl.dagger.internal.Factory;
import com.google.firebase.appdistribution.impl.dagger.internal.Preconditions;
import com.google.firebase.appdistribution.impl.dagger.internal.QualifierMetadata;
import com.google.firebase.appdistribution.impl.dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AppDistroComponent_MainModule_BindContentResolverFactory implements Factory<ContentResolver> {
  private final Provider applicationContextProvider;

  public AppDistroComponent_MainModule_BindContentResolverFactory(
      Provider applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public ContentResolver get() {

    // Each call re-reads the context provider and asks the module again; nothing is cached here.
    return bindContentResolver((Context) applicationContextProvider.get());
  }

  /**
   * Static entry that skips the provider. The module's result passes through
   * checkNotNullFromProvides, so a null ContentResolver from the module is reported as an error
   * instead of being returned.
   */
  public static ContentResolver bindContentResolver(Context applicationContext) {
    return Preconditions.checkNotNullFromProvides(AppDistroComponent.MainModule.bindContentResolver(applicationContext));
  }

  public static AppDistroComponent_MainModule_BindContentResolverFactory create(
      Provider applicationContextProvider) {
    return new AppDistroComponent_MainModule_BindContentResolverFactory(applicationContextProvider);
  }
}
