package math

/** A span of floats: the same as [Range]. */
typealias FloatRange = Range
