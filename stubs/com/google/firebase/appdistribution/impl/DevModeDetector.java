package com.google.firebase.appdistribution.impl;

/**
 * Stand-in for the tester-update SDK's DevModeDetector (not served here), the check for the SDK's
 * developer mode: keeps the parts it is built from and does nothing else.
 */
final class DevModeDetector {
}
