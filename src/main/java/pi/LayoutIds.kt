package pi

import yo.app.R

/** The layouts of the settings screens. */
object LayoutIds {
    val currentWeatherSettings = R.layout.current_weather_settings
    val locationWeatherSettings = R.layout.location_weather_settings
    val aboutActivity = R.layout.about_activity
    /**
     * The platform's two-line list item, not one of the app's layouts.
     */
    val listItem = android.R.layout.simple_list_item_2
}

/** The views the settings screens look up. */
object ViewIds {
    val toolbar = R.id.toolbar
    val recyclerView = R.id.recycler_view
    val list = R.id.list
    val root = R.id.root
    val webView = R.id.web_view
}
