/*
 * Immutable wrapper around a non-null list of HelpLink values, with equals, hashCode and toString
 * taken from that list.
 */
package com.google.firebase.appdistribution.impl;

import java.util.List;

final class AutoValue_TesterApiDisabledErrorDetails extends TesterApiDisabledErrorDetails {

  private final List<HelpLink> helpLinks;

  AutoValue_TesterApiDisabledErrorDetails(
      List<HelpLink> helpLinks) {
    // The list is stored as given, not copied, so later changes to it show through helpLinks(); an
    // empty list is accepted.
    if (helpLinks == null) {
      throw new NullPointerException("Null helpLinks");
    }
    this.helpLinks = helpLinks;
  }

  @Override
  List<HelpLink> helpLinks() {
    return helpLinks;
  }

  @Override
  public String toString() {
    return "TesterApiDisabledErrorDetails{"
        + "helpLinks=" + helpLinks
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TesterApiDisabledErrorDetails) {
      TesterApiDisabledErrorDetails that = (TesterApiDisabledErrorDetails) o;
      // List.equals compares elements in order, so the same links in a different order are not
      // equal.
      return this.helpLinks.equals(that.helpLinks());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.helpLinks.hashCode();
    return h$;
  }

}
