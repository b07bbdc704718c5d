package n4

/** Flags fixed when the app is built, and what this build allows. */
object BuildFlags {
    /** A testing build: ads use the networks' test units and remote config downloads every start. */
    const val isTesting = false

    /** Reports states the code does not expect. */
    var strictChecks = false

    /**
     * A var, unlike isTesting, so it can change while the app runs.
     */
    var signInEnabled = true

    /** Rewards are given without a video. */
    var freeRewards = false

    /** A developer's build: the landscapes' development actions show. */
    var devMode = false

    /** The screen follows the time as it goes (a still picture would not). */
    var liveUpdates = true
}
