package v4

/** The weighted pick, under the name its callers use. */
typealias WeightedChoice<T> = WeightedRandom<T>
