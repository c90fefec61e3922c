/*
 * Kinds of chat message with numeric codes; the codes are neither contiguous nor in declaration
 * order.
 */
package com.albevex.app.ftchat;

public enum FTChatMessageType {
    TEXT(1),
    IMAGE(2),
    VOICE(3),
    INTRODUCTION(10),
    WECHAT(8),
    PHONE(9),
    LOCATION(4),
    FILE(6);

    private final int value;

    FTChatMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
