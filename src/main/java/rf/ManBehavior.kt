package rf

/** What a town person is doing: started, updated every frame while active, then finished. */
abstract class ManBehavior(val man: Man) {
    val actor: Man
        get() = man
    var isActive = false
        private set
    var finished = false
        private set

    fun start() {
        isActive = true
        onStart()
    }

    fun update(deltaMs: Long) {
        // Before start and after finish, updates do nothing.
        if (isActive) onUpdate(deltaMs)
    }

    fun finish() {
        // onFinish still sees the behavior as active; it is marked finished only afterwards.
        onFinish()
        finished = true
        isActive = false
    }

    protected open fun onStart() {}

    protected open fun onUpdate(dtMs: Long) {}

    protected open fun onFinish() {}

    open fun onDirectionChange(direction: Boolean) {}

    /** The behavior has come to its end. */
    protected fun onStopReached() = finish()
}
