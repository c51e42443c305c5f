package com.huawei.osc.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

/**
 * Facebook login of BindWeiboActivity, as the SDK's login button does it but
 * without a face of its own: clickListener() logs in, logout() logs out, and
 * the callback gets the Facebook user.
 */
public class LoginView extends View
{
    /**
     * gets the user after a login, null after a logout
     */
    public interface UserInfoChangedCallback
    {
        void onUserInfoFetched(GraphUser user);
    }
    
    private UserInfoChangedCallback userInfoChangedCallback;
    
    public LoginView(Context context)
    {
        super(context);
    }
    
    public LoginView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public LoginView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    public void setUserInfoChangedCallback(UserInfoChangedCallback callback)
    {
        this.userInfoChangedCallback = callback;
    }
    
    /**
     * Opens a Facebook session (with the login page if needed), then fetches
     * the user.
     */
    public void clickListener()
    {
        // The view's context must be an Activity, or the cast throws. Passing true lets the SDK
        // show its login page.
        Session.openActiveSession((Activity)getContext(), true, new Session.StatusCallback()
        {
            @Override
            public void call(Session session, SessionState state, Exception exception)
            {
                // The callback runs on every state change. Only an open session fetches the user,
                // so a failed or cancelled login reaches no callback.
                if (session.isOpened())
                {
                    fetchUserInfo(session);
                }
            }
        });
    }
    
    /**
     * Closes the session and forgets its token.
     */
    public void logout()
    {
        Session session = Session.getActiveSession();
        if (session != null)
        {
            session.closeAndClearTokenInformation();
        }
        // The callback gets null even when no session was open.
        if (userInfoChangedCallback != null)
        {
            userInfoChangedCallback.onUserInfoFetched(null);
        }
    }
    
    private void fetchUserInfo(Session session)
    {
        Request.newMeRequest(session, new Request.GraphUserCallback()
        {
            @Override
            public void onCompleted(GraphUser user, Response response)
            {
                // The user is passed on as given, so the callback must handle a null user when the
                // request fails.
                if (userInfoChangedCallback != null)
                {
                    userInfoChangedCallback.onUserInfoFetched(user);
                }
            }
        }).executeAsync();
    }
}
