package coords

/** The actor-script type, under the name its callers use. */
typealias Point2 = village.ScriptSpineActor
