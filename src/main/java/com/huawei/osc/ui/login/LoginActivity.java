/*
 * Shows the login form, filled in from the last successful login kept in private shared
 * preferences, with the password stored through Util.getAESEnCode. login checks the fields, may
 * change the API host, shows a non-cancelable progress dialog and asks LoginLogic for one of three
 * kinds of login. Results come back to mHandler, which removes the dialog and then either shows an
 * error toast or calls loginSuccess. At start, a saved account and password log in at once, unless
 * the intent's from extra is logout, which marks the account as logged out instead.
 */
package com.huawei.osc.ui.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.cache.CacheHelper;
import com.huawei.osc.library.logic.LoginLogic;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.main.MainActivity;

/**
 * Login page: account, password, corporation for a corporate account, and the
 * address of the server. A saved login is used again at start, not after a
 * logout.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    /**
     * logging in
     */
    private static final int DIALOG_LOGIN = 0;
    
    /**
     * preferences of the last login
     */
    private static final String SP_LOGIN = "osc_shared_preference";
    
    /**
     * loginSuccess writes all four preference keys and initViews reads them back, so both must use
     * the same names and value types.
     */
    private static final String SP_KEY_ACCOUNT = "login_account";
    
    private static final String SP_KEY_PASSWORD = "login_password";
    
    private static final String SP_KEY_CORPORATE = "login_corporate";
    
    private static final String SP_KEY_CORPORATION = "login_corporation";
    
    private EditText txtAccount;
    
    private EditText txtPassword;
    
    private CheckBox checkCorporate;
    
    private EditText txtCorporation;
    
    private EditText txtServer;
    
    private Button btnLogin;
    
    private SharedPreferences sp;
    
    /**
     * login results of LoginLogic
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // The dialog is removed for every message, including ones no case handles, so no reply
            // leaves the screen blocked.
            removeDialog(DIALOG_LOGIN);
            switch (msg.what)
            {
                // login success
                case 10001:
                    loginSuccess();
                    break;
                // login fail, obj the error code
                case 10002:
                    // The generic failure toast shows only when Util.showRequestErrorMsg returns
                    // true for the error code in obj.
                    if (Util.showRequestErrorMsg(msg.obj))
                    {
                        Toast.makeText(LoginActivity.this, R.string.osc001_login_fail, Toast.LENGTH_SHORT)
                            .show();
                    }
                    break;
                // wrong password
                case 401:
                    Toast.makeText(LoginActivity.this, R.string.osc001_login_password_error, Toast.LENGTH_SHORT)
                        .show();
                    break;
                // unknown account
                case 404:
                    Toast.makeText(LoginActivity.this, R.string.osc001_login_account_not_exist, Toast.LENGTH_SHORT)
                        .show();
                    break;
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        sp = getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
        initViews();
        
        // A missing from extra counts as not a logout, because the constant is the receiver of
        // equals.
        boolean fromLogout = "logout".equals(getIntent().getStringExtra("from"));
        if (fromLogout)
        {
            OSClibraryApplication.setAccountLoggedIn(false);
        }
        else if (txtAccount.getText().length() > 0 && txtPassword.getText().length() > 0)
        {
            login();
        }
    }
    
    private void initViews()
    {
        txtAccount = (EditText)findViewById(R.id.osc001_text_login_account);
        txtPassword = (EditText)findViewById(R.id.osc001_text_login_password);
        checkCorporate = (CheckBox)findViewById(R.id.osc001_check_login_corporate);
        txtCorporation = (EditText)findViewById(R.id.osc001_text_login_corporation);
        txtServer = (EditText)findViewById(R.id.osc001_text_login_server);
        btnLogin = (Button)findViewById(R.id.osc001_btn_login);
        
        txtAccount.setText(sp.getString(SP_KEY_ACCOUNT, ""));
        // The password stored encoded by loginSuccess is decoded here to fill the field.
        txtPassword.setText(Util.getAESDeCode(sp.getString(SP_KEY_PASSWORD, "")));
        checkCorporate.setChecked(sp.getBoolean(SP_KEY_CORPORATE, false));
        txtCorporation.setText(sp.getString(SP_KEY_CORPORATION, ""));
        // The corporation field is visible only for corporate logins, both here and in
        // onCheckedChanged.
        txtCorporation.setVisibility(checkCorporate.isChecked() ? View.VISIBLE : View.GONE);
        // The server field starts with the current API host from the system info map.
        txtServer.setText(OSClibraryApplication.getInstance().getSystemInfo().get("osc000_login_api_host"));
        
        checkCorporate.setOnCheckedChangeListener(this);
        btnLogin.setOnClickListener(this);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        txtCorporation.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc001_btn_login:
                login();
                break;
            default:
                break;
        }
    }
    
    /**
     * Logs in with the typed account: a personal account, or a corporate one
     * (of the typed corporation, if any).
     */
    private void login()
    {
        String account = txtAccount.getText().toString().trim();
        // Unlike the other fields, the password is not trimmed, so leading and trailing spaces
        // count.
        String password = txtPassword.getText().toString();
        String corporation = txtCorporation.getText().toString().trim();
        String server = txtServer.getText().toString().trim();
        
        if (account.length() == 0 || password.length() == 0)
        {
            Toast.makeText(this, R.string.osc001_login_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty server field keeps the current host; a typed host is applied before the login
        // request is sent.
        if (server.length() > 0)
        {
            OSClibraryApplication.getInstance().setLoginApiHost(this, server);
        }
        
        // The dialog blocks input until mHandler removes it on a reply.
        showDialog(DIALOG_LOGIN);
        if (!checkCorporate.isChecked())
        {
            LoginLogic.getInstance().loginPersonUser(mHandler, account, password);
        }
        else if (corporation.length() == 0)
        {
            LoginLogic.getInstance().loginUser(mHandler, account, password);
        }
        else
        {
            LoginLogic.getInstance().loginUser(mHandler, account, password, corporation);
        }
    }
    
    /**
     * Logged in: keeps the login, prepares the user's folders and cache
     * threshold, and opens the home page.
     */
    private void loginSuccess()
    {
        // The account is marked logged in first, so it stays marked even if the folder setup below
        // fails.
        OSClibraryApplication.setAccountLoggedIn(true);
        
        // The values are saved as typed, with the password encoded the same way initViews decodes
        // it. commit writes synchronously.
        sp.edit()
            .putString(SP_KEY_ACCOUNT, txtAccount.getText().toString().trim())
            .putString(SP_KEY_PASSWORD, Util.getAESEnCode(txtPassword.getText().toString()))
            .putBoolean(SP_KEY_CORPORATE, checkCorporate.isChecked())
            .putString(SP_KEY_CORPORATION, txtCorporation.getText().toString().trim())
            .commit();
        
        // A failure to prepare the user folders is reported as a missing SD card, but it does not
        // stop the login; the home page still opens.
        try
        {
            Util.initUserFiles();
        }
        catch (Exception e)
        {
            LogX.trace(TAG, e.getMessage(), 4);
            Toast.makeText(this, R.string.osc000_sdcard_not_exist, Toast.LENGTH_SHORT).show();
        }
        CacheHelper.getLocalCacheThreshold(this);
        
        jumpToPage(MainActivity.class, null, true);
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_LOGIN:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.osc001_login_loading));
                // Not cancelable, so the back key cannot dismiss it while the request runs.
                progressDialog.setCancelable(false);
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }
}
