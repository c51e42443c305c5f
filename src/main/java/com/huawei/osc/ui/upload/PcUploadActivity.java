/*
 * Runs a screen that receives files pushed from a computer over Wi-Fi and shows their transfer to
 * the cloud as a list. On creation it starts IJettyService, works out the device address from the
 * Wi-Fi DHCP info, and listens for broadcasts that report the service port, new file names,
 * progress, completion, cancellation and exit. Each incoming file becomes a PCUploadItem in the
 * application-wide list from OSCApplication.getInstance_2(), keyed by FusionField.PC_UPLOAD_PATH
 * plus the file name, and the broadcast handlers find items by that key and pass updates to the
 * item's mPCHandler. The adapter reads that same shared list, and a header row shifts list
 * positions by one. Leaving confirms through a dialog, drops status -1 items, stops the service
 * and returns to MainActivity.
 */
package com.huawei.osc.ui.upload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.OSCApplication;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.MapList;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.logic.model.PCUploadItem;
import com.huawei.osc.logic.model.UploadItem;
import com.huawei.osc.ui.main.MainActivity;
import com.huawei.osc.ui.mynetdisk.MyNetDiskListActivity;

import java.util.Iterator;

/**
 * Upload screen for computer-to-phone transfers. It uses the base class's edit mode, selection
 * list, delete count and dialogs 0, 1, 3 and 11, and adds its own dialog ids 4, 5 and 6.
 */
public class PcUploadActivity extends BaseUploadActivity {
    /**
     * Port shown in the address when the service-start broadcast carries no "port" extra.
     */
    private static final int DEFAULT_WIFI_PORT = 8000;

    private WifiManager mWiFiManager;

    //	Jetty Service
    private int wifi_port = DEFAULT_WIFI_PORT;

    /**
     * Stays the loopback address when Wi-Fi is not enabled at creation, because only the
     * WIFI_STATE_ENABLED branch replaces it with the DHCP address.
     */
    private String wifi_host = "127.0.0.1";

    protected static final int DIALOG_EXIT = 4;

    protected static final int DIALOG_PROGRESS_EXIT = 5;

    protected static final int DIALOG_FILE_EXIST_ALERT = 6;

