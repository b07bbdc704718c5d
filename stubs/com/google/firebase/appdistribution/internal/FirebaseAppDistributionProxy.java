package com.google.firebase.appdistribution.internal;

import com.google.firebase.appdistribution.FirebaseAppDistribution;

/**
 * Stand-in for the tester-update SDK's proxy type (its -api artifact, not served here): the type
 * under which FirebaseApp publishes the component. The implementation that the component's graph
 * builds is of this type, so FirebaseApp hands out that implementation itself.
 */
public abstract class FirebaseAppDistributionProxy implements FirebaseAppDistribution {
}
