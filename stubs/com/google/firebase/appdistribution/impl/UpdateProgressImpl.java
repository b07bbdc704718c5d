package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.UpdateStatus;

/** Stand-in for the tester-update SDK's download progress (not served here); AutoValue_UpdateProgressImpl is its value class. */
abstract class UpdateProgressImpl {
    public abstract long getApkBytesDownloaded();

    public abstract long getApkFileTotalBytes();

    public abstract UpdateStatus getUpdateStatus();

    abstract static class Builder {
        abstract Builder setApkBytesDownloaded(long apkBytesDownloaded);

        abstract Builder setApkFileTotalBytes(long apkFileTotalBytes);

        abstract Builder setUpdateStatus(UpdateStatus updateStatus);

        abstract UpdateProgressImpl build();
    }
}
