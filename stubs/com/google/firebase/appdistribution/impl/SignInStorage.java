package com.google.firebase.appdistribution.impl;

import android.content.Context;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's SignInStorage (not served here), the store of whether the
 * tester has signed in: keeps the parts it is built from and does nothing else.
 */
final class SignInStorage {
    final Context applicationContext;
    final DevModeDetector devModeDetector;
    final Executor backgroundExecutor;

    SignInStorage(Context applicationContext, DevModeDetector devModeDetector, Executor backgroundExecutor) {
        this.applicationContext = applicationContext;
        this.devModeDetector = devModeDetector;
        this.backgroundExecutor = backgroundExecutor;
    }
}
