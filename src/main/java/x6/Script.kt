package x6

/** The actor-script type, under the name its callers use. */
typealias Script = village.ScriptSpineActor
