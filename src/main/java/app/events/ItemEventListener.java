/*
 * Receives add, change and remove notifications for sprite items; a change also carries a target
 * item and the triggering event.
 */
package app.events;

import app.event.SpriteEvent;

import app.function.Attributes;

import app.sprite.SpriteNode;

public interface ItemEventListener {

    void onItemAdded(SpriteNode item, Attributes attributes);

    void onItemChanged(SpriteNode targetItem, SpriteNode item, SpriteEvent event);

    void onItemRemoved(SpriteNode item, Attributes attributes);

}
