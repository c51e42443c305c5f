/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook), which is a sign-in
 * service and is not rebuilt here: only the members the OSC client calls
 * (BindWeiboActivity, com.huawei.osc.util.LoginView and FaceLogic). It reaches
 * no service: sessions never open.
 */
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        return new Request();
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request();
    }

    /** Sends nothing: there is no service and no open session. */
    public void executeAsync() {
    }
}
