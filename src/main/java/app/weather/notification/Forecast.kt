package app.weather.notification

/** Tomorrow's temperature against today's (Celsius), and tomorrow's time (UTC milliseconds). */
class Forecast(val temperature: Float, val previousTemperature: Float, val time: Long)
