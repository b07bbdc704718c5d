package u5

/** Asks the user's consent to personalised ads (stand-in: stubs/ads). */
interface ConsentController
