package region;

import java.util.TimeZone;

/** Where on Earth a landscape's location is. */
public class Region {
    /** East or west of Greenwich. */
    public enum Hemisphere { EAST, WEST }

    /** The device's, by its time zone, until a location sets it. */
    private Hemisphere hemisphere = TimeZone.getDefault().getRawOffset() < 0 ? Hemisphere.WEST : Hemisphere.EAST;

    /**
     * Until a location sets it, zones behind UTC count as west and UTC itself counts as east.
     */
    public Hemisphere getHemisphere() {
        return hemisphere;
    }

    public void setHemisphere(Hemisphere hemisphere) {
        this.hemisphere = hemisphere;
    }
}
