package com.huawei.osc.util;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

/**
 * Facebook state kept across the pages: the session callback and the helper
 * that BindWeiboActivity passes its life cycle to.
 */
public class FaceLogic
{
    /**
     * session state changes, set by BindWeiboActivity
     */
    public static Session.StatusCallback callback;
    
    /**
     * created once by BindWeiboActivity
     */
    public static UiLifecycleHelper uiHelper;
}
