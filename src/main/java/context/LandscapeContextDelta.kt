/*
 * Lets code in this package use the landscape context's delta type.
 */
package context

typealias LandscapeContextDelta = yo.lib.mp.gl.landscape.context.LandscapeContextDelta
