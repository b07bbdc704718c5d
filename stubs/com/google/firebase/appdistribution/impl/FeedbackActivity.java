package com.google.firebase.appdistribution.impl;

import android.app.Activity;

import java.util.concurrent.Executor;

/**
 * Stand-in for the tester-update SDK's feedback screen (not served here): holds what the component
 * injects into it; nothing starts it.
 */
public class FeedbackActivity extends Activity {
    FeedbackSender feedbackSender;
    Executor blockingExecutor;
    Executor uiThreadExecutor;
}
