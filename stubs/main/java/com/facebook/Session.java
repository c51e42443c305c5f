/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook), which is a sign-in
 * service and is not rebuilt here: only the members the OSC client calls
 * (BindWeiboActivity, com.huawei.osc.util.LoginView and FaceLogic). It reaches
 * no service: sessions never open.
 */
package com.facebook;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** No session is ever open. */
    public static Session getActiveSession() {
        return null;
    }

    /** Opens nothing: the callback is never called. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return null;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>();
    }

    public boolean isOpened() {
        return false;
    }

    public void closeAndClearTokenInformation() {
    }
}
