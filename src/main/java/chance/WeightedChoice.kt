package chance

/** The weighted pick, under the name its callers use. */
typealias WeightedChoice<T> = v4.WeightedRandom<T>
