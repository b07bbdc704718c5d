/*
 * Gives landscape.LandscapeView the shorter name View inside package ui.
 */
package ui

typealias View = landscape.LandscapeView
