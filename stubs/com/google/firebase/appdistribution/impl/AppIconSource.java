package com.google.firebase.appdistribution.impl;

/**
 * Stand-in for the tester-update SDK's AppIconSource (not served here), the source of the app's
 * icon for notifications: keeps the parts it is built from and does nothing else.
 */
final class AppIconSource {
}
