/*
 * Stand-in for Sina Weibo's Android SDK (com.weibo.net): only the members the app calls.
 * It does not reach the Sina Weibo service: every call ends in the failure its listener has for it.
 */
package com.weibo.net;

public class AccessToken {

    private final String token;

    private final String secret;

    public AccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
