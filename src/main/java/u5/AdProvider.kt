package u5

/** One ad network's SDK, as the app asks it for ads (stand-ins: stubs/ads). */
interface AdProvider
