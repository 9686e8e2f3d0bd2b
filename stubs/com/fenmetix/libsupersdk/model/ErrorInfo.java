// Stand-in for the SuperSDK host library (the maker's, served nowhere): a failure reported to the game.
package com.fenmetix.libsupersdk.model;

public class ErrorInfo {
    private final int action;
    private final String message;

    /** @param action one of the ErrorAction constants */
    public ErrorInfo(int action, String message) {
        this.action = action;
        this.message = message == null ? "" : message;
    }

    public int getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorInfo{action=" + action + ", message=" + message + "}";
    }
}
