package seasons;

import java.util.Calendar;

import season.Seasons;

/** The landscape's current season, by its id ("winter", "summer" ...). */
public class SeasonState {

    /**
     * Set once from the current month at construction; only setSeasonId changes it after that.
     */
    private String seasonId = Seasons.forMonth(Calendar.getInstance().get(Calendar.MONTH));

    public String getSeasonId() {
        return seasonId;
    }

    public String getId() {
        return seasonId;
    }

    public void setSeasonId(String seasonId) {
        this.seasonId = seasonId;
    }
}
