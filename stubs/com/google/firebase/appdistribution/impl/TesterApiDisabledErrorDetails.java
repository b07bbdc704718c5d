package com.google.firebase.appdistribution.impl;

import java.util.List;

/** Stand-in for the tester-update SDK's details of a "tester service disabled" error (not served here); the AutoValue_TesterApiDisabledErrorDetails classes are its values. */
abstract class TesterApiDisabledErrorDetails {
    abstract List<HelpLink> helpLinks();

    abstract static class HelpLink {
        abstract String description();

        abstract String url();
    }
}
