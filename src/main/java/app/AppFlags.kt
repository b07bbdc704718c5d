/*
 * Names n4.BuildFlags as AppFlags for code in this package.
 */
package app

typealias AppFlags = n4.BuildFlags
