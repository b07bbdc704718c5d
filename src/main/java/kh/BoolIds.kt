package kh

import yo.app.R

object BoolIds {
    val allowForceDark = R.bool.allow_force_dark
}

object LayoutIds {
    val listItem = android.R.layout.simple_list_item_2
}
