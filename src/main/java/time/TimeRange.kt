package time

/** A span of milliseconds, both ends included. */
typealias TimeRange = LongRange
