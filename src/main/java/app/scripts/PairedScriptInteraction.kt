/*
 * Ties two scripts into one interaction in which each script runs an injected thinking method for
 * its own side. The scripts are either given directly or looked up from two actors' current
 * scripts when bindScripts runs. Because a and b are lateinit, that lookup must happen before
 * finish. bindScripts tags each script with its partner, injects the thinking methods, listens for
 * either script finishing and starts the queues named by StartMode. finish undoes the pairing
 * exactly once.
 */
package app.scripts

import landscape.spine.SpineActor
import village.ScriptSpineActor

abstract class PairedScriptInteraction {
    /**
     * Set by the second constructor or by bindScripts; reading it before either throws.
     */
    lateinit var a: ScriptSpineActor
    lateinit var b: ScriptSpineActor

    /** The first script of the pair: a. */
    val scriptA: ScriptSpineActor get() = a

    /** The second script of the pair: b. */
    val scriptB: ScriptSpineActor get() = b
    var isFinished: Boolean = false
        private set

    private var startMode: StartMode = StartMode.BOTH
    /**
     * When false, the end of one script finishes the pair only if the other is no longer running.
     */
    var alwaysFinish: Boolean = true

    /** Whether something else may break the pair off before its end; a snowball fight may not. */
    private var interruptible = true

    fun setInterruptible(interruptible: Boolean) {
        this.interruptible = interruptible
    }

    private var actorA: SpineActor? = null
    private var actorB: SpineActor? = null

    /**
     * Scripts are resolved later in bindScripts, and startMode stays BOTH.
     */
    constructor(actorA: SpineActor, actorB: SpineActor) {
        this.actorA = actorA
        this.actorB = actorB
    }

    constructor(scriptA: ScriptSpineActor, scriptB: ScriptSpineActor, startNow: StartMode) {
        a = scriptA
        b = scriptB
        startMode = startNow
    }

    abstract fun thinkingA(script: ScriptSpineActor)
    abstract fun thinkingB(script: ScriptSpineActor)

    protected open fun onBeforeFinish() {}

    open fun finish() {
        // A second call throws IllegalStateException. Setting the flag first also stops the
        // onFinished listeners, which test it, from re-entering finish.
        check(!isFinished)
        isFinished = true

        a.spineActor.setPseudoZ(Float.NaN)
        b.spineActor.setPseudoZ(Float.NaN)

        if (a.spineActor.hasPartner()) a.spineActor.releasePartner()
        if (b.spineActor.hasPartner()) b.spineActor.releasePartner()

        onBeforeFinish()

        // Cleanup runs only on a script whose current AI is still this pair's thinking method, and
        // restarts its own queue if it keeps running.
        if (a.extractIfCurrent(::thinkingA)) {
            a.activeTags.remove(b)
            a.commandQueue.reset()
            if (a.isRunning) a.commandQueue.ensureCurrentStarted()
        }

        if (b.extractIfCurrent(::thinkingB)) {
            b.activeTags.remove(a)
            b.commandQueue.reset()
            if (b.isRunning) b.commandQueue.ensureCurrentStarted()
        }
    }

    fun bindScripts() {
        actorA?.let { actor -> actorB?.let { other ->
            a = actor.getCurrentScript() as ScriptSpineActor
            b = other.getCurrentScript() as ScriptSpineActor
        } }

        // Clearing first leaves each script tagged only with its partner.
        a.activeTags.clear()
        b.activeTags.clear()
        a.activeTags.add(b)
        b.activeTags.add(a)

        onBind()

        a.injectAI(::thinkingA)
        b.injectAI(::thinkingB)

        // When one script ends, finish unless the other one must keep running
        a.onFinished.listen {
            if (!isFinished && (alwaysFinish || !b.isRunning)) finish()
        }
        b.onFinished.listen {
            if (!isFinished && (alwaysFinish || !a.isRunning)) finish()
        }

        // BOTH resets both queues before starting either; NONE leaves starting to the caller.
        when (startMode) {
            StartMode.BOTH -> {
                a.commandQueue.reset()
                b.commandQueue.reset()
                a.commandQueue.ensureCurrentStarted()
                b.commandQueue.ensureCurrentStarted()
            }
            StartMode.A -> {
                a.commandQueue.reset()
                a.commandQueue.ensureCurrentStarted()
            }
            StartMode.B -> {
                b.commandQueue.reset()
                b.commandQueue.ensureCurrentStarted()
            }
            StartMode.NONE -> {}
        }
    }

    protected open fun onBind() {}

    enum class StartMode {
        BOTH,
        A,
        B,
        NONE,
    }
}
