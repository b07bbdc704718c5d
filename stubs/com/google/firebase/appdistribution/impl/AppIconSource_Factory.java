package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

/** Stand-in for the tester-update SDK's generated factory of AppIconSource (not served here): builds a new one on each get(). */
final class AppIconSource_Factory {
    private AppIconSource_Factory() {
    }

    static Factory<AppIconSource> create() {
        return () -> new AppIconSource();
    }
}
