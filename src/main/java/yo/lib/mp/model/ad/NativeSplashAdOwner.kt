package yo.lib.mp.model.ad

/** Holds the native ad that the app's splash screen shows. */
class NativeSplashAdOwner
