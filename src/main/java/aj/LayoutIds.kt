package aj

import yo.app.R

object LayoutIds {
    val currentWeatherSettings = R.layout.current_weather_settings
}

object ViewIds {
    val toolbar = R.id.toolbar
    val recyclerView = R.id.recycler_view
}
