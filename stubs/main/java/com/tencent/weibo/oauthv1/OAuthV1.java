/*
 * Stand-in for Tencent Weibo's Java SDK 1.x (com.tencent.weibo): only the members the app calls.
 * It does not reach the Tencent Weibo service: each call that would go there throws, as the SDK does
 * when the service can't be reached.
 */
package com.tencent.weibo.oauthv1;

import java.io.Serializable;

/** The OAuth 1.0a state of one authorization: consumer, then request and access tokens. */
public class OAuthV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String oauthCallback;

    private String oauthConsumerKey;

    private String oauthConsumerSecret;

    private String oauthToken;

    private String oauthTokenSecret;

    public OAuthV1(String oauthCallback) {
        this.oauthCallback = oauthCallback;
    }

    public void setOauthConsumerKey(String oauthConsumerKey) {
        this.oauthConsumerKey = oauthConsumerKey;
    }

    public void setOauthConsumerSecret(String oauthConsumerSecret) {
        this.oauthConsumerSecret = oauthConsumerSecret;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }
}
