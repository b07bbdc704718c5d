/*
 * Immutable value describing a release with display and build versions, a binary type, and
 * optional release notes, code hash, APK hash, IAS artifact id and download URL. equals, hashCode
 * and toString cover all eight fields. The nested Builder is the only way to create instances.
 * toBuilder seeds a new Builder from an existing value, so a caller can change some fields and
 * build a fresh value while the original stays as it was.
 */
package com.google.firebase.appdistribution.impl;

import com.google.firebase.appdistribution.BinaryType;

final class AutoValue_AppDistributionReleaseInternal extends AppDistributionReleaseInternal {

  private final String displayVersion;

  private final String buildVersion;

  private final String releaseNotes;

  private final BinaryType binaryType;

  private final String codeHash;

  private final String apkHash;

  private final String iasArtifactId;

  private final String downloadUrl;

  /**
   * Only displayVersion, buildVersion and binaryType are known to be non-null here, because the
   * Builder checks those three; the other five may be null.
   */
  private AutoValue_AppDistributionReleaseInternal(
      String displayVersion,
      String buildVersion,
      String releaseNotes,
      BinaryType binaryType,
      String codeHash,
      String apkHash,
      String iasArtifactId,
      String downloadUrl) {
    this.displayVersion = displayVersion;
    this.buildVersion = buildVersion;
    this.releaseNotes = releaseNotes;
    this.binaryType = binaryType;
    this.codeHash = codeHash;
    this.apkHash = apkHash;
    this.iasArtifactId = iasArtifactId;
    this.downloadUrl = downloadUrl;
  }

  @Override
  String getApkHash() {
    return apkHash;
  }

  @Override
  BinaryType getBinaryType() {
    return binaryType;
  }

  @Override
  String getBuildVersion() {
    return buildVersion;
  }

  @Override
  String getCodeHash() {
    return codeHash;
  }

  @Override
  String getDisplayVersion() {
    return displayVersion;
  }

  @Override
  String getDownloadUrl() {
    return downloadUrl;
  }

  /**
   * The release's IAS artifact id.
   */
  @Override
  String getIasArtifactId() {
    return iasArtifactId;
  }

  /**
   * The release's notes or null if none were provided for this release.
   */
  @Override
  String getReleaseNotes() {
    return releaseNotes;
  }

