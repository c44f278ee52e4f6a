/*
 * Carries one emoji tap's content type from the emoji picker to EventBus subscribers.
 */
package com.app.tindo.Services;

/**
 * Posted on EventBus when an emoji is tapped; the type is the message's content_type.
 */
public class EmojiMessageEvent {
    private final String type;

    public EmojiMessageEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
