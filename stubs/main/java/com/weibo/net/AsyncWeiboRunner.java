/*
 * Stand-in for Sina Weibo's Android SDK (com.weibo.net): only the members the app calls.
 * It does not reach the Sina Weibo service: every call ends in the failure its listener has for it.
 */
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onError(WeiboException e);
    }

    public AsyncWeiboRunner(Weibo weibo) {
    }

    /** Nothing is sent: the listener gets the connection's failure. */
    public void request(Context context, String url, WeiboParameters params, String httpMethod,
                        RequestListener listener) {
        listener.onIOException(new IOException(Weibo.UNREACHABLE + ": " + url));
    }
}
