package com.google.firebase.appdistribution.impl;

/** Stand-in for the tester-update SDK's screenshot image helpers (not served here): only the size type; AutoValue_ImageUtils_ImageSize is its value class. */
final class ImageUtils {
    private ImageUtils() {
    }

    abstract static class ImageSize {
        abstract int width();

        abstract int height();
    }
}
