/*
 * Lets scene code refer to landscape.LandscapeView by the name RenderContext.
 */
package scene

typealias RenderContext = landscape.LandscapeView
