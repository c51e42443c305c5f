/*
 * Stand-in for Tencent Weibo's Java SDK 1.x (com.tencent.weibo): only the members the app calls.
 * It does not reach the Tencent Weibo service: each call that would go there throws, as the SDK does
 * when the service can't be reached.
 */
package com.tencent.weibo.constants;

public class OAuthConstants {
    public static final String OAUTH_VERSION_1 = "1.a";
}
