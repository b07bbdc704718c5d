package x4

import org.xmlpull.v1.XmlPullParser

/**
 * Opens the remote config's defaults: a `defaultsMap` of `entry` elements, each with a `key` and
 * a `value`.
 */
fun interface DefaultsXmlLocator {
    /**
     * As a fun interface, any lambda that returns a parser can serve as the locator.
     */
    fun open(): XmlPullParser
}
