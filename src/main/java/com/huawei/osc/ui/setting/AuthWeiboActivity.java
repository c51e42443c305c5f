/*
 * onCreate branches on WeiboUtility.currentWeibo. Sina goes through the SDK dialog, and its
 * callback feeds readSinaUser, which calls users/show. Tencent first gets a request token on a
 * worker thread, then opens the authorization web view for a result. onActivityResult then trades
 * the token and reads the user info on another worker thread. Every path ends in saved, failed or
 * goBack. saved and failed post their UI work with runOnUiThread, so they can be called from the
 * worker threads.
 */
package com.huawei.osc.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.utils.weibo.WeiboUtility;
import com.tencent.weibo.api.UserAPI;
import com.tencent.weibo.constants.OAuthConstants;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.tencent.weibo.oauthv1.OAuthV1Client;
import com.tencent.weibo.webview.OAuthV1AuthorizeWebView;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authorization page of the microblog chosen in BindWeiboActivity
 * (WeiboUtility.currentWeibo): signs the user in through the microblog's SDK
 * (Sina: its authorization dialog; Tencent: OAuth 1.0a with the SDK's
 * authorization page), saves the tokens and the microblog's user name where
 * BindWeiboActivity and the sharing read them, and goes back to the binding
 * list. A failed or cancelled authorization goes back with nothing saved.
 */
