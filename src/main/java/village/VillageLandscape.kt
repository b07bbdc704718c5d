/*
 * Lets code in this package use NewYearLandscape under the name VillageLandscape.
 */
package village

typealias VillageLandscape = NewYearLandscape
