package yo.lib.mp.gl.landscape.context;

/** What changed in a landscape context: everything, or the parts flagged. */
public class LandscapeContextDelta {

    /**
     * Stands for every part at once.
     */
    public boolean all;
    public boolean season;
    /** The hour of the day moved on. */
    public boolean dayChanged;
    /** The lights went on or off. */
    public boolean lightChanged;
    public boolean weatherChanged;
    public boolean skyChanged;
}
