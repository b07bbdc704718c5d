package u5

/** Asks the user's consent to personalised ads. */
interface ConsentController
