/*
 * Shows which social accounts are bound to the current app account, lets the user start binding an
 * unbound one or confirm unbinding a bound one, and routes Facebook session events into that list.
 * Binding state is read from the "osc_shared_preference" preferences under keys prefixed with the
 * account name, held in WeiboAuth records, and drawn by WeiboAdapter. Unbinding clears those keys
 * and refreshes the adapter. Unbound rows at positions 0 to 2 record the chosen service in
 * WeiboUtility.currentWeibo and hand off to AuthWeiboActivity, while position 3 goes through
 * LoginView. Facebook lifecycle calls go through the shared FaceLogic.uiHelper, which onCreate
 * builds only if absent and onDestroy clears.
 */
package com.huawei.osc.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.weibo.WeiboUtility;
import com.huawei.osc.util.FaceLogic;
import com.huawei.osc.util.LoginView;

import java.util.ArrayList;
import java.util.Date;

public class BindWeiboActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * The only id createDialog handles; any other id makes it return null.
     */
    private static final int DIALOG_DELETE_BINDING = 0;

    /**
     * Service codes written to WeiboUtility.currentWeibo before AuthWeiboActivity starts; the
     * literals 1 to 4 stored under "whichBlog" in onItemClick and tested in createDialog follow
     * the same numbering.
     */
    protected static final int SINA = 1;

    protected static final int TENCENT = 2;

    protected static final int TWITTER = 3;

    protected static final int FACEBOOK = 4;

    private WeiboAdapter weiboAdapter;

    /**
     * Rows in display order; a row's index is the position onItemClick tests, so the add order in
     * initData fixes which service each position means.
     */
    private ArrayList<WeiboAuth> weiboAuths;

    private ListView listWeibo;

    /**
     * The per-service records are kept as fields so the unbind dialog and updateUI can change them
     * directly; a change shows only after weiboAdapter.notifyDataSetChanged().
     */
    private WeiboAuth sinaAuth;

    private WeiboAuth tencentAuth;

    private WeiboAuth twitterAuth;

    private WeiboAuth facebookAuth;

    /**
     * Opened in onCreate before initData, which reads every binding from it; it is null until
     * then.
     */
    private SharedPreferences sp;

    /**
     * Read by updateUI and postStatusUpdate, and each acts only when it is non-null.
     */
    private GraphUser user;

    /**
     * Deferred Facebook action: postStatusUpdate sets it when it cannot post yet, and
     * handlePendingAction runs it and resets it to NONE.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    /**
     * onSaveInstanceState stores pendingAction's enum name under this key.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.huawei.osc.ui.setting.BindWeiboActivity:PendingAction";

    /**
     * Facebook login view from the layout; onItemClick starts its login for position 3, and the
     * unbind dialog calls its logout.
     */
    private LoginView button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The shared callback is replaced on every create so that session changes reach this
        // instance's onSessionStateChange; it is set before the helper is built, so a new helper
        // gets this callback.
        FaceLogic.callback = new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                onSessionStateChange(session, state, exception);
            }
        };

        // A helper is built only if none exists; onDestroy resets the field to null so that the
        // next instance builds a fresh one.
        if (FaceLogic.uiHelper == null) {
            FaceLogic.uiHelper = new UiLifecycleHelper(this, FaceLogic.callback);
            FaceLogic.uiHelper.onCreate(savedInstanceState);
        }

        // Closes AuthWeiboActivity if FusionField still records it as the current activity; this
        // check runs before super.onCreate.
        if (FusionField.currentActivity instanceof AuthWeiboActivity) {
            FusionField.currentActivity.finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_bind_weibo);
        // This must come before initData, which reads all bindings from these preferences.
        sp = getSharedPreferences("osc_shared_preference", Context.MODE_PRIVATE);
        // initData runs before initViews because the adapter created there reads weiboAuths for
        // its row count.
        initData();
        initViews();
    }

    private void initViews() {
        // The left header text works as a back button: onClick finishes when it sees this id.
        TextView textView = (TextView)findViewById(R.id.osc000_txt_left);
        textView.setText(R.string.osc010_set_homepage_title);
        textView.setClickable(true);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);
        textView = (TextView)findViewById(R.id.osc000_txt_mid);
        textView.setText(R.string.osc010_set_homepage_microBlog);
        textView.setVisibility(View.VISIBLE);
        listWeibo = (ListView)findViewById(R.id.osc010_list_weibo);
        weiboAdapter = new WeiboAdapter();
        listWeibo.setAdapter(weiboAdapter);
        listWeibo.setOnItemClickListener(this);
        button = (LoginView)findViewById(R.id.bind_gone_view);
        // When the login view has fetched the Facebook user, updateUI refreshes the list and the
        // stored name, and then any deferred action runs.
        button.setUserInfoChangedCallback(new LoginView.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                updateUI();
                handlePendingAction();
            }
        });
    }

    /**
     * Builds one WeiboAuth per service from account-scoped keys; for example, account "acc" reads
     * "acc_sina_user_name", "acc_sina_token" and "acc_sina_token_secret". Sina, Tencent and
     * Twitter count as bound only if all three values are non-empty, while Facebook needs only its
     * user name.
     */
    private void initData() {
        String userName = OSClibraryApplication.getInstance().getAccountName();
        weiboAuths = new ArrayList<WeiboAuth>();
        Resources res = getResources();
        sinaAuth = new WeiboAuth();
        sinaAuth.weiboName = res.getString(R.string.osc010_set_weibo_sina);
        String sinaUserName = sp.getString(userName + "_sina_user_name", "");
        String sinatoken = sp.getString(userName + "_sina_token", "");
        String sinaSecret = sp.getString(userName + "_sina_token_secret", "");
        // A missing key defaults to "", so an absent or cleared value marks the service unbound,
        // and its userName then stays null.
        if ("".equals(sinaUserName) || "".equals(sinatoken) || "".equals(sinaSecret)) {
            sinaAuth.isAuth = false;
        } else {
            sinaAuth.isAuth = true;
            sinaAuth.userName = sinaUserName;
        }

        tencentAuth = new WeiboAuth();
        tencentAuth.weiboName = res.getString(R.string.osc010_set_weibo_tencent);
        String tencentUserName = sp.getString(userName + "_tencent_user_name", "");
        String tencentToken = sp.getString(userName + "_tencent_token", "");
        String tencentSecret = sp.getString(userName + "_tencent_token_secret", "");
        if ("".equals(tencentUserName) || "".equals(tencentToken) || "".equals(tencentSecret)) {
            tencentAuth.isAuth = false;
        } else {
            tencentAuth.isAuth = true;
            tencentAuth.userName = tencentUserName;
        }

        twitterAuth = new WeiboAuth();
        twitterAuth.weiboName = res.getString(R.string.osc010_set_weibo_twitter);
        String twitterUserName = sp.getString(userName + "_twitter_user_name", "");
        String twitterToken = sp.getString(userName + "_twitter_token", "");
        String twitterSecret = sp.getString(userName + "_twitter_token_secret", "");

        Log.d("twitterUserName", "twitterUserName: " + twitterUserName);
        if ("".equals(twitterUserName) || "".equals(twitterToken) || "".equals(twitterSecret)) {

            twitterAuth.isAuth = false;
        } else {
            twitterAuth.isAuth = true;
            twitterAuth.userName = twitterUserName;
        }
        Log.d("twitterUserName", "isAuth: " + twitterAuth.isAuth);
        facebookAuth = new WeiboAuth();
        facebookAuth.weiboName = res.getString(R.string.osc010_set_weibo_facebook);
        String facebookuserName = sp.getString(userName + "_facebook_user_name", "");
         // Facebook binding rests on the stored user name alone, since the session itself is held
         // by the Facebook helper.
         if (!facebookuserName.equals("")) {
        facebookAuth.isAuth = true;
        facebookAuth.userName = facebookuserName;
        } else {
            facebookAuth.isAuth = false;
        }

        // Add order sets row order: Sina is position 0 and Tencent is position 1.
        weiboAuths.add(sinaAuth);
        weiboAuths.add(tencentAuth);
    }

    /**
     * 点击微博进入微博的授权界面或者解除微博配置
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Unbound rows start binding and bound rows ask to unbind; in both cases the position
        // picks the service code.
        if (!weiboAuths.get(position).isAuth) {
            if (position == 0) {
                WeiboUtility.currentWeibo = SINA;
                Intent intent = new Intent(this, AuthWeiboActivity.class);
                intent.putExtra("from", "binding");
                startActivity(intent);
                // Finishing here means the list is rebuilt from preferences by a new instance's
                // initData rather than refreshed in place.
                finish();
            } else if (position == 1) {
                WeiboUtility.currentWeibo = TENCENT;
                Intent intent = new Intent(this, AuthWeiboActivity.class);
                intent.putExtra("from", "binding");
                startActivity(intent);
                finish();
            } else if (position == 2) {
                WeiboUtility.currentWeibo = TWITTER;
                Intent intent = new Intent(this, AuthWeiboActivity.class);
                intent.putExtra("from", "binding");
                startActivity(intent);
                Log.d("onItemClick", "currentWeibo: " + WeiboUtility.currentWeibo);
                finish();
            } else if (position == 3) {
                // Facebook binding stays in this activity: the login view drives the session, and
                // results return through onActivityResult and the session callback.
                button.clickListener();

            }
        } else {
            if (position == 0) {
                // The service code travels in a Bundle that createDialog reads back as
                // "whichBlog".
                Bundle bundle = new Bundle();
                bundle.putInt("whichBlog",1);
                createDialog(DIALOG_DELETE_BINDING, bundle).show();
            } else if (position == 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("whichBlog",2);
                createDialog(DIALOG_DELETE_BINDING, bundle).show();
            } else if (position == 2) {
                Bundle bundle = new Bundle();
                bundle.putInt("whichBlog",3);
                createDialog(DIALOG_DELETE_BINDING, bundle).show();

            } else if (position == 3) {
                Bundle bundle = new Bundle();
                bundle.putInt("whichBlog",4);
                createDialog(DIALOG_DELETE_BINDING, bundle).show();

            }
        }
    }

    /**
     * Draws rows straight from weiboAuths. getItem returns null, so callers must index weiboAuths
     * by position, as onItemClick does.
     */
    class WeiboAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public WeiboAdapter(){
            inflater = LayoutInflater.from(BindWeiboActivity.this);
        }

        @Override
        public int getCount() {
            return weiboAuths.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every view below is reset, so a reused row never keeps
            // another row's text or icons.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_bind_weibo_item, null);
            }
            TextView title = (TextView)convertView.findViewById(R.id.osc010_txt_weibo_name);
            TextView account = (TextView)convertView.findViewById(R.id.osc010_txt_weibo_account);

            title.setOnClickListener(null);

            ImageView authSuccess = (ImageView)convertView.findViewById(R.id.osc010_img_auth_success);
            ImageView imgGo = (ImageView)convertView.findViewById(R.id.osc010_img_go);
            WeiboAuth weiboAuth = weiboAuths.get(position);
            title.setText(weiboAuth.weiboName);
            // Bound rows show the account name and the success icon; unbound rows show the
            // verification prompt and the arrow icon.
            if (weiboAuth.isAuth) {
                account.setText(weiboAuths.get(position).userName);
                authSuccess.setVisibility(View.VISIBLE);
                imgGo.setVisibility(View.GONE);
            } else {
                account.setText(getText(R.string.osc010_set_weibo_verification));
                authSuccess.setVisibility(View.GONE);
                imgGo.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

    }

    /**
     * Builds, but does not show, an unbind confirmation; the caller shows it. whichBlog (1 to 4)
     * picks which keys and record the OK button clears. Each call builds a new dialog that the
     * activity does not manage.
     */
    private Dialog createDialog(int id, Bundle args) {
        Dialog dialog = null;
        final int whichBlog = args.getInt("whichBlog");
        // The account name is taken when the dialog is built, so OK clears the keys of the account
        // that was current at that moment.
        final String accountName = OSClibraryApplication.getInstance().getAccountName();
        switch (id) {
        // 判断解除哪一个微博账户的绑定
            case DIALOG_DELETE_BINDING:
                dialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.osc010_set_weibo_unbinding))
                        .setNegativeButton(getString(R.string.osc000_dialog_cancel), null)
                        .setPositiveButton(getString(R.string.osc000_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (whichBlog == 1) {
                                    // Keys are overwritten with "" rather than removed; initData's
                                    // empty check treats both the same way.
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(accountName + "_sina_token", "");
                                    editor.putString(accountName + "_sina_token_secret", "");
                                    editor.putString(accountName + "_sina_user_name", "");
                                    // commit writes synchronously, so the preferences are updated
                                    // before the list refresh below.
                                    editor.commit();
                                    sinaAuth.isAuth = false;
                                    sinaAuth.userName = "";
                                }else if (whichBlog == 2) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(accountName + "_tencent_token", "");
                                    editor.putString(accountName + "_tencent_token_secret", "");
                                    editor.putString(accountName + "_tencent_user_name", "");
                                    editor.commit();
                                    tencentAuth.isAuth = false;
                                    tencentAuth.userName = "";
                                }else if (whichBlog == 3) {
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(accountName + "_twitter_token", "");
                                    editor.putString(accountName + "_twitter_token_secret", "");
                                    editor.putString(accountName + "_twitter_user_name", "");
                                    editor.commit();
                                    twitterAuth.isAuth = false;
                                    twitterAuth.userName = "";
                                }else if (whichBlog == 4) {
                                    // Facebook has only the user-name key to clear; logout ends
                                    // its session through the login view.
                                    facebookAuth.isAuth = false;
                                    facebookAuth.userName = "";
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString(accountName + "_facebook_user_name","");
                                    editor.commit();
                                    button.logout();
                                }
                                // Redraws the rows from the changed records; without it the row
                                // would still show as bound.
                                weiboAdapter.notifyDataSetChanged();
                            }
                        }).create();

                break;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回上一页
            case R.id.osc000_txt_left:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * If an action was pending and the session reports a cancel or an authorization failure, it
     * shows an alert and drops the action. Otherwise a token update, such as newly granted
     * permissions, runs the deferred action. updateUI runs in every case.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if ((pendingAction != PendingAction.NONE) &&
                (exception instanceof FacebookOperationCanceledException ||
                        exception instanceof FacebookAuthorizationException)) {
            new AlertDialog.Builder(this)
                    .setTitle("quxiao")
                    .setMessage("没有权限")
                    .setPositiveButton("OK", null)
                    .show();
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            handlePendingAction();
        }
        updateUI();
    }

    private void handlePendingAction() {
        // The value is copied and then reset before the switch, so postStatusUpdate can set
        // pendingAction again if it still cannot post, and that new value is not overwritten.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but
        // we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            // POST_PHOTO is accepted but has no action.
            case POST_PHOTO:
                break;
            case POST_STATUS_UPDATE:
                postStatusUpdate();
                break;
        }
    }

    private interface GraphObjectWithId extends GraphObject {
        String getId();
    }

    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * True only for an active session whose granted permissions include "publish_actions".
     */
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }

    /**
     * Posts only when the user is known and publish permission is present. Otherwise it records
     * POST_STATUS_UPDATE, which handlePendingAction retries after a token update or after the
     * login view fetches the user.
     */
    private void postStatusUpdate() {
        Log.e("1111111111", "2222222222222");
        if (user != null && hasPublishPermission()) {
            // The message is filled from the status_update resource with the user's first name and
            // the current date as a string.
            final String message = getString(R.string.status_update, user.getFirstName(), (new Date().toString()));
            Request request = Request
                    .newStatusUpdateRequest(Session.getActiveSession(), message, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response) {
                            showPublishResult(message, response.getGraphObject(), response.getError());
                        }
                    });
            // The request runs asynchronously, and its callback reports the outcome through
            // showPublishResult.
            request.executeAsync();
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }

    /**
     * Title and message come only from the error; with no error both stay null and the alert shows
     * just the OK button.
     */
    private void showPublishResult(String message, GraphObject result, FacebookRequestError error) {
        String title = null;
        String alertMessage = null;
        if (error != null) {
            title = getString(R.string.osc000_dialog_title);
            alertMessage = error.getErrorMessage();
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.osc000_dialog_ok, null)
                .show();
    }

    /**
     * Acts only when the active session is open and a user is set. It updates a row record,
     * refreshes the list, and stores the user's name under the account's "_facebook_user_name"
     * key, which initData reads on the next create.
     */
    private void updateUI() {
        Session session = Session.getActiveSession();
        boolean enableButtons = (session != null && session.isOpened());


        if (enableButtons && user != null) {
            Log.e("User", user.getName());
            tencentAuth.isAuth = true;
            tencentAuth.userName = user.getName();
            weiboAdapter.notifyDataSetChanged();
            String userName = OSClibraryApplication.getInstance().getAccountName();
            sp.edit().putString(userName + "_facebook_user_name", user.getName()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle to the shared helper, which onCreate makes sure exists.
        FaceLogic.uiHelper.onResume();
        updateUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FaceLogic.uiHelper.onSaveInstanceState(outState);

        // pendingAction is saved by name next to the helper's own session state.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the helper finish a Facebook login that the login view started.
        FaceLogic.uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        FaceLogic.uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FaceLogic.uiHelper.onDestroy();
        // Cleared after destroy so that the next instance's onCreate builds a helper bound to
        // itself, not to this destroyed activity.
        FaceLogic.uiHelper = null;
    }
    /**
     * One row's state: isAuth chooses how the adapter draws the row, userName is shown when bound,
     * and weiboName is the title from resources.
     */
    static class WeiboAuth {
        boolean isAuth;
        String userName;
        String weiboName;
    }
}
