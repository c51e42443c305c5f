/*
 * Stand-in for Tencent Weibo's Java SDK 1.x (com.tencent.weibo): only the members the app calls.
 * It does not reach the Tencent Weibo service: each call that would go there throws, as the SDK does
 * when the service can't be reached.
 */
package com.tencent.weibo.webview;

import android.app.Activity;

/**
 * The SDK's authorization page: given the extra "oauth" (an OAuthV1 with a request token), it lets the
 * user sign in and answers RESULT_CODE with the authorized "oauth". Without a request token from the
 * service it is never opened.
 */
public class OAuthV1AuthorizeWebView extends Activity {
    public static final int RESULT_CODE = 1;
}
