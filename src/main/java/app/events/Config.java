package app.events;

/**
 * The app's shared configuration.
 */
public interface Config {
}
