package com.google.firebase.appdistribution.impl.dagger.internal;

import javax.inject.Provider;

/**
 * Stand-in for the tester-update SDK's relocated copy of Dagger's DoubleCheck; hands on to the
 * served Dagger, whose provider builds its value on the first get() and returns it after that.
 */
public final class DoubleCheck {
    private DoubleCheck() {
    }

    public static <T> Provider<T> provider(Provider<T> delegate) {
        return dagger.internal.DoubleCheck.provider(delegate);
    }
}
