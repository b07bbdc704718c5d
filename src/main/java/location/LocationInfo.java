package location;

/** What the weather server tells about a location: its name, region and time zone. */
public final class LocationInfo {
    private final String id;
    private final String name;
    private final String region;
    /**
     * Hours as a float, so fractional offsets like 5.5 fit.
     */
    private final float timeZoneOffset;

    public LocationInfo(String id, String name, String region, float timeZoneOffset) {
        this.id = id;
        this.name = name;
        this.region = region;
        this.timeZoneOffset = timeZoneOffset;
    }

    /** Hours the location's clock is ahead of UTC. */
    public float getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public String getId() {
        return id;
    }

    /** The full name, with the region when there is one. */
    public String getName() {
        // A null or empty region gives the bare name; name "Paris" with region "France" gives
        // "Paris, France".
        return region == null || region.isEmpty() ? name : name + ", " + region;
    }

    /** The short name shown on screen. */
    public String getDisplayName() {
        // Only the name, without the region.
        return name;
    }
}
