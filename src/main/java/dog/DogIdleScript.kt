package dog

/** The dog idles about where it stands: its idle walk. */
typealias DogIdleScript = DogIdleWalk
