/*
 * Stand-in for Tencent Weibo's Java SDK 1.x (com.tencent.weibo): only the members the app calls.
 * It does not reach the Tencent Weibo service: each call that would go there throws, as the SDK does
 * when the service can't be reached.
 */
package com.tencent.weibo.oauthv1;

public class OAuthV1Client {

    static final String UNREACHABLE = "Tencent Weibo cannot be reached from this build";

    /** Would get the request token; the service can't be reached. */
    public static OAuthV1 requestToken(OAuthV1 oAuth) throws Exception {
        throw new Exception(UNREACHABLE);
    }

    /** Would trade the authorized request token for the access token; the service can't be reached. */
    public static OAuthV1 accessToken(OAuthV1 oAuth) throws Exception {
        throw new Exception(UNREACHABLE);
    }
}
