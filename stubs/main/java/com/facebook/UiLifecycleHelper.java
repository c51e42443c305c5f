/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook), which is a sign-in
 * service and is not rebuilt here: only the members the OSC client calls
 * (BindWeiboActivity, com.huawei.osc.util.LoginView and FaceLogic). It reaches
 * no service: sessions never open.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Without a session there is nothing to follow through the life cycle. */
public class UiLifecycleHelper {
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Does nothing here; the SDK passes the result to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
