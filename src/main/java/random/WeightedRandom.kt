/*
 * Aliases v4.WeightedRandom under package random, keeping its type parameter.
 */
package random

typealias WeightedRandom<T> = v4.WeightedRandom<T>
