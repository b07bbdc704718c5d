package com.google.firebase.appdistribution.impl.dagger.internal;

/**
 * Stand-in for the tester-update SDK's relocated copy of Dagger's InstanceFactory; hands on to the
 * served Dagger, which rejects null and returns the given instance on every get().
 */
public final class InstanceFactory {
    private InstanceFactory() {
    }

    public static <T> Factory<T> create(T instance) {
        return dagger.internal.InstanceFactory.create(instance)::get;
    }
}
