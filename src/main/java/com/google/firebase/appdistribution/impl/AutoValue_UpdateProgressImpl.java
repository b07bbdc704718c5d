/*
 * Immutable snapshot of an APK update: bytes downloaded so far, total APK size in bytes, and an
 * UpdateStatus. All three are required. The nested Builder collects them, and build() refuses to
 * create an instance while any of them is unset.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.UpdateStatus;

final class AutoValue_UpdateProgressImpl extends UpdateProgressImpl {

  private final long apkBytesDownloaded;

  private final long apkFileTotalBytes;

  private final UpdateStatus updateStatus;

  /**
   * Private, so construction goes through the Builder, which has already ensured updateStatus is
   * non-null.
   */
  private AutoValue_UpdateProgressImpl(
      long apkBytesDownloaded,
      long apkFileTotalBytes,
      UpdateStatus updateStatus) {
    this.apkBytesDownloaded = apkBytesDownloaded;
    this.apkFileTotalBytes = apkFileTotalBytes;
    this.updateStatus = updateStatus;
  }

  @Override
  public long getApkBytesDownloaded() {
    return apkBytesDownloaded;
  }

  @Override
  public long getApkFileTotalBytes() {
    return apkFileTotalBytes;
  }

  @Override
  public UpdateStatus getUpdateStatus() {
    return updateStatus;
  }

  @Override
  public String toString() {
    return "UpdateProgressImpl{"
        + "apkBytesDownloaded=" + apkBytesDownloaded + ", "
        + "apkFileTotalBytes=" + apkFileTotalBytes + ", "
        + "updateStatus=" + updateStatus
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof UpdateProgressImpl) {
      UpdateProgressImpl that = (UpdateProgressImpl) o;
      // Compares the byte counts as primitives and the status with equals, against any
      // UpdateProgressImpl.
      return this.apkBytesDownloaded == that.getApkBytesDownloaded()
          && this.apkFileTotalBytes == that.getApkFileTotalBytes()
          && this.updateStatus.equals(that.getUpdateStatus());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Each long is folded into an int by XOR of its upper and lower 32 bits; a total of 4294967296
    // bytes (2^32) folds to 1.
    h$ ^= (int) ((this.apkBytesDownloaded >>> 32) ^ this.apkBytesDownloaded);
    h$ *= 1000003;
    h$ ^= (int) ((this.apkFileTotalBytes >>> 32) ^ this.apkFileTotalBytes);
    h$ *= 1000003;
    h$ ^= this.updateStatus.hashCode();
    return h$;
  }

  static final class Builder extends UpdateProgressImpl.Builder {
    /**
     * The byte counts are boxed so build() can tell an unset count (null) from an explicit 0.
     */
    private Long apkBytesDownloaded;
    private Long apkFileTotalBytes;
    private UpdateStatus updateStatus;
    Builder() {
    }
    @Override
    UpdateProgressImpl.Builder setApkBytesDownloaded(long apkBytesDownloaded) {
      this.apkBytesDownloaded = apkBytesDownloaded;
      return this;
    }
    @Override
    UpdateProgressImpl.Builder setApkFileTotalBytes(long apkFileTotalBytes) {
      this.apkFileTotalBytes = apkFileTotalBytes;
      return this;
    }
    @Override
    UpdateProgressImpl.Builder setUpdateStatus(UpdateStatus updateStatus) {
      if (updateStatus == null) {
        throw new NullPointerException("Null updateStatus");
      }
      this.updateStatus = updateStatus;
      return this;
    }
    @Override
    UpdateProgressImpl build() {
      // Names of unset fields accumulate with a leading space, so setting only the status gives
      // "Missing required properties: apkBytesDownloaded apkFileTotalBytes". No range check is
      // made, so negative counts, or a downloaded count above the total, are accepted.
      String missing = "";
      if (this.apkBytesDownloaded == null) {
        missing += " apkBytesDownloaded";
      }
      if (this.apkFileTotalBytes == null) {
        missing += " apkFileTotalBytes";
      }
      if (this.updateStatus == null) {
        missing += " updateStatus";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_UpdateProgressImpl(
          this.apkBytesDownloaded,
          this.apkFileTotalBytes,
          this.updateStatus);
    }
  }

}
