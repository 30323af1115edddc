package com.lanvedor.chat.model;

/**
 * Which side of the chat a message stands on. ChatMessageAdapter uses the ordinal as its view
 * type.
 */
public enum MessageSide {
    /**
     * Reordering the constants changes the adapter's view type numbers.
     */
    SELF, OTHER
}