    private TextView txtWebURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_upload);

        initViews();

        // Any Wi-Fi state other than enabled (disabling, disabled, enabling, unknown) still starts
        // the service but keeps the loopback host and shows a different toast.
        mWiFiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        switch (mWiFiManager.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
                wifi_host = getIpAddress();
                doStartService();
                Toast.makeText(PcUploadActivity.this,
                        R.string.osc008_pcupload_service_start,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                doStartService();
                Toast.makeText(FusionField.currentActivity,
                        R.string.osc008_pcupload_wifi_enabled,
                        Toast.LENGTH_SHORT).show();
                break;
        }

        // These actions match the branches in mBroadcastReceiver. The receiver is unregistered in
        // onDestroy, so it only lives as long as this activity.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.osc.pcupload.service.start");
        filter.addAction("com.huawei.osc.pcupload.service.stopped");
        filter.addAction("com.huawei.osc.pcupload.getfilename");
        filter.addAction("com.huawei.osc.pcupload.file.exist");
        filter.addAction("com.huawei.osc.pcupload.file.uploading");
        filter.addAction("com.huawei.osc.pcupload.getprogress");
        filter.addAction("com.huawei.osc.pcupload.finished");
        filter.addAction("com.huawei.osc.pcupload.cancel");
        filter.addAction("com.huawei.osc.pcupload.exit");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(mBroadcastReceiver, filter);

        // Loads the saved upload records into the shared list that the adapter and the broadcast
        // handlers both read.
        UploadManager.getInstance().getPCUploadListFromDB(this, OSCApplication.getInstance_2()
                .getPCUploadItemList());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the list when returning to this screen, so items that changed while it was
        // hidden show their current state.
        notifyDataSetChanged();
    }

    private void initViews() {
        txtHome = (TextView) findViewById(R.id.osc000_txt_left);
        txtDel = (TextView) findViewById(R.id.osc000_txt_right);
        txtTitle = (TextView) findViewById(R.id.osc000_txt_mid);
        listView = (ListView) findViewById(R.id.osc008_list_pc_upload);
        // The header becomes list position 0, so doOnItemClick and doOnItemLongClick subtract one
        // to get an index into the shared item list.
        View headerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pc_upload_header, null);
        txtWebURL = (TextView) headerView.findViewById(R.id.osc008_txt_pc_upload_address);
        listView.addHeaderView(headerView);

        txtHome.setVisibility(View.VISIBLE);

        txtHome.setText(R.string.osc000_home);
        txtTitle.setText(R.string.osc008_pcupload_title);

        mAdapter = new UploadAdapter(this);
        listView.setAdapter(mAdapter);

        txtHome.setOnClickListener(this);
        txtDel.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // Sets the delete button state for the current selection before any item has been clicked.
        setDelBtnStatus();
    }

    /**
     * Runs on the main thread for every registered action and turns service broadcasts into list
     * updates. Progress, finished and cancel look up the item by PC_UPLOAD_PATH + filename and do
     * nothing if no item has that key.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.huawei.osc.pcupload.service.start".equalsIgnoreCase(action)) {
                wifi_port = intent.getIntExtra(
                        "port",
                        DEFAULT_WIFI_PORT);
                txtWebURL.setText("http://" + wifi_host + ":" + wifi_port);
            } else if ("com.huawei.osc.pcupload.service.stopped".equalsIgnoreCase(action)) {
                LogX.trace(TAG,
                        intent.getStringExtra("filename"),
                        4);
            } else if ("com.huawei.osc.pcupload.getfilename".equalsIgnoreCase(action)) {
                String fileName = intent.getStringExtra(
                        "filename");

                LogX.trace(TAG, "*****fileName: " + fileName, 4);
                // Creates the upload task for a file the service just received. The local path is
                // PC_UPLOAD_PATH + fileName, which is the key the later progress, finished and
                // cancel broadcasts use for lookup.
                UploadManager.getInstance().addPCUploadTask(
                        PcUploadActivity.this,
                        getString(R.string.osc008_pcupload_filepath_cloud),
                        fileName, FusionField.PC_UPLOAD_PATH + fileName);
            } else if ("com.huawei.osc.pcupload.file.exist".equalsIgnoreCase(action)) {
                intent.getStringExtra("filename");

                // The user's choice in this dialog is stored in FusionField.isReplaceUpload rather
                // than returned here.
                showDialog(DIALOG_FILE_EXIST_ALERT);
            } else if ("com.huawei.osc.pcupload.file.uploading".equalsIgnoreCase(action)) {
                String fileName = intent
                        .getStringExtra("filename");
                Toast.makeText(PcUploadActivity.this,
                        getString(R.string.osc008_pcupload_file_uploading, fileName),
                        Toast.LENGTH_SHORT).show();
            } else if ("com.huawei.osc.pcupload.getprogress".equalsIgnoreCase(action)) {
                String fileName = intent
                        .getStringExtra("filename");
                int progress = intent.getIntExtra(
                        "progress", 0);
                PCUploadItem item = OSCApplication.getInstance_2().getPCUploadItemList()
                        .get(FusionField.PC_UPLOAD_PATH + fileName);
                if (null != item) {
                    // The progress value is boxed into the message's obj with what 7002, so the
                    // item's handler updates the row on its own thread.
                    item.mPCHandler.sendMessage(item.mPCHandler.obtainMessage(
                            7002, progress));
                }
            } else if ("com.huawei.osc.pcupload.finished".equalsIgnoreCase(action)) {
                String fileName = intent
                        .getStringExtra("filename");
                LogX.trace(TAG,
                        "******pc to mobile file upload finished!: " + fileName,
                        4);
                PCUploadItem item = OSCApplication.getInstance_2().getPCUploadItemList()
                        .get(FusionField.PC_UPLOAD_PATH + fileName);
                if (null != item) {
                    // What 7003 is sent on the finished broadcast.
                    item.mPCHandler.sendEmptyMessage(7003);
                }
            } else if ("com.huawei.osc.pcupload.cancel".equalsIgnoreCase(action)) {
                String fileName = intent
                        .getStringExtra("filename");
                LogX.trace(TAG, "******pc to mobile file upload finished!: " + fileName, 4);
                PCUploadItem item = OSCApplication.getInstance_2().getPCUploadItemList()
                        .get(FusionField.PC_UPLOAD_PATH + fileName);
                if (null != item) {
                    // What 7005 is sent on the cancel broadcast. The same code makes
                    // doDeleteResult drop an item from the list.
                    item.mPCHandler.sendEmptyMessage(7005);
                }
            } else if ("com.huawei.osc.pcupload.exit".equalsIgnoreCase(action)) {
                // Closes the "waiting to exit" progress dialog shown by the exit confirmation,
                // then leaves for MainActivity.
                removeDialog(DIALOG_PROGRESS_EXIT);
                jumpToPage(MainActivity.class, null, true);
            }
        }
    };

    /**
     * 获取本地IP函数
     */
    private String getIpAddress() {
        // Reads the address this device got from DHCP on the current Wi-Fi network.
        DhcpInfo dhcpinfo = mWiFiManager.getDhcpInfo();
        int netip = dhcpinfo.ipAddress;
        return intToIp(netip);
    }

    /**
     * 将得到的int类型的IP转换为String类型
     */
    private String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;

        switch (id) {
            case DIALOG_EXIT:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.osc008_pcupload_exit_alert_title)
                        .setMessage(R.string.osc008_pcupload_exit_alert_msg)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        // Shows the waiting dialog first, then removes status -1
                                        // items, stops the service and jumps to MainActivity. The
                                        // "exit" broadcast takes the same path and also removes
                                        // the waiting dialog.
                                        showDialog(DIALOG_PROGRESS_EXIT);
                                        removeUnFinishItem();
                                        doStoptService();
                                        jumpToPage(MainActivity.class, null, true);
                                    }
                                })
                        .setNegativeButton(R.string.osc000_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                    }
                                }).create();
                break;
            case DIALOG_PROGRESS_EXIT:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog
                        .setMessage(getString(R.string.osc008_pcupload_exit_waiting));
                // Uses the shared key listener from FusionField so key presses are handled the
                // same way as in other waiting dialogs.
                progressDialog.setOnKeyListener(FusionField.onKeyListener);
                break;
            case DIALOG_FILE_EXIST_ALERT:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.osc008_pcupload_file_upload_replace)
                        .setMessage(R.string.osc008_pcupload_file_exist)
                        .setCancelable(false)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        FusionField.isReplaceUpload = 1;
                                    }
                                })
                        .setNegativeButton(R.string.osc000_dialog_cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {
                                        dialog.dismiss();
                                        FusionField.isReplaceUpload = 2;
                                    }
                                }).create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
        }

        return dialog;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        if (isEdit) {
                            invalidateView(false);
                            return true;
                        }

                        showDialog(DIALOG_EXIT);
                        break;
                }
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate. The service is stopped only from the
        // exit dialog, not here.
        LogX.trace(TAG, "onDestroy()", 2);
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    // Start Jetty Service
    private void doStartService() {
        // Explicit intent to IJettyService. startService does not add a second instance if the
        // service is already running.
        Intent intent = new Intent(PcUploadActivity.this, IJettyService.class);

        startService(intent);
    }

    // Stopt Jetty Service
    private void doStoptService() {
        Intent intent = new Intent(PcUploadActivity.this, IJettyService.class);
        stopService(intent);
    }

    @Override
    protected void doLongClick(int which) {
        // Items with status -1 get no long-press menu actions at all.
        if (-1 != selectedItem.status) {
            super.doLongClick(which);

            /**
             * 长按菜单的第一项：未完成与已完成的记录使用不同的删除确认框
             */
            if (which == 0) {
                // Finished items (status 4) get delete dialog 11, and all other non -1 items get
                // dialog 1.
                if (4 != selectedItem.status) {
                    showDialog(1);
                } else {
                    showDialog(11);
                }
            }
        }
    }

    @Override
    protected void doLeftClick() {
        // The left header button acts like Back: it leaves edit mode, or asks to exit when not
        // editing.
        if (isEdit) {
            invalidateView(false);
        } else {
            showDialog(DIALOG_EXIT);
        }
    }

    @Override
    protected void doDeleteResult(int what, Object obj) {
        deletedCount--;
        if (7005 == what) {
            OSCApplication.getInstance_2().getPCUploadItemList()
                    .remove(((PCUploadItem) obj).localPath, (PCUploadItem) obj);
            selectedItemList.remove((UploadItem) obj);
        }

        if (selectedItemList.isEmpty()) {
            removeDialog(3);
            mAdapter.notifyDataSetChanged();
        } else if (deletedCount <= 0) {
            removeDialog(3);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(
                    FusionField.currentActivity,
                    getString(
                            R.string.osc007_upload_mul_delete_fail,
                            selectedItemList.size()),
                    Toast.LENGTH_SHORT).show();
        }

        setDelBtnStatus();
    }

    @Override
    protected void clearFinished() {
        // Locks the shared list while iterating, because the broadcast and handler code also
        // changes it.
        synchronized (OSCApplication.getInstance_2().getPCUploadItemList()) {
            MapList<PCUploadItem> temp = OSCApplication.getInstance_2().getPCUploadItemList();
            for (Iterator<PCUploadItem> it = temp.iterator(); it.hasNext(); ) {
                PCUploadItem item = it.next();
                // Status 4 items are removed through the iterator and by their localPath key, and
                // their database record is deleted too.
                if (4 == item.status) {
                    it.remove();
                    temp.remove(item.localPath);

                    UploadManager.getInstance().deleteUploadFromDB(item);
                }
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void doOnItemClick(int position, long id) {
        LogX.trace(TAG, "***onItemClick.id: " + id, 2);
        // Position 0 is the header row, so its click is ignored and position 3, for example, maps
        // to list index 2.
        int index = position - 1;
        if (index < 0) {
            return;
        }

        selectedItem = OSCApplication.getInstance_2().getPCUploadItemList().get(index);
        // In edit mode a click toggles the check mark and selection membership instead of acting
        // on the upload. Status -1 items cannot be selected.
        if (isEdit && -1 != selectedItem.status) {
            selectedItem.isChecked = !selectedItem.isChecked;
            if (selectedItem.isChecked) {
                selectedItem.imgOper.setImageResource(R.drawable.osc003_btn_check_on);
                selectedItemList.add(selectedItem);
            } else {
                selectedItem.imgOper.setImageResource(R.drawable.osc003_btn_check_off);
                selectedItemList.remove(selectedItem);
            }
            setDelBtnStatus();
        } else {
            // 当处于非编辑状态下，对单条记录单击时，当status为-1时，不处理；其他状态对应不同的逻辑。
            // 0 停止上传并更改按钮显示
            // 1 开始上传并更改按钮显示
            // 3 重新开始上传
            // 4 前往上传文件对应目录
            if (-1 != selectedItem.status) {
                switch (selectedItem.status) {
                    case 0:
                        // Status 0 gets the status 3 image and the task is paused.
                        selectedItem.updateImgByStatus(3);
                        UploadManager.getInstance().pauseUploadTask(selectedItem);
                        break;
                    case 1:
                        // Status 1 is first set back to 0 and its views refreshed before the
                        // restart, while status 3 only changes the image.
                        selectedItem.setStatus(0);
                        selectedItem.updateByStatus();
                        UploadManager.getInstance().reStartUploadTask(selectedItem);
                        break;
                    case 3:
                        selectedItem.updateImgByStatus(0);
                        UploadManager.getInstance().reStartUploadTask(selectedItem);
                        break;
                    case 4:
                        selectedItem.updateImgByStatus(4);
                        // Opens the cloud folder of a finished upload, passing its directory and
                        // name and a flag telling the list screen to open that directory.
                        Intent intent = new Intent(FusionField.currentActivity,
                                MyNetDiskListActivity.class);
                        intent.putExtra("open_cloud_dir",
                                selectedItem.cloudPath);
                        intent.putExtra("open_cloud_name",
                                selectedItem.cloudName);
                        intent.putExtra(
                                "open_cloud_dir_flag",
                                true);
                        FusionField.currentActivity.startActivity(intent);
                        break;
                }
            }
        }
    }

    @Override
    protected boolean doOnItemLongClick(int position) {
        // The header row is consumed (true) without selecting anything.
        int index = position - 1;
        if (index < 0) {
            return true;
        }

        selectedItem = OSCApplication.getInstance_2().getPCUploadItemList().get(index);

        // A long press replaces any earlier selection with just this item, so a delete chosen from
        // dialog 0 acts on it alone.
        selectedItemList.clear();
        selectedItemList.add(selectedItem);

        // 在非编辑状态下，长按上传列表，除状态为-1外，都弹出操作对话框。
        if (!isEdit && -1 != selectedItem.status) {
            showDialog(0);
        }

        return true;
    }

    /**
     * Drops every status -1 item from the shared list, both through the iterator and by localPath
     * key. It runs only from the exit confirmation, before the service is stopped.
     */
    private void removeUnFinishItem() {
        MapList<PCUploadItem> temp = OSCApplication.getInstance_2().getPCUploadItemList();
        for (Iterator<PCUploadItem> it = temp.iterator(); it.hasNext(); ) {
            PCUploadItem item = it.next();
            if (-1 == item.status) {
                it.remove();
                temp.remove(item.localPath);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called each time the menu is shown, so group 0 is cleared first to keep entries from
        // being added twice.
        menu.removeGroup(0);

        // Edit and clear-finished appear only outside edit mode and only when the list has at
        // least one item.
        if (!isEdit && OSCApplication.getInstance_2().getPCUploadItemList().size() > 0) {
            menu.add(0, 1, 0,
                    R.string.osc000_edit).setIcon(R.drawable.osc003_menu_edit);
            menu.add(0, 2, 1,
                    R.string.osc007_upload_clear_finished).setIcon(
                    R.drawable.osc007_upload_menu_delete);

            // Keeps the clear-finished entry visible but disabled when UploadManager reports no
            // finished records for type 1.
            if (!UploadManager.getInstance().isFinishedExist(this, 1)) {
                menu.getItem(1).setEnabled(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void doOnClick(View v) {
        // Routes the two header buttons. Left goes to doLeftClick, right to the base class's
        // doRightClick.
        switch (v.getId()) {
            case R.id.osc000_txt_left:
                doLeftClick();
                break;
            case R.id.osc000_txt_right: {

                doRightClick();
                break;
            }
        }
    }

    /*****************************************************************
     * adapters
     ***************************************************************/

    class UploadAdapter extends BaseUploadAdapter {
        public UploadAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return OSCApplication.getInstance_2().getPCUploadItemList().size();
        }

        @Override
        public Object getItem(int position) {
            return OSCApplication.getInstance_2().getPCUploadItemList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the item's own id field instead of the position.
            return OSCApplication.getInstance_2().getPCUploadItemList().get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ties that row's widgets to the item, so the
            // item's handler can later update the row directly.
            View view = LayoutInflater.from(PcUploadActivity.this).inflate(
                    R.layout.pc_upload_item, null);
            PCUploadItem uploadItem = OSCApplication.getInstance_2().getPCUploadItemList()
                    .get(position);

            ImageView imgFileType = (ImageView) view
                    .findViewById(R.id.osc007_img_file_type);
            ImageView imgStatus = (ImageView) view
                    .findViewById(R.id.osc007_img_status);
            ImageView imgOper = (ImageView) view
                    .findViewById(R.id.osc007_img_oper);

            TextView txtTransfer = (TextView) view
                    .findViewById(R.id.osc007_txt_transfer);
            TextView txtFileName = (TextView) view
                    .findViewById(R.id.osc007_txt_file_name);
            TextView txtStatus = (TextView) view
                    .findViewById(R.id.osc007_txt_status);

            TextView txtFileLength = (TextView) view
                    .findViewById(R.id.osc007_txt_file_length);

            ProgressBar barProgress = (ProgressBar) view
                    .findViewById(R.id.osc007_bar_progress);

            // Passes the current edit mode to the item so bindData can choose between the check
            // box image and the normal operation image.
            uploadItem.mIsEdit = isEdit;

            if (isEdit) {
                if (uploadItem.isChecked) {
                    imgOper.setImageResource(R.drawable.osc003_btn_check_on);
                } else {
                    imgOper.setImageResource(R.drawable.osc003_btn_check_off);
                }
            }

            uploadItem.imgFileType = imgFileType;
            uploadItem.imgStatus = imgStatus;
            uploadItem.imgOper = imgOper;
            uploadItem.txtTransfer = txtTransfer;
            uploadItem.txtFileName = txtFileName;
            uploadItem.txtStatus = txtStatus;
            uploadItem.txtFileLength = txtFileLength;
            uploadItem.barProgress = barProgress;
            // Marks the item as having live widgets. Those widgets belong to the newest row
            // inflated for it.
            uploadItem.mIsBound = true;

            // Status -1 rows hide the operation icon, matching the click and long-press code that
            // ignores these items.
            if (-1 == uploadItem.status) {
                uploadItem.imgOper.setVisibility(View.GONE);
            }

            // Fills the bound widgets from the item's current state: name, size, status, progress
            // and icons.
            uploadItem.bindData();

            return view;
        }
    }

}
