package script

import village.ScriptSpineActor

/** A script that only fills the time while its actor has nothing to do: it never blocks a scene. */
abstract class IdleScript(id: String) : ScriptSpineActor(id)
