package activity

import animal.GoTargetScript
import animal.ScriptDog

/**
 * An animal explores: it goes over to another level it can reach from here, or, with none to
 * reach, sniffs about where it is.
 */
class ExploreActivity : ScriptDog("explore") {
    override fun onStart() {
        val target = pickReachableLevel()
        if (target != null) {
            addScript(GoTargetScript(target))
        } else {
            playScene("idle/sniffing")
        }
        // Called after either branch, so both paths reach the same finish check.
        checkFinish()
    }
}
