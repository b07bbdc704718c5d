package n4

/** Flags fixed when the app is built. */
object BuildFlags {
    /** A testing build: ads use the networks' test units and remote config downloads every start. */
    const val isTesting = false
}
