/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook), which is a sign-in
 * service and is not rebuilt here: only the members the OSC client calls
 * (BindWeiboActivity, com.huawei.osc.util.LoginView and FaceLogic). It reaches
 * no service: sessions never open.
 */
package com.facebook;

public enum SessionState {
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED
}
