package app.sprite;

/**
 * A type that {@link app.events.ItemEventListener} passes on; it has no members of its own.
 */
public class SpriteNode {
}
