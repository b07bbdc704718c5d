package yo.lib.mp.gl.landscape.context;

/** What changed in a landscape context: everything, or the parts flagged. */
public class LandscapeContextDelta {

    public boolean all;
    public boolean season;
}
