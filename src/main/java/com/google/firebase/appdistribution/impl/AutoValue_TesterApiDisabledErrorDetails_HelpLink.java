/*
 * Immutable pair of a description and a URL, both required; two links are equal when both strings
 * match.
 */
package com.google.firebase.appdistribution.impl;

final class AutoValue_TesterApiDisabledErrorDetails_HelpLink extends TesterApiDisabledErrorDetails.HelpLink {

  private final String description;

  private final String url;

  AutoValue_TesterApiDisabledErrorDetails_HelpLink(
      String description,
      String url) {
    // Null checks run in field order, so if both arguments are null the exception names
    // description.
    if (description == null) {
      throw new NullPointerException("Null description");
    }
    this.description = description;
    if (url == null) {
      throw new NullPointerException("Null url");
    }
    this.url = url;
  }

  @Override
  String description() {
    return description;
  }

  @Override
  String url() {
    return url;
  }

  @Override
  public String toString() {
    return "HelpLink{"
        + "description=" + description + ", "
        + "url=" + url
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any TesterApiDisabledErrorDetails.HelpLink, comparing through its accessor methods.
    if (o instanceof TesterApiDisabledErrorDetails.HelpLink) {
      TesterApiDisabledErrorDetails.HelpLink that = (TesterApiDisabledErrorDetails.HelpLink) o;
      return this.description.equals(that.description())
          && this.url.equals(that.url());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Description is mixed in before URL, each by multiplying by 1000003 and then XOR-ing. Neither
    // can be null here, so no null case is needed.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.description.hashCode();
    h$ *= 1000003;
    h$ ^= this.url.hashCode();
    return h$;
  }

}
