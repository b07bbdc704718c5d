package yo.lib.mp.gl.landscape.context;

import java.util.Calendar;

/**
 * The time of day a landscape shows and whether its lamps and windows are lit: from the hour of
 * the device's clock when the landscape starts, moving on with the frames; lights are on from
 * 19 to 7.
 */
public class Lighting {

    private static final float LIGHTS_OFF = 7f;
    private static final float LIGHTS_ON = 19f;

    private float hour;

    Lighting() {
        Calendar now = Calendar.getInstance();
        // E.g. 14:30 gives 14.5.
        hour = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f;
    }

    /** The time of day, milliseconds since midnight. */
    public long getTime() {
        return (long) (hour * 3600000L);
    }

    /** The hour of the day, 0 to 24. */
    public float getHour() {
        return hour;
    }

    /** The colour of the daylight: full by day, dimmed while the lights are on, as the ground is lit. */
    public geom.ColorTransform color() {
        float level = isLightOn() ? 0.4f : 1f;
        return new geom.ColorTransform(level, level, level, 1f);
    }

    public boolean isLightOn() {
        // At 7.0 the lights are off; at 19.0 they are on.
        return hour < LIGHTS_OFF || hour >= LIGHTS_ON;
    }

    /** Moves the time of day to the hour; the delta tells what changed. */
    LandscapeContextDelta setHour(float hour) {
        boolean wasOn = isLightOn();
        LandscapeContextDelta delta = new LandscapeContextDelta();
        // Whole hours are compared before wrapping, so 23.9 to 24.1 counts as a new hour though
        // the stored hour becomes 0.1.
        delta.dayChanged = (int) hour != (int) this.hour;
        // Wraps into 0 to 24 even for negative hours: -1 becomes 23.
        this.hour = (hour % 24f + 24f) % 24f;
        delta.lightChanged = wasOn != isLightOn();
        return delta;
    }
}
