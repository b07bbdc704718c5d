package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

/** Stand-in for the tester-update SDK's generated factory of HttpsUrlConnectionFactory (not served here): builds a new one on each get(). */
final class HttpsUrlConnectionFactory_Factory {
    private HttpsUrlConnectionFactory_Factory() {
    }

    static Factory<HttpsUrlConnectionFactory> create() {
        return () -> new HttpsUrlConnectionFactory();
    }
}
