package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

/** Stand-in for the tester-update SDK's generated factory of DevModeDetector (not served here): builds a new one on each get(). */
final class DevModeDetector_Factory {
    private DevModeDetector_Factory() {
    }

    static Factory<DevModeDetector> create() {
        return () -> new DevModeDetector();
    }
}
