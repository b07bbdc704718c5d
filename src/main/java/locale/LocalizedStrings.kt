/*
 * Lets locale code name s4.LocalizedStrings without importing its package.
 */
package locale

typealias LocalizedStrings = s4.LocalizedStrings
