package com.dalrirex.checkstatusapp;

/**
 * What the server says of this app version: blocked or not, and its message.
 */
public class StatusApp {
    private final boolean blocked;
    private final String message;

    public StatusApp(boolean blocked, String message) {
        this.blocked = blocked;
        this.message = message;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getMessage() {
        return message;
    }
}
