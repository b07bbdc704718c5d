package weather;

import units.TemperatureFormat;

/** Formats weather records for display. */
public final class WeatherFormat {
    private WeatherFormat() {
    }

    /** "?" when there is no record yet. */
    public static String formatTemperature(WeatherRecord record, boolean showSign, boolean showUnit) {
        // A missing record goes in as NaN, the same as an unknown temperature.
        return TemperatureFormat.format(record == null ? Float.NaN : record.temperature, showSign, showUnit);
    }
}
