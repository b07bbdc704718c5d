package u5

/** An ad network the app can show ads from. */
interface AdProvider
