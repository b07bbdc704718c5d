package com.google.firebase.appdistribution.impl.dagger.internal;

import provider.DependencyProvider;

/** Stand-in for the tester-update SDK's relocated copy of Dagger's Factory: an unscoped provider. */
public interface Factory<T> extends DependencyProvider<T> {
}
