package action

/** A house's sequence of lit windows over the evening: a light group. */
typealias ActionSequence = lighting.LightGroup

/** One window of a sequence: a window light. */
typealias ActionStep = lighting.WindowLight
