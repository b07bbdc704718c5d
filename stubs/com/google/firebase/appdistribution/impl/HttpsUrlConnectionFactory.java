package com.google.firebase.appdistribution.impl;

/**
 * Stand-in for the tester-update SDK's HttpsUrlConnectionFactory (not served here), the opener of
 * HTTPS connections: keeps the parts it is built from and does nothing else.
 */
final class HttpsUrlConnectionFactory {
}
