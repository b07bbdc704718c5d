/*
 * Wraps the Android NotificationChannelGroup constructor in a static method that passes the given
 * id and display name through unchanged.
 */
package com.google.firebase.appdistribution.impl;

import android.app.NotificationChannelGroup;

/**
 * Factory for creating NotificationChannelGroup objects.
 */
public abstract class NotificationChannelGroupFactory {
  public static NotificationChannelGroup createNotificationChannelGroup(String id, CharSequence name) {
    return new NotificationChannelGroup(id, name);
  }
}
