package app.binding;

/**
 * The binding object an {@link app.activityhook.ActivityProvider} supplies for an activity.
 */
public interface ActivityBinding {
}
