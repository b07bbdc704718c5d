/*
 * Immutable value holding a release's display version, numeric version code, optional release
 * notes and binary type, with value-based equals, hashCode and toString. Instances come only from
 * the nested Builder. Its setters record values, and its build() checks that every required
 * property was set before calling the private constructor.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.BinaryType;

final class AutoValue_AppDistributionReleaseImpl extends AppDistributionReleaseImpl {

  private final String displayVersion;

  private final long versionCode;

  private final String releaseNotes;

  private final BinaryType binaryType;

  /**
   * Private, so the Builder is the only way in. The Builder has already ensured displayVersion and
   * binaryType are non-null, while releaseNotes may be null.
   */
  private AutoValue_AppDistributionReleaseImpl(
      String displayVersion,
      long versionCode,
      String releaseNotes,
      BinaryType binaryType) {
    this.displayVersion = displayVersion;
    this.versionCode = versionCode;
    this.releaseNotes = releaseNotes;
    this.binaryType = binaryType;
  }

  @Override
  public BinaryType getBinaryType() {
    return binaryType;
  }

  @Override
  public String getDisplayVersion() {
    return displayVersion;
  }

  /**
   * The release notes for this release or null if none were provided for this release.
   */
  @Override
  public String getReleaseNotes() {
    return releaseNotes;
  }

  @Override
  public long getVersionCode() {
    return versionCode;
  }

  @Override
  public String toString() {
    return "AppDistributionReleaseImpl{"
        + "displayVersion=" + displayVersion + ", "
        + "versionCode=" + versionCode + ", "
        + "releaseNotes=" + releaseNotes + ", "
        + "binaryType=" + binaryType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any AppDistributionReleaseImpl through its getters, not only this class, so
    // another implementation with the same four values is equal. releaseNotes is the only field
    // compared null-safely.
    if (o instanceof AppDistributionReleaseImpl) {
      AppDistributionReleaseImpl that = (AppDistributionReleaseImpl) o;
      return this.displayVersion.equals(that.getDisplayVersion())
          && this.versionCode == that.getVersionCode()
          && (this.releaseNotes == null ? that.getReleaseNotes() == null : this.releaseNotes.equals(that.getReleaseNotes()))
          && this.binaryType.equals(that.getBinaryType());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.displayVersion.hashCode();
    h$ *= 1000003;
    // Folds the 64-bit code into 32 bits by XOR of its high and low halves; for versionCode
    // 4294967301 (2^32 + 5) that gives 1 ^ 5 = 4.
    h$ ^= (int) ((this.versionCode >>> 32) ^ this.versionCode);
    h$ *= 1000003;
    h$ ^= (this.releaseNotes == null) ? 0 : this.releaseNotes.hashCode();
    h$ *= 1000003;
    h$ ^= this.binaryType.hashCode();
    return h$;
  }

  static final class Builder extends AppDistributionReleaseImpl.Builder {
    private String displayVersion;
    /**
     * Boxed so build() can tell an unset code (null) from an explicit 0.
     */
    private Long versionCode;
    private String releaseNotes;
    private BinaryType binaryType;
    Builder() {
    }
    @Override
    AppDistributionReleaseImpl.Builder setDisplayVersion(String displayVersion) {
      if (displayVersion == null) {
        throw new NullPointerException("Null displayVersion");
      }
      this.displayVersion = displayVersion;
      return this;
    }
    @Override
    AppDistributionReleaseImpl.Builder setVersionCode(long versionCode) {
      this.versionCode = versionCode;
      return this;
    }
    @Override
    AppDistributionReleaseImpl.Builder setReleaseNotes(String releaseNotes) {
      this.releaseNotes = releaseNotes;
      return this;
    }
    @Override
    AppDistributionReleaseImpl.Builder setBinaryType(BinaryType binaryType) {
      if (binaryType == null) {
        throw new NullPointerException("Null binaryType");
      }
      this.binaryType = binaryType;
      return this;
    }
    @Override
    AppDistributionReleaseImpl build() {
      // Each unset required property is appended with a leading space, so leaving displayVersion
      // and binaryType unset gives "Missing required properties: displayVersion binaryType".
      // releaseNotes is optional and is not checked.
      String missing = "";
      if (this.displayVersion == null) {
        missing += " displayVersion";
      }
      if (this.versionCode == null) {
        missing += " versionCode";
      }
      if (this.binaryType == null) {
        missing += " binaryType";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AppDistributionReleaseImpl(
          this.displayVersion,
          this.versionCode,
          this.releaseNotes,
          this.binaryType);
    }
  }

}
