package yo.lib.mp.model.ad

/** Holds the rewarded video that unlocks paid landscape actions. */
class RewardedVideoOwner
