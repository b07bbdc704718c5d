package com.google.firebase.appdistribution;

/** Stand-in for the tester-update SDK's state of an update's download (its -api artifact, not served here). */
public enum UpdateStatus {
    /**
     * Four states here; the SDK's enum also has install-failed and canceled states.
     */
    PENDING,
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOAD_FAILED
}
