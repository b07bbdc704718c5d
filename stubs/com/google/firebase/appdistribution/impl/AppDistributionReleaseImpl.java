package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.BinaryType;

/** Stand-in for the tester-update SDK's release shown to the app (not served here); AutoValue_AppDistributionReleaseImpl is its value class. */
abstract class AppDistributionReleaseImpl {
    public abstract String getDisplayVersion();

    public abstract long getVersionCode();

    public abstract String getReleaseNotes();

    public abstract BinaryType getBinaryType();

    abstract static class Builder {
        abstract Builder setDisplayVersion(String displayVersion);

        abstract Builder setVersionCode(long versionCode);

        abstract Builder setReleaseNotes(String releaseNotes);

        abstract Builder setBinaryType(BinaryType binaryType);

        abstract AppDistributionReleaseImpl build();
    }
}
