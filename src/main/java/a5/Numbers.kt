/*
 * Gives text.Strings the name Numbers for code in this package.
 */
package a5

typealias Numbers = text.Strings
