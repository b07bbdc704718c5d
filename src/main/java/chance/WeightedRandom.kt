/*
 * Lets code in this package use v4's WeightedRandom under its own name.
 */
package chance

typealias WeightedRandom<T> = v4.WeightedRandom<T>
