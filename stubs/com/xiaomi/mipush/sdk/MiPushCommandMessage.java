/*
 * Stand-in for the Xiaomi push client's command result (see PushMessageReceiver).
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * Command, arguments and result code are set once, in the constructor.
 */
public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String command;
    private final List<String> commandArguments;
    private final long resultCode;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode) {
        this.command = command;
        this.commandArguments = commandArguments;
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + commandArguments + ", resultCode=" + resultCode + "}";
    }
}
