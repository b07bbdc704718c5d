/*
 * Gives package qi the names of pi.LayoutIds and pi.ViewIds.
 */
package qi

typealias LayoutIds = pi.LayoutIds

typealias ViewIds = pi.ViewIds
