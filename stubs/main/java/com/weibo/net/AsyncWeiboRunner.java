/*
 * Stand-in for Sina Weibo's Android SDK (com.weibo.net): only the members the app calls.
 * It does not reach the Sina Weibo service.
 */
package com.weibo.net;

import java.io.IOException;

public class AsyncWeiboRunner {

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onError(WeiboException e);
    }
}
