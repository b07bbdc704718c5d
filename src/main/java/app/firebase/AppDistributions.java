/*
 * Looks up Firebase App Distribution on the default FirebaseApp by requesting the proxy component,
 * which is returned as the public FirebaseAppDistribution type.
 */
package app.firebase;

import com.google.firebase.FirebaseApp;
import com.google.firebase.appdistribution.FirebaseAppDistribution;
import com.google.firebase.appdistribution.internal.FirebaseAppDistributionProxy;

public abstract class AppDistributions {

    public static FirebaseAppDistribution getAppDistribution() {
        return FirebaseApp
                .getInstance()
                .get(FirebaseAppDistributionProxy.class);
    }

}
