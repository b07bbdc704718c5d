package com.google.firebase.appdistribution.impl;

/**
 * Abstract class with no members that cannot be instantiated directly.
 */
public abstract class EmptyBaseThree {

  // Do nothing
}
