package com.google.firebase.appdistribution.impl;

import java.util.concurrent.Executor;

/** Stand-in for the tester-update SDK's generated injector of the feedback screen (not served here). */
final class FeedbackActivity_MembersInjector {
    private FeedbackActivity_MembersInjector() {
    }

    static void injectFeedbackSender(FeedbackActivity instance, FeedbackSender feedbackSender) {
        instance.feedbackSender = feedbackSender;
    }

    static void injectBlockingExecutor(FeedbackActivity instance, Executor blockingExecutor) {
        instance.blockingExecutor = blockingExecutor;
    }

    static void injectUiThreadExecutor(FeedbackActivity instance, Executor uiThreadExecutor) {
        instance.uiThreadExecutor = uiThreadExecutor;
    }
}
