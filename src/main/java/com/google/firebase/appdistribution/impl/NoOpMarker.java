/*
 * Offers one static method with an empty body, so calling it does nothing.
 */
package com.google.firebase.appdistribution.impl;

public abstract class NoOpMarker {
  // Intentionally empty.
  public static void doNothing() {}
}
