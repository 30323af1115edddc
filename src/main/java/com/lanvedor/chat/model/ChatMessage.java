package com.lanvedor.chat.model;

/**
 * One chat message. The status is changed from a background thread when an OTHER message is read.
 */
public class ChatMessage {

    private String text;
    private MessageSide side;
    /**
     * volatile, so the UI thread sees a status written by the background thread without locking.
     */
    private volatile ReceiptStatus status;
    /** Milliseconds since the epoch. */
    private long timestamp;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MessageSide getSide() {
        return side;
    }

    public void setSide(MessageSide side) {
        this.side = side;
    }

    public ReceiptStatus getStatus() {
        return status;
    }

    public void setStatus(ReceiptStatus status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
