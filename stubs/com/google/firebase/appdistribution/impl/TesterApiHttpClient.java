package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.FirebaseOptions;

/**
 * Stand-in for the tester-update SDK's TesterApiHttpClient (not served here), the HTTP client of
 * the tester service: keeps the parts it is built from and does nothing else.
 */
final class TesterApiHttpClient {
    final Context applicationContext;
    final FirebaseOptions options;
    final HttpsUrlConnectionFactory httpsUrlConnectionFactory;

    TesterApiHttpClient(Context applicationContext, FirebaseOptions options, HttpsUrlConnectionFactory httpsUrlConnectionFactory) {
        this.applicationContext = applicationContext;
        this.options = options;
        this.httpsUrlConnectionFactory = httpsUrlConnectionFactory;
    }
}
