package com.google.firebase.appdistribution.impl;

import android.app.Activity;

/**
 * Stand-in for the tester-update SDK's screen that starts feedback (not served here): holds what
 * the component injects into it; nothing starts it.
 */
public class TakeScreenshotAndStartFeedbackActivity extends Activity {
    Object firebaseAppDistribution;
}
