package app.cat

import animal.ScriptDog

/** The base of the cat's scripts. */
abstract class CatScript(id: String) : ScriptDog(id)
