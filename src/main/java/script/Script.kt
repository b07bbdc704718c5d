/*
 * Gives village.ScriptSpineActor the name Script; the alias adds no new type.
 */
package script

typealias Script = village.ScriptSpineActor
