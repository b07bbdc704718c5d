/*
 * Maps an Android activity to an ActivityBinding through one bind call.
 */
package app.activityhook;

import android.app.Activity;

import app.binding.ActivityBinding;

public interface ActivityProvider {

    ActivityBinding bind(Activity activity);

}
