package weather;

/** The weather at one time: temperature in degrees Celsius (NaN when unknown) and the sky. */
public final class WeatherRecord {
    /**
     * The sky values a record's sky is compared against.
     */
    public static final String SKY_CLEAR = "clear";
    public static final String SKY_CLOUDY = "cloudy";
    public static final String SKY_RAIN = "rain";
    public static final String SKY_SNOW = "snow";

    public final float temperature;
    public final String sky;
    /** UTC milliseconds. */
    public final long time;

    /**
     * Neither sky nor time is checked here.
     */
    public WeatherRecord(float temperature, String sky, long time) {
        this.temperature = temperature;
        this.sky = sky;
        this.time = time;
    }
}
