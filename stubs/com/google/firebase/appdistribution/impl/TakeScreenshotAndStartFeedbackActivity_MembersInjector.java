package com.google.firebase.appdistribution.impl;

/** Stand-in for the tester-update SDK's generated injector of the screen that starts feedback (not served here). */
final class TakeScreenshotAndStartFeedbackActivity_MembersInjector {
    private TakeScreenshotAndStartFeedbackActivity_MembersInjector() {
    }

    static void injectFirebaseAppDistribution(TakeScreenshotAndStartFeedbackActivity instance, Object firebaseAppDistribution) {
        instance.firebaseAppDistribution = firebaseAppDistribution;
    }
}
