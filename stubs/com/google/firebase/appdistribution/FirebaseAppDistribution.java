package com.google.firebase.appdistribution;

/**
 * Stand-in for the tester-update SDK's public entry type (its -api artifact, not served here).
 * The app calls none of its members, so it has none; the tester service never signs anyone in.
 */
public interface FirebaseAppDistribution {
}
