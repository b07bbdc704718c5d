package yo.lib.mp.gl.landscape.context;

import seasons.SeasonState;

/** The state of the world that a landscape shows. */
public class LandscapeContextModel {

    private final SeasonState seasonState = new SeasonState();

    public SeasonState getSeasonState() {
        return seasonState;
    }
}
