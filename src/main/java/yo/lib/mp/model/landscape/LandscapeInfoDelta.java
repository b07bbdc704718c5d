package yo.lib.mp.model.landscape;

/** What changed in a landscape's info. */
public class LandscapeInfoDelta {

    /**
     * Set when the custom settings were replaced.
     */
    public boolean customJson;
}
