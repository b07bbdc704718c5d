/*
 * A debug testbed scene with flag 1 set; on entry it prepares the testbed and queues the default
 * command.
 */
package app.grandma

class TestbedScene : GrandmaMood("grandma_testbed") {
    init {
        flags = 1
        debugEnabled = true
    }

    override fun onEnter() {
        prepareTestbed()
        startTestbedSequence()
    }

    fun startTestbedSequence() {
        setStartState(2)
        enqueueCommand(createDefaultCommand())
    }

    companion object Companion
}
