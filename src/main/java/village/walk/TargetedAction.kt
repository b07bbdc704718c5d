package village.walk

/** A step that hands the actor to a target: the script the target makes for it runs, and the step ends with it. */
typealias TargetedAction = walker.DelegateScript
