package kb

/**
 * Lets kb code use the model's delta type under this name.
 */
typealias LandscapeContextDelta = yo.lib.mp.gl.landscape.context.LandscapeContextDelta
