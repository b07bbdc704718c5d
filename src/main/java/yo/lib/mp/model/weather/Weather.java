package yo.lib.mp.model.weather;

/** The weather the landscape shows. */
public class Weather {

    /** Metres per second. */
    private float windSpeed = 3f;

    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }
}
