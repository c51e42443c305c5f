/*
 * Stand-in for Sina Weibo's Android SDK (com.weibo.net): only the members the app calls.
 * It does not reach the Sina Weibo service: every call ends in the failure its listener has for it.
 */
package com.weibo.net;

import android.app.Activity;

public class Weibo {

    public static final String SERVER = "https://api.weibo.com/2/";

    static final String UNREACHABLE = "Sina Weibo cannot be reached from this build";

    private static Weibo instance;

    private AccessToken accessToken;

    public static synchronized Weibo getInstance() {
        if (instance == null) {
            instance = new Weibo();
        }
        return instance;
    }

    /**
     * Ignores both keys and, in setRedirectUrl, the URL; the SDK stores them for authorize.
     */
    public void setupConsumerConfig(String consumerKey, String consumerSecret) {
    }

    public void setRedirectUrl(String redirectUrl) {
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The authorization page can't be loaded: the listener gets the page's error. */
    public void authorize(Activity activity, WeiboDialogListener listener) {
        listener.onError(new DialogError(UNREACHABLE, -2, SERVER + "oauth2/authorize"));
    }
}
