package pi

import yo.app.R

object LayoutIds {
    val locationWeatherSettings = R.layout.location_weather_settings
}

object ViewIds {
    val toolbar = R.id.toolbar
    val list = R.id.list
}
