/*
 * Carries a reply that failed as a checked exception with its code, message, action and logout
 * reason; the passkey viewmodel throws it from its checked and begin steps, and its own catch
 * blocks hand it on to fail.
 */
package com.bytedance.topgo.network.error;

import com.bytedance.topgo.bean.LogoutReason;

/**
 * A reply whose envelope code is not 0, handed to the callers' error handling as a Throwable.
 */
public class ActionError extends Exception {
    private final int errorCode;
    private final String errorMessage;
    private final String action;
    public final LogoutReason logoutReason;

    public ActionError(int errorCode, String errorMessage, String action) {
        // Leaves logoutReason null, as the register and verify steps do when they build an error
        // from the HTTP code and message.
        this(errorCode, errorMessage, action, null);
    }

    public ActionError(int errorCode, String errorMessage, String action, LogoutReason logoutReason) {
        // The text also becomes the Throwable's own message, so getMessage and getErrorMessage
        // return the same string.
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.action = action;
        this.logoutReason = logoutReason;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getAction() {
        return this.action;
    }
}
