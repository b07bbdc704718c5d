package app.actor.command

/** The play-one-clip command, under the name its callers use. */
typealias PlayAnimationCommand = AnimationAction
