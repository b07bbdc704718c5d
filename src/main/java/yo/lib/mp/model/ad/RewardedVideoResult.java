package yo.lib.mp.model.ad;

/** How a rewarded video ended: 1 is a reward; 2, 5 and 6 end without one. */
public class RewardedVideoResult {
    public final int id;

    public RewardedVideoResult(int id) {
        // The id is kept as given; other values are not rejected.
        this.id = id;
    }
}
