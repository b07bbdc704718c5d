package village

/** A script's answer to another actor's activity request. */
enum class ActivityOutcome {
    ACCEPT,
    REJECT,
    /**
     * PASS hands the request on to the outer script's own handler.
     */
    PASS
}
