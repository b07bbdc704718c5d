package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.BinaryType;

/** Stand-in for the tester-update SDK's release record from the tester service (not served here); AutoValue_AppDistributionReleaseInternal is its value class. */
abstract class AppDistributionReleaseInternal {
    abstract String getDisplayVersion();

    abstract String getBuildVersion();

    abstract String getReleaseNotes();

    abstract BinaryType getBinaryType();

    abstract String getCodeHash();

    abstract String getApkHash();

    abstract String getIasArtifactId();

    abstract String getDownloadUrl();

    abstract Builder toBuilder();

    abstract static class Builder {
        abstract Builder setDisplayVersion(String displayVersion);

        abstract Builder setBuildVersion(String buildVersion);

        abstract Builder setReleaseNotes(String releaseNotes);

        abstract Builder setBinaryType(BinaryType binaryType);

        abstract Builder setCodeHash(String codeHash);

        abstract Builder setApkHash(String apkHash);

        abstract Builder setIasArtifactId(String iasArtifactId);

        abstract Builder setDownloadUrl(String downloadUrl);

        abstract AppDistributionReleaseInternal build();
    }
}
