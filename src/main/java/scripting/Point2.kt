package scripting

typealias Point2 = village.ScriptSpineActor