  @Override
  public String toString() {
    return "AppDistributionReleaseInternal{"
        + "displayVersion=" + displayVersion + ", "
        + "buildVersion=" + buildVersion + ", "
        + "releaseNotes=" + releaseNotes + ", "
        + "binaryType=" + binaryType + ", "
        + "codeHash=" + codeHash + ", "
        + "apkHash=" + apkHash + ", "
        + "iasArtifactId=" + iasArtifactId + ", "
        + "downloadUrl=" + downloadUrl
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any AppDistributionReleaseInternal via its getters. The five optional
    // fields use a null-safe check in which two nulls count as equal, while the three required
    // fields call equals directly.
    if (o instanceof AppDistributionReleaseInternal) {
      AppDistributionReleaseInternal that = (AppDistributionReleaseInternal) o;
      return this.displayVersion.equals(that.getDisplayVersion())
          && this.buildVersion.equals(that.getBuildVersion())
          && (this.releaseNotes == null ? that.getReleaseNotes() == null : this.releaseNotes.equals(that.getReleaseNotes()))
          && this.binaryType.equals(that.getBinaryType())
          && (this.codeHash == null ? that.getCodeHash() == null : this.codeHash.equals(that.getCodeHash()))
          && (this.apkHash == null ? that.getApkHash() == null : this.apkHash.equals(that.getApkHash()))
          && (this.iasArtifactId == null ? that.getIasArtifactId() == null : this.iasArtifactId.equals(that.getIasArtifactId()))
          && (this.downloadUrl == null ? that.getDownloadUrl() == null : this.downloadUrl.equals(that.getDownloadUrl()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is mixed in by multiplying the running value by 1000003 and XOR-ing the field's
    // hash, with a null field contributing 0, so field order affects the result. It uses the same
    // eight fields as equals, so equal values get equal hashes.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.displayVersion.hashCode();
    h$ *= 1000003;
    h$ ^= this.buildVersion.hashCode();
    h$ *= 1000003;
    h$ ^= (this.releaseNotes == null) ? 0 : this.releaseNotes.hashCode();
    h$ *= 1000003;
    h$ ^= this.binaryType.hashCode();
    h$ *= 1000003;
    h$ ^= (this.codeHash == null) ? 0 : this.codeHash.hashCode();
    h$ *= 1000003;
    h$ ^= (this.apkHash == null) ? 0 : this.apkHash.hashCode();
    h$ *= 1000003;
    h$ ^= (this.iasArtifactId == null) ? 0 : this.iasArtifactId.hashCode();
    h$ *= 1000003;
    h$ ^= (this.downloadUrl == null) ? 0 : this.downloadUrl.hashCode();
    return h$;
  }

  /**
   * Returns a new Builder rather than this object, so setting fields on it never changes this
   * value.
   */
  @Override
  AppDistributionReleaseInternal.Builder toBuilder() {
    return new AutoValue_AppDistributionReleaseInternal.Builder(this);
  }

  static final class Builder extends AppDistributionReleaseInternal.Builder {
    private String displayVersion;
    private String buildVersion;
    private String releaseNotes;
    private BinaryType binaryType;
    private String codeHash;
    private String apkHash;
    private String iasArtifactId;
    private String downloadUrl;
    Builder() {
    }
    /**
     * Copies every field through the getters, so the source may be any
     * AppDistributionReleaseInternal. When the source's required getters return non-null, build()
     * on an unchanged copy succeeds and yields a value equal to the source.
     */
    private Builder(AppDistributionReleaseInternal source) {
      this.displayVersion = source.getDisplayVersion();
      this.buildVersion = source.getBuildVersion();
      this.releaseNotes = source.getReleaseNotes();
      this.binaryType = source.getBinaryType();
      this.codeHash = source.getCodeHash();
      this.apkHash = source.getApkHash();
      this.iasArtifactId = source.getIasArtifactId();
      this.downloadUrl = source.getDownloadUrl();
    }
    @Override
    AppDistributionReleaseInternal.Builder setDisplayVersion(String displayVersion) {
      // Required setters reject null at once with NullPointerException. build() reports required
      // fields that were never set with IllegalStateException.
      if (displayVersion == null) {
        throw new NullPointerException("Null displayVersion");
      }
      this.displayVersion = displayVersion;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setBuildVersion(String buildVersion) {
      if (buildVersion == null) {
        throw new NullPointerException("Null buildVersion");
      }
      this.buildVersion = buildVersion;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setReleaseNotes(String releaseNotes) {
      this.releaseNotes = releaseNotes;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setBinaryType(BinaryType binaryType) {
      if (binaryType == null) {
        throw new NullPointerException("Null binaryType");
      }
      this.binaryType = binaryType;
      return this;
    }
    /**
     * This setter and the apkHash, iasArtifactId and downloadUrl setters accept null, which
     * overwrites a value copied in by toBuilder.
     */
    @Override
    AppDistributionReleaseInternal.Builder setCodeHash(String codeHash) {
      this.codeHash = codeHash;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setApkHash(String apkHash) {
      this.apkHash = apkHash;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setIasArtifactId(String iasArtifactId) {
      this.iasArtifactId = iasArtifactId;
      return this;
    }
    @Override
    AppDistributionReleaseInternal.Builder setDownloadUrl(String downloadUrl) {
      this.downloadUrl = downloadUrl;
      return this;
    }
    @Override
    AppDistributionReleaseInternal build() {
      // Checks run in a fixed order, so a builder with nothing set fails with "Missing required
      // properties: displayVersion buildVersion binaryType".
      String missing = "";
      if (this.displayVersion == null) {
        missing += " displayVersion";
      }
      if (this.buildVersion == null) {
        missing += " buildVersion";
      }
      if (this.binaryType == null) {
        missing += " binaryType";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_AppDistributionReleaseInternal(
          this.displayVersion,
          this.buildVersion,
          this.releaseNotes,
          this.binaryType,
          this.codeHash,
          this.apkHash,
          this.iasArtifactId,
          this.downloadUrl);
    }
  }

}