public class AuthWeiboActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code of the Tencent authorization page, checked again in onActivityResult.
     */
    private static final int TENCENT_AUTHORIZE = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_weibo);
        
        TextView txtBack = (TextView)findViewById(R.id.osc000_txt_left);
        TextView txtTitle = (TextView)findViewById(R.id.osc000_txt_mid);
        txtBack.setVisibility(View.VISIBLE);
        txtBack.setText(R.string.osc010_set_homepage_microBlog);
        txtBack.setOnClickListener(this);
        
        // Any other selection shows the third title and fails at once with the unavailable
        // message.
        switch (WeiboUtility.currentWeibo)
        {
            case BindWeiboActivity.SINA:
                txtTitle.setText(R.string.osc010_set_weibo_sina);
                authorizeSina();
                break;
            case BindWeiboActivity.TENCENT:
                txtTitle.setText(R.string.osc010_set_weibo_tencent);
                requestTencentToken();
                break;
            default:
                // the client carries no Twitter SDK
                txtTitle.setText(R.string.osc010_set_weibo_twitter);
                failed(getString(R.string.osc010_auth_weibo_unavailable));
                break;
        }
    }
    
    /**
     * Sina: the SDK's authorization dialog gives the access token.
     */
    private void authorizeSina()
    {
        Weibo weibo = Weibo.getInstance();
        // The consumer key, secret and redirect URL are set on the shared Weibo instance on each
        // visit, before authorize.
        weibo.setupConsumerConfig(WeiboUtility.SINA_APP_KEY, WeiboUtility.SINA_APP_SECRET);
        weibo.setRedirectUrl(WeiboUtility.SINA_REDIRECT_URL);
        weibo.authorize(this, new WeiboDialogListener()
        {
            @Override
            public void onComplete(Bundle values)
            {
                // The dialog's bundle supplies the token and uid that the user lookup needs.
                readSinaUser(values.getString("access_token"), values.getString("uid"));
            }
            
            @Override
            public void onWeiboException(WeiboException e)
            {
                failed(e.getMessage());
            }
            
            @Override
            public void onError(DialogError e)
            {
                failed(e.getMessage());
            }
            
            @Override
            public void onCancel()
            {
                // Cancelling goes back without a toast and saves nothing.
                goBack();
            }
        });
    }
    
    /**
     * Sina: reads the signed-in user's screen name (users/show), then saves
     * the binding.
     */
    private void readSinaUser(final String token, String uid)
    {
        // The token goes onto the shared instance with the app secret as its second part. The same
        // app secret is what gets saved as the Sina secret.
        Weibo.getInstance().setAccessToken(new AccessToken(token, WeiboUtility.SINA_APP_SECRET));
        WeiboParameters params = new WeiboParameters();
        params.add("source", WeiboUtility.SINA_APP_KEY);
        params.add("access_token", token);
        params.add("uid", uid);
        // GET to Weibo.SERVER + "users/show.json". saved and failed post to the UI thread, so
        // these callbacks work on any thread.
        new AsyncWeiboRunner(Weibo.getInstance()).request(this, Weibo.SERVER + "users/show.json", params, "GET",
            new AsyncWeiboRunner.RequestListener()
            {
                @Override
                public void onComplete(String response)
                {
                    try
                    {
                        // A reply that is not JSON, or has no screen_name, throws JSONException
                        // and ends in failed.
                        saved("sina", token, WeiboUtility.SINA_APP_SECRET,
                            new JSONObject(response).getString("screen_name"));
                    }
                    catch (JSONException e)
                    {
                        failed(e.getMessage());
                    }
                }
                
                @Override
                public void onIOException(IOException e)
                {
                    failed(e.getMessage());
                }
                
                @Override
                public void onError(WeiboException e)
                {
                    failed(e.getMessage());
                }
            });
    }
    
    /**
     * Tencent: gets a request token, then opens the SDK's authorization page
     * with it.
     */
    private void requestTencentToken()
    {
        // The callback, consumer key and secret must be set before requestToken uses this object.
        final OAuthV1 oAuth = new OAuthV1(WeiboUtility.TENCENT_CALLBACK);
        oAuth.setOauthConsumerKey(WeiboUtility.TENCENT_APP_KEY);
        oAuth.setOauthConsumerSecret(WeiboUtility.TENCENT_APP_SECRET);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Network call on the worker thread; it fills the request token into oAuth.
                    // Only after that does the UI thread start the web view with oAuth as a
                    // serialized extra.
                    OAuthV1Client.requestToken(oAuth);
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Intent intent = new Intent(AuthWeiboActivity.this, OAuthV1AuthorizeWebView.class);
                            intent.putExtra("oauth", oAuth);
                            startActivityForResult(intent, TENCENT_AUTHORIZE);
                        }
                    });
                }
                catch (Exception e)
                {
                    // Any failure while getting the request token ends in failed, which posts to
                    // the UI thread.
                    failed(e.getMessage());
                }
            }
        }).start();
    }
    
    /**
     * Tencent: the authorization page answered; trades the authorized request
     * token for the access token, reads the user's nick (user/info) and saves
     * the binding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored.
        if (TENCENT_AUTHORIZE != requestCode)
        {
            return;
        }
        // Any other result code, such as leaving the page with back, goes back with nothing saved.
        if (OAuthV1AuthorizeWebView.RESULT_CODE != resultCode)
        {
            goBack();
            return;
        }
        // The returned oAuth carries the authorized request token. The exchange and the user
        // lookup run on a new thread, off the UI thread.
        final OAuthV1 oAuth = (OAuthV1)data.getSerializableExtra("oauth");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    OAuthV1Client.accessToken(oAuth);
                    // The nick is read from data.nick. A missing field throws, and the catch sends
                    // it to failed.
                    String info = new UserAPI(OAuthConstants.OAUTH_VERSION_1).info(oAuth, "json");
                    saved("tencent", oAuth.getOauthToken(), oAuth.getOauthTokenSecret(),
                        new JSONObject(info).getJSONObject("data").getString("nick"));
                }
                catch (Exception e)
                {
                    failed(e.getMessage());
                }
            }
        }).start();
    }
    
    /**
     * Saves the binding under the keys BindWeiboActivity reads, then goes back.
     */
    private void saved(String weibo, String token, String secret, String userName)
    {
        // For account "user1" and weibo "sina" the keys are "user1_sina_token",
        // "user1_sina_token_secret" and "user1_sina_user_name".
        String key = OSClibraryApplication.getInstance().getAccountName() + "_" + weibo;
        getSharedPreferences("osc_shared_preference", Context.MODE_PRIVATE).edit()
            .putString(key + "_token", token)
            .putString(key + "_token_secret", secret)
            .putString(key + "_user_name", userName)
            .commit();
        // saved is reached from the Tencent worker thread too, so going back is posted to the UI
        // thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                goBack();
            }
        });
    }
    
    /**
     * Says why the authorization failed, then goes back.
     */
    private void failed(final String reason)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The reason is formatted into the failure message before the page goes back.
                Toast.makeText(AuthWeiboActivity.this, getString(R.string.osc010_auth_weibo_fail, reason),
                    Toast.LENGTH_LONG).show();
                goBack();
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
                goBack();
                break;
            default:
                break;
        }
    }
    
    /**
     * The back key and the left title button both go through goBack.
     */
    @Override
    public void onBackPressed()
    {
        goBack();
    }
    
    /**
     * Back to the binding list, whose onCreate closes this page.
     */
    private void goBack()
    {
        if ("binding".equals(getIntent().getStringExtra("from")))
        {
            startActivity(new Intent(this, BindWeiboActivity.class));
        }
        else
        {
            finish();
        }
    }
}
