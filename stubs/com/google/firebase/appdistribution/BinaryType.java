package com.google.firebase.appdistribution;

/** Stand-in for the tester-update SDK's kind of release binary (its -api artifact, not served here). */
public enum BinaryType {
    AAB,
    APK
}
