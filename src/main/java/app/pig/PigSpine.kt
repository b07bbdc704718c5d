/*
 * Lets this package use pig.PigSpine under its simple name; both names are one type.
 */
package app.pig

typealias PigSpine = pig.PigSpine
