/*
 * Stand-in for Tencent Weibo's Java SDK 1.x (com.tencent.weibo): only the members the app calls.
 * It does not reach the Tencent Weibo service: each call that would go there throws, as the SDK does
 * when the service can't be reached.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

/** The user (user/...) of the open API. */
public class UserAPI {

    public UserAPI(String oAuthVersion) {
    }

    /** Would read the signed-in user's profile (user/info); the service can't be reached. */
    public String info(OAuthV1 oAuth, String format) throws Exception {
        throw new Exception("Tencent Weibo cannot be reached from this build");
    }
}
