/*
 * Stand-in for the ad networks' SDKs (AdMob, Yandex, myTarget): one provider per network, which
 * the app queues and asks by unit id; it loads and shows no ads.
 */
package ads;

import u5.AdProvider;

public final class StandInAdProvider implements AdProvider {

    public static final StandInAdProvider ADMOB = new StandInAdProvider("admob");
    public static final StandInAdProvider YANDEX = new StandInAdProvider("yandex");
    public static final StandInAdProvider MY_TARGET = new StandInAdProvider("myTarget");

    private final String networkId;

    private StandInAdProvider(String networkId) {
        this.networkId = networkId;
    }

    @Override
    public String toString() {
        return "StandInAdProvider(" + networkId + ")";
    }
}
