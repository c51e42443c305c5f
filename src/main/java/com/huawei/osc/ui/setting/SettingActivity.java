/*
 * Shows the settings screen as a fixed nine-row list with a logout button in its footer, and fills
 * the storage-usage row from a server query. Creating the screen opens a progress dialog and asks
 * ContainerOperatLogic for the container properties, passing mHandler. The handler turns the
 * reply's total and used sizes into the shared FusionField used and remaining strings, closes the
 * progress dialog and refreshes the adapter, whose row 1 reads those strings. Row taps are routed
 * by the adapter's item-click listener to the cache, microblog, flow, help, feedback-mail and log
 * pages, while onCreateDialog builds the progress, failure-toast and link-duration dialogs, the
 * last one keeping its value in SharedPreferences.
 */
package com.huawei.osc.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.ContainerOperatLogic;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.login.LoginActivity;
import com.huawei.osc.ui.main.MainActivity;

import java.util.HashMap;

/**
 * 
 * <b>应用程序名称：</b>网盘系统<br>
 * <b>功能描述：</b>【设置界面】<br>
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener
{
    private String containUsed, containRemain;
    private TextView txtHome, txtTitle;
    
    private ListView listSetView;
    
    private MyAdapter myAdapter;
    
    private Button btnCancel;
    
    /**
     * 容器信息获取失败dialog
     */
    private static final int DIALOG_GET_CONTAINER_PROPERTY_FAIL = 0;
    
    /**
     * 获取容器信息dialog
     */
    private static final int DIALOG_GET_CONTAINER_PROPERTY = 1;
    
    // 外链设置
    private static final int DIALOG_OUTLINK_SET = 2;
    
    /**
     * Input field of the link-duration dialog; it is assigned each time that dialog is built and
     * read later by the dialog's OK handler.
     */
    private EditText outlink_date;
    
    /**
     * Preferences opened by getLinkTimeValue; the link dialog's OK handler writes through it, so
     * it is only set once that dialog has been built.
     */
    private SharedPreferences sp;
    
    /**
     * Last known link duration as text, loaded with a default of "1" and replaced after a
     * successful save; the OK handler compares new input against it to detect an unchanged value.
     */
    private String ol_date = null;
    
    // 获取意见反馈邮箱地址
    private static String feedbackEmail =  (String)  OSClibraryApplication.getInstance().getSystemInfo().get("osc010_feedback_email_address");
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        
        // Must run after setContentView, because every view it looks up belongs to the layout set
        // on the line before.
        initViews();
    }
    
    /**
     * 
     * <b>函数描述：</b> 加载布局<br>
     * <b>函数名称：</b>initViews() <b>返回类型：</b>void
     */
    private void initViews()
    {
        listSetView = (ListView)findViewById(R.id.osc010_list_setting);
        txtHome = (TextView)findViewById(R.id.osc000_txt_left);
        txtTitle = (TextView)findViewById(R.id.osc000_txt_mid);
        LayoutInflater inflater =
            (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // The footer is inflated without a parent, so the ListView becomes its only container once
        // it is added below.
        View foot = inflater.inflate(R.layout.setting_delivery_footer, null, false);
        
        btnCancel = (Button)foot.findViewById(R.id.osc010_btn_cancel);
        
        // The footer is added before setAdapter; on older Android versions a ListView only accepts
        // footer views before its adapter is set.
        listSetView.addFooterView(foot);
        
        txtHome.setVisibility(View.VISIBLE);
        txtHome.setText(R.string.osc000_home);
        
        txtTitle.setText(R.string.osc010_set_homepage_title);
        
        myAdapter = new MyAdapter(this);
        listSetView.setAdapter(myAdapter);
        
        btnCancel.setOnClickListener(this);
        
        /**
         * 按钮监听事件
         */
        txtHome.setOnClickListener(this);
        
        // The progress dialog is opened before the request so it covers the wait; the handler
        // removes it again whichever message arrives.
        showDialog(DIALOG_GET_CONTAINER_PROPERTY);
        
        // The result comes back asynchronously as a message to mHandler, with what 1000 on success
        // and 1001 on failure.
        ContainerOperatLogic.getInstance().getContainerProperty(mHandler);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        // Rebuilds all rows whenever the screen becomes visible again, so values changed on the
        // sub-pages, such as the cache threshold or the mobile data limit, are redrawn from their
        // current sources.
        myAdapter.notifyDataSetChanged();
    }
    
    /**
     * Adapter for the fixed settings rows; each row's content comes from a branch on its position
     * rather than from a data list.
     */
    class MyAdapter extends BaseAdapter
    {
        
        private LayoutInflater inflater;
        
        /**
         * A single holder instance is reused for all rows; its fields are overwritten with the
         * views of whichever row getView inflated last.
         */
        ViewHolder viewHolder = new ViewHolder();
        
        public MyAdapter(Context context)
        {
            this.inflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount()
        {
            // The count is fixed at nine to match the position branches 0 to 8 in getView; adding
            // a row needs a new branch there and, if it should react to taps, in the item-click
            // listener as well.
            return 9;
        }
        
        @Override
        public Object getItem(int position)
        {
            // No data objects back the rows, so there is nothing to return for a position.
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated on every call and convertView is ignored, so each row is
            // built from scratch.
            View itemView = inflater.inflate(R.layout.setting_item, parent, false);
            View titleView = itemView.findViewById(R.id.osc010_layout_title);
            
            viewHolder.txtTitle = (TextView)itemView.findViewById(R.id.osc010_txt_title);
            viewHolder.txtSet = (TextView)itemView.findViewById(R.id.osc010_txt_left);
            viewHolder.txtvalue = (TextView)itemView.findViewById(R.id.osc010_txt_mid);
            viewHolder.imgIcon = (ImageView)itemView.findViewById(R.id.osc010_img_icon);
            viewHolder.title1 = (TextView)itemView.findViewById(R.id.osc010_txt_left_1);
            itemView.setTag(viewHolder);
            // The section title text is made non-interactive, so it acts as a plain header above
            // the row.
            viewHolder.txtTitle.setClickable(false);
            viewHolder.txtTitle.setEnabled(false);
            
            // findViewById returns null when the inflated layout has no such view, so title1 is
            // only hidden when the layout provides it.
            if (null != viewHolder.title1)
            {
                viewHolder.title1.setVisibility(View.GONE);
            }
            // Registering a listener makes the view clickable again, so taps on the section title
            // land in this empty handler.
            viewHolder.txtTitle.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    
                }
            });
            
            // Row 0 opens the user-info section and shows the account name taken from the
            // application object.
            if (position == 0)
            {
                titleView.setVisibility(View.VISIBLE);
                viewHolder.txtSet.setVisibility(View.VISIBLE);
                viewHolder.txtvalue.setVisibility(View.GONE);
                viewHolder.imgIcon.setVisibility(View.GONE);
                viewHolder.txtTitle.setText(getResources().getText(
                    R.string.osc010_set_homepage_userInfo));
                viewHolder.txtSet.setText(getString(R.string.osc010_set_homepage_accout,
                    OSClibraryApplication.getInstance().getAccountName()));
                viewHolder.txtSet.setTextColor(getResources().getColor(R.color.account_black));
            }
            else if (position == 1)
            {
                // Row 1 shows used and remaining storage from the FusionField strings that
                // mHandler fills; it writes to title1 when the layout has that view and falls back
                // to txtSet otherwise.
                titleView.setVisibility(View.GONE);
                viewHolder.txtvalue.setVisibility(View.GONE);
                viewHolder.imgIcon.setVisibility(View.GONE);
                if (null != viewHolder.title1)
                {
                    viewHolder.txtSet.setVisibility(View.GONE);
                    viewHolder.title1.setVisibility(View.VISIBLE);
                    viewHolder.title1.setText(getString(R.string.osc010_set_homepage_used,
                        FusionField.LOCAL_CONTAINOR_USED, FusionField.LOCAL_CONTAINOR_REMAIN));
                    viewHolder.title1.setTextColor(getResources().getColor(R.color.account_black));
                }
                else
                {
                    viewHolder.txtSet.setVisibility(View.VISIBLE);
                    viewHolder.txtSet.setText(getString(R.string.osc010_set_homepage_used,
                        FusionField.LOCAL_CONTAINOR_USED, FusionField.LOCAL_CONTAINOR_REMAIN));
                    viewHolder.txtSet.setTextColor(getResources().getColor(R.color.account_black));
                }
            }
            else if (position == 2)
            {
                // Row 2 opens the settings section; its value is the cache threshold with an MB
                // suffix, so a threshold of 100 reads "100MB".
                titleView.setVisibility(View.VISIBLE);
                viewHolder.txtSet.setVisibility(View.VISIBLE);
                viewHolder.txtvalue.setVisibility(View.VISIBLE);
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.txtTitle.setText(getResources().getText(R.string.osc010_set_homepage_set));
                viewHolder.txtSet.setText(getResources().getText(
                    R.string.osc010_set_homepage_cacheset));
                viewHolder.txtvalue.setText(new StringBuilder().append(
                    FusionField.localCacheThreshold).append("MB").toString());
                viewHolder.txtSet.setTextColor(getResources().getColor(R.color.data_black));
                viewHolder.txtvalue.setTextColor(getResources().getColor(R.color.data_black));
            }
            else if (position == 3)
            {
                // Row 3 is the microblog entry, with an arrow icon and no value text.
                titleView.setVisibility(View.GONE);
                viewHolder.txtSet.setVisibility(View.VISIBLE);
                viewHolder.txtvalue.setVisibility(View.GONE);
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.txtSet.setText(getResources().getText(
                    R.string.osc010_set_homepage_microBlog));
                viewHolder.txtSet.setTextColor(getResources().getColor(R.color.data_black));
            }
            else if (position == 4)
            {
                // Row 4 shows the mobile data limit text from getMobileLimit, which is empty when
                // no limit is active.
                titleView.setVisibility(View.GONE);
                viewHolder.txtSet.setVisibility(View.VISIBLE);
                viewHolder.txtvalue.setVisibility(View.VISIBLE);
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.txtSet.setText(getResources().getText(R.string.osc010_flow_control));
                viewHolder.txtvalue.setText(getMobileLimit());
                viewHolder.txtSet.setTextColor(getResources().getColor(R.color.data_black));
                viewHolder.txtvalue.setTextColor(getResources().getColor(R.color.data_black));
            }
            else if (position == 5)
            {
                // Row 5 opens the "others" section with the help entry.
                titleView.setVisibility(View.VISIBLE);
                viewHolder.txtSet.setVisibility(View.VISIBLE);
                viewHolder.txtvalue.setVisibility(View.GONE);
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.txtTitle.setText(getResources().getText(
                    R.string.osc010_set_homepage_others));
                viewHolder.txtSet.setText(getResources().getText(R.string.osc010_set_homepage_help));
                viewHolder.txtSet.setTextColor(getResources().getColor(R.color.data_black));
            }
            else if (position == 6)
            {
                // Row 6 is the feedback entry; tapping it starts the mail flow in the item-click
                // listener.
                titleView.setVisibility(View.GONE);
                viewHolder.txtSet.setVisibility(View.VISIBLE);
                viewHolder.txtvalue.setVisibility(View.GONE);
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.txtSet.setText(getResources().getText(
                    R.string.osc010_set_homepage_feedback));
                viewHolder.txtSet.setTextColor(getResources().getColor(R.color.data_black));
                
            }
            else if (position == 7)
            {
                // Row 7 opens the log page when tapped.
                titleView.setVisibility(View.GONE);
                viewHolder.txtSet.setVisibility(View.VISIBLE);
                viewHolder.txtvalue.setVisibility(View.GONE);
                viewHolder.imgIcon.setVisibility(View.VISIBLE);
                viewHolder.txtSet.setText(getResources().getText(
                    R.string.osc010_set_homepage_checkLog));
                viewHolder.txtSet.setTextColor(getResources().getColor(R.color.data_black));
                
            }
            else if (position == 8)
            {
                // Row 8 shows the app version with no arrow icon, and the item-click listener has
                // no branch for it.
                titleView.setVisibility(View.GONE);
                viewHolder.txtSet.setVisibility(View.VISIBLE);
                viewHolder.txtvalue.setVisibility(View.GONE);
                viewHolder.imgIcon.setVisibility(View.GONE);
                // Stays null if the package lookup fails, in which case the formatted version text
                // receives null.
                String version = null;
                try
                {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    
                    e.printStackTrace();
                }
                viewHolder.txtSet.setText(getResources().getString(R.string.osc010_version_show,
                    version));
                viewHolder.txtSet.setTextColor(getResources().getColor(R.color.data_black));
            }
            
            // The listener maps positions 2 to 7 to pages; positions 0, 1 and 8 and the footer at
            // position 9 have no branch, so tapping them does nothing here, while the footer's
            // button uses its own click listener.
            listSetView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if (position == 2)
                    {
                        jumpToPage(CacheSettingActivity.class);
                    }
                    else if (position == 3)
                    {
                        jumpToPage(BindWeiboActivity.class);
                    }
                    else if (position == 4)
                    {
                        jumpToPage(FlowMonitorActivity.class);
                    }
                    else if (5 == position)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("help", false);
                        jumpToPage(HelpActivity.class, bundle, false);
                    }
                    else if (position == 6)
                    {
                        // Mail is only composed when Util reports the mail app as installed;
                        // otherwise a short toast is shown on the activity stored in
                        // FusionField.currentActivity.
                        if (!Util.checkIsInstalledGmai())
                        {
                            Toast.makeText(FusionField.currentActivity,
                                R.string.osc010_still_not_installed_gmail,
                                Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("message/*");
                            
                            intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                                new String[] {
                                    feedbackEmail
                                });
                            intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                getString(R.string.osc010_suggestion_default_email_subject));
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                            // Wrapping the intent in a chooser lets the user pick which app sends
                            // the message.
                            startActivity(Intent.createChooser(intent,
                                getString(R.string.osc010_choose_type_send)));
                        }
                        
                    }
                    else if (position == 7)
                    {
                        jumpToPage(CheckLogActivity.class);
                    }
                }
            });
            
            return itemView;
        }
        
    }
    
    /**
     * Holds the views of one row between their lookup in getView and the branch that fills them.
     */
    class ViewHolder
    {
        TextView title1;
        TextView txtTitle;
        TextView txtSet;
        TextView txtvalue;
        ImageView imgIcon;
    }
    
    @Override
    public void onClick(View v)
    {
        // Dispatches on the id of the clicked view; only the title bar's home text and the
        // footer's cancel button are registered with this listener.
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
                // Finishing after the jump removes this screen, so it is not left behind the main
                // page.
                jumpToPage(MainActivity.class, null, true);
                finish();
                break;
            case R.id.osc010_btn_cancel:
                // Logging out asks for confirmation first; only the OK button calls logout, while
                // cancel just dismisses the dialog.
                new AlertDialog.Builder(this).setMessage(R.string.osc010_set_cancel_content)
                    .setPositiveButton(R.string.osc000_dialog_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            logout();
                        }
                    })
                    .setNegativeButton(R.string.osc000_dialog_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                    .create()
                    .show();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * setting 界面中容器信息的handler设置
     */
    private Handler mHandler = new Handler()
    {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg)
        {
            // Message 1000 carries a map of response headers in obj; message 1001 may carry an
            // error code in obj.
            switch (msg.what)
            {
            // 容器属性获取成功
                case 1000:
                    
                    // The unchecked cast requires obj to be a map from header names to string
                    // values.
                    HashMap<String, String> responseHeaderMap =
                        (HashMap<String, String>)msg.obj;
                    
                    String txtTotalSize = responseHeaderMap.get("x-cdmi-container-totalsize");
                    String txtUsedsize = responseHeaderMap.get("x-cdmi-container-usedsize");
                    
                    LogX.trace("CONTAINER_PROPERTY", "x-cdmi-quota=" + txtTotalSize
                        + "    x-cdmi-usedsize=" + txtUsedsize, Log.INFO);
                    
                    // The progress dialog is closed before the headers are parsed, so it also
                    // disappears when parsing ends in the failure path.
                    removeDialog(DIALOG_GET_CONTAINER_PROPERTY);
                    
                    // A missing total-size header is handled like a failure: both strings become
                    // "0" and the failure id is shown.
                    if (null != txtTotalSize)
                    {
                        // Both headers must be decimal numbers here; Long.valueOf throws
                        // NumberFormatException on null or non-digit text.
                        Long totalSize = Long.valueOf(txtTotalSize);
                        
                        Long usedSize = Long.valueOf(txtUsedsize);
                        
                        // The total variable is reused to hold the remaining space, for example
                        // 1000 total minus 400 used gives 600 remaining.
                        totalSize = totalSize - usedSize;
                        
                        // When used reaches or exceeds total, used is capped at the total: total
                        // 1000 and used 1200 give remaining -200 and a used value of 1000.
                        if (totalSize <= 0)
                        {
                            usedSize = Long.valueOf(txtTotalSize);
                        }
                        
                        FusionField.LOCAL_CONTAINOR_USED = Util.getSize(usedSize);
                        
                        FusionField.LOCAL_CONTAINOR_REMAIN = Util.getSize(totalSize);
                    }
                    else
                    {
                        FusionField.LOCAL_CONTAINOR_USED = "0";
                        FusionField.LOCAL_CONTAINOR_REMAIN = "0";
                        
                        showDialog(DIALOG_GET_CONTAINER_PROPERTY_FAIL);
                    }
                    
                    // Refreshing the adapter redraws row 1 with the new used and remaining
                    // strings.
                    myAdapter.notifyDataSetChanged();
                    break;
                // 容器属性获取失败
                case 1001:
                    
                    // On failure the storage strings are reset so row 1 shows zero values.
                    FusionField.LOCAL_CONTAINOR_USED = "0";
                    FusionField.LOCAL_CONTAINOR_REMAIN = "0";
                    
                    removeDialog(DIALOG_GET_CONTAINER_PROPERTY);
                    
                    // The error code is passed to onCreateDialog as a string in the bundle, and
                    // only when the message carries one.
                    Bundle b = new Bundle();
                    if (msg.obj != null)
                    {
                        b.putString("ErrorCode", "" + msg.obj);
                    }
                    showDialog(DIALOG_GET_CONTAINER_PROPERTY_FAIL, b);
                default:
                    removeDialog(DIALOG_GET_CONTAINER_PROPERTY);
                    break;
            }
            
        }
    };
    
    /**
     * 
     * 创建对话框
     */
    @Override
    protected Dialog onCreateDialog(final int id, Bundle args)
    {
        Dialog dialog = null;
        
        switch (id)
        {
            // This id produces a toast rather than a dialog; its text starts as the generic
            // failure message and is refined from the error code when one was passed.
            case DIALOG_GET_CONTAINER_PROPERTY_FAIL:
                
                int msgId = R.string.osc002_get_container_property_fail;

                if (args != null)
                {
                    String errorCode = args.getString("ErrorCode");
                    
                    if (android.text.TextUtils.isEmpty(errorCode) == false)
                    {
                        // Error type 8 selects the server-error text, 6 the time-out text and 1
                        // the signature-error text; any other type keeps the generic message.
                        int errorType = Util.getErrorType(errorCode);
                        if (errorType == 8)
                        {
                            msgId = R.string.osc001_server_internal_error;
                        }
                        else if (errorType == 6)
                        {
                            msgId = R.string.osc000_net_connection_time_out_exception;
                        }
                        else if (errorType == 1)
                        {
                            msgId = R.string.osc003_net_disk_sign_error;
                        }
                    }
                }
                // After the toast, control falls into default, so the returned dialog is whatever
                // the superclass creates for this id.
                Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
                
            default:
                dialog = super.onCreateDialog(id, args);
                break;
            case DIALOG_GET_CONTAINER_PROPERTY:
                // The progress dialog uses the shared key listener from FusionField to decide how
                // key presses are handled while it is shown.
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.osc002_get_container_info));
                progressDialog.setOnKeyListener(FusionField.onKeyListener);
                dialog = progressDialog;
                break;
            case DIALOG_OUTLINK_SET:
                // Builds the link-duration dialog with a single input field filled with the
                // currently stored value.
                AlertDialog.Builder outlink = new AlertDialog.Builder(this);
                outlink.setTitle(R.string.osc010_set_homepage_outlink);
                View view =
                    LayoutInflater.from(SettingActivity.this).inflate(
                        R.layout.link_time_setting,
                        null,
                        false);
                outlink.setView(view);
                outlink_date =
                    (EditText)view.findViewById(R.id.osc003_text_net_disk_add_dir_name);
                // Reloads ol_date and sp from preferences, so the field starts with the stored
                // value, or "1" when nothing was saved yet.
                getLinkTimeValue();
                outlink_date.setText(ol_date);
                
                outlink.setPositiveButton(R.string.osc000_dialog_ok,
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // The OK handler distinguishes empty input, a changed value and an
                            // unchanged value.
                            String etStr = outlink_date.getText().toString();
                            // Empty input shows a toast and restores the stored value in the
                            // field; no value is saved in this case.
                            if ((etStr == null) || (etStr.length() == 0))
                            {
                                Toast.makeText(SettingActivity.this,
                                    getResources().getString(R.string.osc010_outlink_not_null),
                                    Toast.LENGTH_LONG).show();
                                outlink_date.setText(sp.getString("outlink_date", "1"));
                                
                            }
                            else if ((etStr != null) && (!etStr.equals(ol_date)))
                            {
                                // Integer.parseInt needs integer text here and throws
                                // NumberFormatException on anything else; zero is rejected with a
                                // toast and nothing is saved.
                                if (Integer.parseInt(etStr) == 0)
                                {
                                    Toast.makeText(SettingActivity.this,
                                        getResources().getString(
                                            R.string.osc010_outlink_not_zero),
                                        Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    // Parsing and re-formatting normalizes the text, so "007" is
                                    // stored as "7"; since "007" differs from a stored "7" as
                                    // text, such input reaches this branch even though the number
                                    // is the same.
                                    ol_date = String.valueOf(Integer.parseInt(etStr));
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("outlink_date", ol_date);
                                    // commit writes the preference synchronously before the
                                    // success toast is shown.
                                    editor.commit();
                                    Toast.makeText(SettingActivity.this,
                                        getResources().getString(
                                            R.string.osc010_outlink_success),
                                        Toast.LENGTH_LONG).show();
                                    Util.setDialogNeedClosed(dialog, true);
                                    
                                }
                                
                            }
                            
                            else if (etStr.equals(ol_date))
                            {
                                // Input equal to the stored text is not written again; only a
                                // toast reports that nothing changed.
                                Toast.makeText(SettingActivity.this,
                                    getResources().getString(R.string.osc010_outlink_not_change),
                                    Toast.LENGTH_LONG).show();
                                Util.setDialogNeedClosed(dialog, true);
                            }
                        }
                        
                    });
                
                outlink.setNegativeButton(R.string.osc000_dialog_cancel,
                    new DialogInterface.OnClickListener()
                    {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            
                            // Cancel saves nothing and only passes the dialog to
                            // Util.setDialogNeedClosed.
                            Util.setDialogNeedClosed(dialog, true);
                        }
                    });
                
                outlink.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // A back-key press removes the dialog, so the next showDialog for this id
                        // builds it again and reloads the stored value; returning false lets the
                        // key still go through its default handling.
                        if (event != null)
                        {
                            int action = event.getAction();
                            if ((action == KeyEvent.ACTION_DOWN)
                                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
                            {
                                removeDialog(DIALOG_OUTLINK_SET);
                                Util.setDialogNeedClosed(dialog, true);
                            }
                            
                        }
                        return false;
                    }
                });
                
                dialog = outlink.create();
                break;
        }
        return dialog;
    }
    
    /**
     * 
     * <b>函数描述：获得流量值<br>
     * <b>函数名称：</b>getFlow() <b>返回类型：</b>String
     */
    private String getFlow()
    {
        // Adds the Wi-Fi and mobile byte counts and formats the sum with Util.getSize.
        long wifi = WifiMobileFlow.getWifiFlow();// 获取wifi流量开销
        long mobile = WifiMobileFlow.getMobileFlow();// 获取2g或3g流量开销
        String flow = Util.getSize(wifi + mobile);
        
        return flow;
    }
    
    /**
     * 
     * <b>函数描述：获取手机流量限制<br>
     * <b>函数名称：</b>getMobileLimit() <b>返回类型：</b>String
     */
    private String getMobileLimit()
    {
        
        // The limit text stays empty unless a nonzero limit is set and mobile data monitoring is
        // switched on.
        String limitText = "";
        if (0 != WifiMobileFlow.getMobleFlowLimit())
        {
            if (WifiMobileFlow.isMonitorMobileFlow())
            {
                // The limit in bytes is turned into whole megabytes by integer division: 52428800
                // gives 50, and 1572864 gives 1 with the fraction dropped.
                limitText =
                    getString(R.string.osc010_set_mobile_flow_limit,
                        (WifiMobileFlow.getMobleFlowLimit() / (1024 * 1024)));
            }
        }
        
        return limitText;
    }
    
    /**
     * 
     * <b>函数描述：</b>用户登录信息清空<br>
     * <b>函数名称：</b>logout() <b>返回类型：</b>void
     */
    private void logout()
    {
        // User data is cleared before the login page is opened, so the new login page starts
        // without the previous session.
        Util.clearUserData();
        OSClibraryApplication.getInstance().finish(LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "logout");
        jumpToPage(LoginActivity.class, bundle, true);
    }
    
    private void getLinkTimeValue()
    {
        // Mode 0 is Context.MODE_PRIVATE; the same name serves as the preferences file and as the
        // key inside it.
        sp = getSharedPreferences("outlink_date", 0);
        Log.e("XUN", sp.getString("outlink_date", "1"));
        // Returns "1" when no duration has been saved yet, which is also the value the OK handler
        // restores after empty input.
        ol_date = sp.getString("outlink_date", "1");
        
    }
}
