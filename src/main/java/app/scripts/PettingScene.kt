package app.scripts

import dog.DogBase
import humans.HumanIds
import village.PlayerRole
import village.ScriptSpineActor

/**
 * The person who answered the dog's asking pets it where it lies: the dog plays its petting clip
 * for that person.
 */
class PettingScene(
    private val dogScript: DogBase,
    private val human: ScriptSpineActor,
    private val role: PlayerRole
) : ScriptSpineActor("petting") {
    override fun onStart() {
        rs.core.log(human.id + " pets the dog")
        // The clip name ends in the person's id, so each role needs its own petting clip.
        enqueueCommand(dogScript.AnimationAction("lie/petting_" + HumanIds.idOf(role)))
        checkFinish()
    }
}
