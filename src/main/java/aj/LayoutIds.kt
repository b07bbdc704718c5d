/*
 * Brings pi.LayoutIds and pi.ViewIds into this package under their own names.
 */
package aj

typealias LayoutIds = pi.LayoutIds

typealias ViewIds = pi.ViewIds
