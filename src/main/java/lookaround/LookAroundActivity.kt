package lookaround

import animal.ScriptDog
import app.actor.command.IdleCommand
import math.MathUtils
import kotlin.random.Random

/** An animal looks around: it turns the other way, stands a moment, and turns back. */
class LookAroundActivity : ScriptDog("lookAround") {
    override fun onStart() {
        // The facing is saved before the turns, so the last turn brings it back.
        val direction = direction2
        enqueueCommand(TurnScript(MathUtils.flipDirection(direction)))
        // Stands for 1000 to 2999 ms.
        enqueueCommand(IdleCommand(Random.nextInt(1000, 3000)))
        enqueueCommand(TurnScript(direction))
        checkFinish()
    }
}
