package qi

import yo.app.R

object LayoutIds {
    val aboutActivity = R.layout.about_activity
}

object ViewIds {
    val root = R.id.root
    val webView = R.id.web_view
}
