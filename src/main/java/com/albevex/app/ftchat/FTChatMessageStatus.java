/*
 * Delivery states of a chat message, each with the integer stored in the database.
 */
package com.albevex.app.ftchat;

public enum FTChatMessageStatus {
    PENDING(0),
    DELIVERING(1),
    SUCCEED(2),
    FAILED(3),
    READ(4);

    private final int value;

    FTChatMessageStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
