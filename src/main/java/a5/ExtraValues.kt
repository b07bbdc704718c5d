package a5

/** A screen's extras as plain values: [extras.ExtraValues]. */
typealias ExtraValues = extras.ExtraValues
