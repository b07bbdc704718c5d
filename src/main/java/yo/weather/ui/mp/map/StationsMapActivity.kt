package yo.weather.ui.mp.map

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import s4.LocalizedStrings
import weather.server.WeatherServer

/**
 * The stations of a provider to choose from, the one asked for checked. A tap returns the station
 * (`stationId`, `stationName`) as the result. The map tiles are an outside service, so the stations
 * are listed by distance.
 */
class StationsMapActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = LocalizedStrings.get("Weather stations")
        val list = ListView(this)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        setContentView(list)
        // When the "providerId" extra is absent, null is passed on as it is.
        WeatherServer.requestStations(intent.getStringExtra("providerId"), object : WeatherServer.StationsCallback {
            override fun onStations(stations: List<WeatherServer.Station>) {
                // Each row reads "name, distance km", e.g. "Airport, 12 km".
                val names = stations.map { it.name + ", " + it.distanceKm + " km" }
                list.adapter = ArrayAdapter(this@StationsMapActivity, android.R.layout.simple_list_item_single_choice, names)
                // Nothing is checked when the "stationId" extra is absent or matches no station.
                val index = stations.indexOfFirst { it.id == intent.getStringExtra("stationId") }
                if (index >= 0) list.setItemChecked(index, true)
                list.setOnItemClickListener { _, _, position, _ ->
                    val data = Intent().putExtra("stationId", stations[position].id)
                        .putExtra("stationName", stations[position].name)
                    setResult(RESULT_OK, data)
                    finish()
                }
            }

            override fun onError(message: String) {
                // The error shows in the title, and the list stays empty.
                title = message
            }
        })
    }
}
