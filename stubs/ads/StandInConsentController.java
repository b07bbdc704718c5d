/*
 * Stand-in for the ad-consent SDK: it shows no consent form and asks nothing.
 */
package ads;

import u5.ConsentController;

public final class StandInConsentController implements ConsentController {
}
