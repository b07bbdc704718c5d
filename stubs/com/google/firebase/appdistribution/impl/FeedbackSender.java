package com.google.firebase.appdistribution.impl;

import android.content.ContentResolver;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's FeedbackSender (not served here), the sender of a tester's
 * feedback: keeps the parts it is built from and does nothing else.
 */
final class FeedbackSender {
    final ContentResolver contentResolver;
    final FirebaseAppDistributionTesterApiClient testerApiClient;
    final Executor lightweightExecutor;

    FeedbackSender(ContentResolver contentResolver, FirebaseAppDistributionTesterApiClient testerApiClient, Executor lightweightExecutor) {
        this.contentResolver = contentResolver;
        this.testerApiClient = testerApiClient;
        this.lightweightExecutor = lightweightExecutor;
    }
}
