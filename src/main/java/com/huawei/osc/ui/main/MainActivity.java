/*
 * Shows the home screen: a grid of feature tiles built from system-info switches, a storage bar
 * filled by an asynchronous container-property request, and an options menu with help, feedback
 * and exit. onCreate fills the parallel name and icon id lists, binds the grid, shows a progress
 * dialog and starts the request, whose result comes back through mHandler. A broadcast receiver
 * toggles the flag that draws a badge on the second tile, and onDestroy unregisters it. Tile
 * clicks dispatch on the icon drawable id, so the icon list decides both what is drawn and where a
 * tap leads.
 */
package com.huawei.osc.ui.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.ContainerOperatLogic;
import com.huawei.osc.library.service.CloudShareService;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.cloudshare.AllShareActivity;
import com.huawei.osc.ui.history.HistoryActivity;
import com.huawei.osc.ui.mediaupload.ImageUploadActivity;
import com.huawei.osc.ui.mediaupload.VideoUploadActivity;
import com.huawei.osc.ui.mynetdisk.MyNetDiskListActivity;
import com.huawei.osc.ui.publicresource.ResourceListActivity;
import com.huawei.osc.ui.setting.HelpActivity;
import com.huawei.osc.ui.setting.SettingActivity;
import com.huawei.osc.ui.sync.SyncMainActivity;
import com.huawei.osc.ui.upload.PcUploadActivity;
import com.huawei.osc.ui.upload.UploadActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Public so other components can broadcast it; on this action the receiver clears the badge
     * flag.
     */
    public static final String ACTION_NO_NEW = "no_new_share";
    /**
     * Broadcast action that turns the badge flag on; registered together with ACTION_NO_NEW in
     * onCreate.
     */
    private static final String NEW_FRIEND_SHARE = "firend_share";
    private GridView gridView;

    /**
     * String resource ids of the visible tiles, kept index-aligned with funIconIds; both lists are
     * filled in initData.
     */
    private ArrayList<Integer> funNameIds;

    /**
     * Drawable ids of the visible tiles; the adapter's count and items come from this list, and
     * onItemClick uses the entry as its dispatch key.
     */
    private ArrayList<Integer> funIconIds;

    private FunAdapter adapter;

    private ProgressBar barCloudStorage;

    private TextView txtCloudSpace;

    /**
     * Ids passed to showDialog and matched in onCreateDialog; an id without a case there goes to
     * super.
     */
    private static final int DIALOG_GET_CONTAINER_PROPERTY_FAIL = 0;

    private static final int DIALOG_GET_CONTAINER_PROPERTY = 1;

    private static final int DIALOG_MEDIA_UPLOAD_METHOD = 2;

    private static final int DIALOG_EXIT = 3;

    private ChangeGridViewReceiver changeGridViewReceiver;

    /**
     * True while a new share has been announced; getView then shows the badge image on position 1.
     * Written only by ChangeGridViewReceiver.
     */
    private boolean flag = false;

    /**
     * Menu item ids run consecutively from Menu.FIRST and are matched in onOptionsItemSelected.
     */
    private static final int MENU_HELP = Menu.FIRST;

    private static final int MENU_FEEDBACK = Menu.FIRST + 1;

    private static final int MENU_EXIT = Menu.FIRST + 2;


    /**
     * 用于设置容量的handler;
     * */
    private Handler mHandler = new Handler() {

        // Receives the container-property result: what 1000 carries a map of response headers in
        // obj, and what 1001 reports a failed request. Both cases remove the progress dialog shown
        // in onCreate.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> responseHeaderMap = (HashMap<String, String>) msg.obj;
                    String totalSize = responseHeaderMap
                            .get("x-cdmi-container-totalsize");
                    String usedsize = responseHeaderMap
                            .get("x-cdmi-container-usedsize");
                    LogX.trace(TAG, "totalSize: " + totalSize, 2);
                    LogX.trace(TAG, "usedsize: " + usedsize, 2);
                    removeDialog(DIALOG_GET_CONTAINER_PROPERTY);
                    // A missing total size is treated as a failure: the label shows the
                    // unknown-size text and the failure dialog opens.
                    if (totalSize != null) {
                        txtCloudSpace.setText(new StringBuilder(String
                                .valueOf(Util.getSize(Long
                                        .valueOf(usedsize))))
                                .append("/")
                                .append(Util.getSize(Long
                                        .valueOf(totalSize))).toString());
                        // Percent used, computed in float so used*100 cannot overflow an int; e.g.
                        // used 250 and total 1000 give 25000/1000 = 25.0, cast to 25. This matches
                        // the ProgressBar default max of 100 unless the layout sets another.
                        int progress = (int) ((Float.valueOf(usedsize) * 100) / Float
                                .valueOf(totalSize));
                        barCloudStorage.setProgress(progress);
                    } else {
                        txtCloudSpace.setText(R.string.osc002_container_size_unkown);
                        showDialog(DIALOG_GET_CONTAINER_PROPERTY_FAIL);
                    }
                    break;
                case 1001:
                    txtCloudSpace
                            .setText(R.string.osc002_container_size_unkown);
                    removeDialog(DIALOG_GET_CONTAINER_PROPERTY);
                    showDialog(DIALOG_GET_CONTAINER_PROPERTY_FAIL);
                    break;
            }
        }

    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Reset to false each time this screen is created.
        FusionField.isEnterPrise = false;
        // initData must run first, because initViews creates the adapter, whose count and views
        // read funIconIds and funNameIds.
        initData();
        initViews();
        // The progress dialog is shown before the request starts, so mHandler's removeDialog has
        // it to remove whichever result arrives.
        showDialog(DIALOG_GET_CONTAINER_PROPERTY);
        ContainerOperatLogic.getInstance().getContainerProperty(mHandler);
        // Starts the share service and registers for the two badge actions; the receiver is
        // unregistered in onDestroy.
        Intent intent = new Intent(this, CloudShareService.class);
        startService(intent);
        IntentFilter filter = new IntentFilter(NEW_FRIEND_SHARE);
        filter.addAction(ACTION_NO_NEW);
        changeGridViewReceiver = new ChangeGridViewReceiver();
        registerReceiver(changeGridViewReceiver, filter);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initViews() {
        barCloudStorage = (ProgressBar) findViewById(R.id.osc002_bar_storage);
        txtCloudSpace = (TextView) findViewById(R.id.osc002_txt_total_space);
        gridView = (GridView) findViewById(R.id.osc002_gridview);
        gridView.setOnItemClickListener(this);
        adapter = new FunAdapter();
        gridView.setAdapter(adapter);
    }

    private void initData() {
        // 可用功能列表
        String[] dataNames = getResources().getStringArray(
                R.array.osc002_array_launcher_info);

        funNameIds = new ArrayList<Integer>();
        funIconIds = new ArrayList<Integer>();

        // A tile is kept only when system info maps its key to the string "1". Key names double as
        // drawable and string resource names, so both ids come from the same key and the two lists
        // stay aligned.
        for (int i = 0; i < dataNames.length; i++) {
            if ("1".equals(OSClibraryApplication.getInstance()
                    .getSystemInfo().get(dataNames[i]))) {
                // Users with userType 0 never get the cloud share tile, even when it is switched
                // on.
                if (FusionField.userType == 0
                        && dataNames[i].equals("osc002_cloud_share"))
                    continue;

                // getIdentifier returns 0 when no resource has that name, and that 0 would still
                // be added to the list.
                int iconId = getResources().getIdentifier(dataNames[i],
                        "drawable", getPackageName());
                int nameId = getResources().getIdentifier(dataNames[i],
                        "string", getPackageName());
                funNameIds.add(nameId);
                funIconIds.add(iconId);
            }
        }
    }

    /**
     * Swaps the icon at position 1, the same position getView badges, between osc002_cloud_share
     * (flag true) and osc002_cloud_share_new (flag false), then redraws. Requires at least two
     * tiles, else set throws IndexOutOfBoundsException. Since onItemClick dispatches on the icon
     * id, the swapped icon also decides what a tap on that tile does.
     */
    public void changeInitDate(boolean flag) {

        if (flag) {
            int iconId = getResources().getIdentifier("osc002_cloud_share",
                    "drawable", getPackageName());

            funIconIds.set(1, iconId);
        } else {
            int iconId = getResources().getIdentifier(
                    "osc002_cloud_share_new", "drawable", getPackageName());

            funIconIds.set(1, iconId);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts this account's upload rows whose status is 2 or 0 and returns the count as text. It
     * returns an empty string when there are none or the query returns null, so the upload tile's
     * extra label stays blank.
     */
    private String getUploadingTaskCount() {
        int count = 0;
        Cursor cursor;
        String selection = "account_name = ? and (status = 2 or status = 0)";
        String[] selectionArgs = new String[] { String.valueOf(
                OSClibraryApplication.getInstance().getAccountName()) };
        cursor = getContentResolver().query(OSC.UploadDBItem.CONTENT_URI, null,
                selection, selectionArgs, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count > 0 ? new Integer(count).toString() : "";

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Dispatch is by the icon drawable at the tapped position, not by position, so the grid
        // can hold any subset of tiles; an id not listed here does nothing.
        int resourceId = funIconIds.get(position);
        switch (resourceId) {
            case R.drawable.osc002_upload:
                jumpToPage(UploadActivity.class);
                break;

            case R.drawable.osc002_media_upload:
                // Media upload first asks whether to upload images or video; the choice arrives in
                // selectMediaUploadMethod.
                showDialog(DIALOG_MEDIA_UPLOAD_METHOD);
                break;

            case R.drawable.osc002_pc_upload:
                jumpToPage(PcUploadActivity.class);
                break;

            case R.drawable.osc002_cloud_share:
                jumpToPage(AllShareActivity.class, null, true, 1, false);
                break;

            case R.drawable.osc002_cloud_disk:
                jumpToPage(MyNetDiskListActivity.class);
                break;

            case R.drawable.osc002_backup_recovery:
                jumpToPage(SyncMainActivity.class);
                break;

            case R.drawable.osc002_resource_library:
                jumpToPage(ResourceListActivity.class);
                break;

            case R.drawable.osc002_history:
                jumpToPage(HistoryActivity.class);
                break;

            case R.drawable.osc002_setting:
                jumpToPage(SettingActivity.class);
                break;
            default:
                break;
        }

    }


    /**
     * Builds each dialog by id for showDialog. mHandler discards the progress dialog with
     * removeDialog, so each later showDialog of it builds a new one.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_GET_CONTAINER_PROPERTY_FAIL:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.osc000_dialog_title)
                        .setMessage(R.string.osc002_get_container_property_fail)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();

                break;
            case DIALOG_GET_CONTAINER_PROPERTY:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.osc002_get_container_info));
                dialog = progressDialog;
                break;
            case DIALOG_MEDIA_UPLOAD_METHOD:
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setItems(R.array.osc005_media_upload_method,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        selectMediaUploadMethod(which);
                                    }
                                }).create();
                // Lets a tap outside the chooser close it without picking a method.
                alertDialog.setCanceledOnTouchOutside(true);
                dialog = alertDialog;
                break;
            case DIALOG_EXIT:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.osc002_exit_alert_title)
                        .setMessage(R.string.osc002_exit_alert_msg)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // Confirming exit logs out rather than only closing this
                                        // screen.
                                        logout();
                                    }
                                })
                        .setNegativeButton(R.string.osc000_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();

                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }

        return dialog;
    }

    /**
     * The index follows the order of entries in R.array.osc005_media_upload_method: 0 opens image
     * upload, 1 opens video upload, and any other value does nothing.
     */
    private void selectMediaUploadMethod(int id) {
        switch (id) {
            case 0:
                jumpToPage(ImageUploadActivity.class);
                break;
            case 1:
                jumpToPage(VideoUploadActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_HELP, 0, R.string.osc002_menu_help).setIcon(
                R.drawable.osc002_menu_help);
        menu.add(Menu.NONE, MENU_FEEDBACK, 1, R.string.osc002_menu_feekback)
                .setIcon(R.drawable.osc002_menu_feedback);
        menu.add(Menu.NONE, MENU_EXIT, 2, R.string.osc002_menu_exit).setIcon(
                R.drawable.osc002_menu_exit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case MENU_HELP:
                Bundle bundleHelp = new Bundle();
                bundleHelp.putBoolean("help", false);
                jumpToPage(HelpActivity.class, bundleHelp, false);
                break;
            case MENU_FEEDBACK:

                // Feedback opens a send chooser addressed to the value stored in system info under
                // osc010_feedback_email_address; when the check fails, only a short toast is
                // shown.
                if (Util.checkIsInstalledGmai()) {
                    String suggestionMail = (String) OSClibraryApplication
                            .getInstance().getSystemInfo()
                            .get("osc010_feedback_email_address");

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/*");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[] { suggestionMail });
                    emailIntent
                            .putExtra(
                                    Intent.EXTRA_SUBJECT,
                                    getString(R.string.osc010_suggestion_default_email_subject));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");// 内容
                    startActivity(Intent.createChooser(emailIntent,
                            getString(R.string.osc010_choose_type_send)));
                } else {
                    // Uses FusionField.currentActivity as the toast context rather than this
                    // activity.
                    Toast.makeText(
                            FusionField.currentActivity,
                            R.string.osc010_still_not_installed_gmail,
                            Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case MENU_EXIT:
                logout();

                break;
        }
        // Every item, handled or not, is also passed on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Each back-key press-down shows the exit dialog; the event is still passed on to super
        // afterwards.
        int action = event.getAction();
        int code = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            switch (code) {
                case KeyEvent.KEYCODE_BACK:
                    showDialog(DIALOG_EXIT);
                    break;

                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Grid adapter over funIconIds and funNameIds; an item's id is its position.
     */
    class FunAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return funIconIds.size();
        }

        @Override
        public Object getItem(int position) {
            return funIconIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(MainActivity.this).inflate(
                    R.layout.main_item, parent, false);
            ImageView imgIcon = (ImageView) view
                    .findViewById(R.id.osc002_img_item);
            ImageView imgNew = (ImageView) view
                    .findViewById(R.id.osc002_img_item_new);
            TextView txtName = (TextView) view
                    .findViewById(R.id.osc002_txt_name);
            TextView txtOther = (TextView) view
                    .findViewById(R.id.osc002_txt_other);

            // The count query runs each time the upload tile is bound, so notifyDataSetChanged
            // also refreshes the count.
            if (((Integer) getItem(position)) == R.drawable.osc002_upload) {
                txtOther.setText(getUploadingTaskCount());
            }


            imgIcon.setImageDrawable(getResources().getDrawable(
                    funIconIds.get(position)));
            txtName.setText(getResources()
                    .getString(funNameIds.get(position)));
            if (flag && position == 1) {
                
                imgNew.setVisibility(View.VISIBLE);
            } else {
                imgNew.setVisibility(View.GONE);
            }

            return view;
        }

    }
    
    @Override
    protected void onDestroy() {
        LogX.trace(TAG, "***onDestry()", 2);
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(changeGridViewReceiver);
        super.onDestroy();
    }
    
    /**
     * Sets or clears flag by action and redraws the grid; any other action is ignored.
     */
    private class ChangeGridViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive");
            if (intent.getAction().equals(NEW_FRIEND_SHARE)) {
       
                flag = true;
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(ACTION_NO_NEW)) {
 
                flag = false;
                adapter.notifyDataSetChanged();
            }

        } 
    }
    
    /**
     * Clears the stored user data, then calls the application's finish with null.
     */
    private void logout() {
        Util.clearUserData();
        OSClibraryApplication.getInstance().finish(null);
    }
}
