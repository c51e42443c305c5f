/*
 * Stand-in for Sina Weibo's Android SDK (com.weibo.net): only the members the app calls.
 * It does not reach the Sina Weibo service: every call ends in the failure its listener has for it.
 */
package com.weibo.net;

public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    public DialogError(String message, int errorCode, String failingUrl) {
        // Drops errorCode and failingUrl, which the SDK keeps on the error.
        super(message);
    }
}
