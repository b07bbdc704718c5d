package com.google.firebase.appdistribution.impl.dagger.internal;

import javax.inject.Provider;

/** Stand-in for the tester-update SDK's relocated copy of Dagger's Factory: an unscoped provider. */
public interface Factory<T> extends Provider<T> {
}
