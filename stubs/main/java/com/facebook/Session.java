/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook), which is a sign-in
 * service and is not rebuilt here: only the members the OSC client calls
 * (BindWeiboActivity, com.huawei.osc.util.LoginView and FaceLogic). It reaches
 * no service: sessions never open, and a login attempt ends through the
 * callback with CLOSED_LOGIN_FAILED and a FacebookAuthorizationException.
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

    /** Can't reach Facebook: the callback hears that the login failed. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        callback.call(session, SessionState.CLOSED_LOGIN_FAILED,
                new FacebookAuthorizationException("Facebook cannot be reached from this build"));
        return session;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>();
    }

    public boolean isOpened() {
        return false;
    }

    /**
     * This does nothing in this stub, whereas the SDK closes the session and clears its token.
     */
    public void closeAndClearTokenInformation() {
    }
}
