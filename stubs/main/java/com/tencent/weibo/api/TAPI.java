/*
 * Stand-in for Tencent Weibo's Java SDK 1.x (com.tencent.weibo): only the members the app calls.
 * It does not reach the Tencent Weibo service: each call that would go there throws, as the SDK does
 * when the service can't be reached.
 */
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv1.OAuthV1;

/** Messages (t/...) of the open API. */
public class TAPI {

    public TAPI(String oAuthVersion) {
    }

    /** Would post a message with a picture (t/add_pic); the service can't be reached. */
    public String addPic(OAuthV1 oAuth, String format, String content, String clientip, String picpath)
        throws Exception {
        throw new Exception("Tencent Weibo cannot be reached from this build");
    }
}
