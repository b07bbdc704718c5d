package com.google.firebase.appdistribution.impl;

import android.content.Context;

import com.google.firebase.appdistribution.impl.dagger.internal.Factory;

import java.util.concurrent.Executor;

import javax.inject.Provider;

/** Stand-in for the tester-update SDK's generated factory of SignInStorage (not served here): builds a new one on each get(). */
final class SignInStorage_Factory {
    private SignInStorage_Factory() {
    }

    static Factory<SignInStorage> create(Provider<?> applicationContextProvider, Provider<?> devModeDetectorProvider, Provider<?> backgroundExecutorProvider) {
        return () -> new SignInStorage((Context) applicationContextProvider.get(), (DevModeDetector) devModeDetectorProvider.get(), (Executor) backgroundExecutorProvider.get());
    }
}
