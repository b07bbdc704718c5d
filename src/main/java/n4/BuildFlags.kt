package n4

object BuildFlags {
    /** A build for testers: ads use the networks' test units. */
    val isTesting = false
}
