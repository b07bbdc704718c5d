package yo.lib.mp.model.weather;

import rs.core.event.Signal;

/** The weather the landscape shows. A change of it is announced on {@link #onChange}. */
public class Weather {

    /** Dispatched, with the weather, when the weather has changed. */
    public final Signal<Object> onChange = new Signal<>();

    /** Metres per second. */
    private float windSpeed = 3f;
    /**
     * The parts are made once and never replaced; they are changed in place, so a held reference
     * stays current.
     */
    private final Temperature temperature = new Temperature();
    private final FeelsLike feelsLike = new FeelsLike();
    private final Sky sky = new Sky();

    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    /** The air temperature, degrees Celsius; undefined until the weather is known. */
    public Temperature getTemperature() {
        return temperature;
    }

    public FeelsLike getFeelsLike() {
        return feelsLike;
    }

    public Sky getSky() {
        return sky;
    }

    /** Announces the change made to the weather's parts. */
    public void apply() {
        // The setters announce nothing. Call this once after changing the parts, so listeners see
        // the whole change in one dispatch.
        onChange.dispatch(this);
    }

    /** Degrees Celsius, or undefined. */
    public static class Temperature {
        /**
         * NaN marks "undefined"; setting NaN again makes the temperature undefined again.
         */
        private float value = Float.NaN;

        public boolean isDefined() {
            // NaN never equals itself, so a == comparison could not detect it; isNaN does.
            return !Float.isNaN(value);
        }

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    /** The temperature as it feels, with the wind and the damp. */
    public static class FeelsLike {
        private final Temperature temperature = new Temperature();

        public Temperature getTemperature() {
            return temperature;
        }
    }

    /** The sky: its clouds, what falls from it, and thunder. */
    public static class Sky {
        private final Clouds clouds = new Clouds();
        private final Precipitation precipitation = new Precipitation();
        private boolean thunderstorm;

        public Clouds getClouds() {
            return clouds;
        }

        public Precipitation getPrecipitation() {
            return precipitation;
        }

        public boolean hasThunderstorm() {
            return thunderstorm;
        }

        public void setThunderstorm(boolean thunderstorm) {
            this.thunderstorm = thunderstorm;
        }
    }

    /** The cloud cover: "clear", "fair", "partlyCloudy", "mostlyCloudy" or "overcast"; null when unknown. */
    public static class Clouds {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /** What falls from the sky: "rain", "snow", or null for nothing. */
    public static class Precipitation {
        private String mode;

        public boolean isActive() {
            // Any non-null mode counts as active, not only "rain" or "snow".
            return mode != null;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }
    }
}
