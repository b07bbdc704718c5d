package config

/** What this build allows. */
object BuildFlags {
    /** Reports states the code does not expect. */
    var strictChecks = false

    var signInEnabled = true

    /** Rewards are given without a video. */
    var freeRewards = false
}
