package yo.lib.mp.model.ad

/** Holds the interstitial ad that the app shows between screens. */
class InterstitialOwner
