/*
 * Makes mood.GrandpaState usable in this package under the same name; both names are one type.
 */
package app.grandpa

typealias GrandpaState = mood.GrandpaState
