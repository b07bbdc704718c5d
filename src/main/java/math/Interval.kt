package math

/** A span of floats, the houses' light hours among them: the same as [Range]. */
typealias Interval = Range
