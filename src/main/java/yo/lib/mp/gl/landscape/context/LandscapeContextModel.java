package yo.lib.mp.gl.landscape.context;

import seasons.SeasonState;

/** The state of the world that a landscape shows. */
public class LandscapeContextModel {

    private final SeasonState seasonState = new SeasonState();

    public SeasonState getSeasonState() {
        return seasonState;
    }

    /**
     * Starts at 1.0, full day, whatever hour the clock shows.
     */
    private final platform.PlatformSettings.Value<Double> daylight = new platform.PlatformSettings.Value<>(1.0);

    /** How light the day is, 0 (night) to 1 (full day). */
    public platform.PlatformSettings.Value<Double> getDaylight() {
        return daylight;
    }
}
