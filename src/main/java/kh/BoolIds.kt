package kh

import yo.app.R

object BoolIds {
    /**
     * A resource id, not the boolean; read it through resources.
     */
    val allowForceDark = R.bool.allow_force_dark
}

typealias LayoutIds = pi.LayoutIds
