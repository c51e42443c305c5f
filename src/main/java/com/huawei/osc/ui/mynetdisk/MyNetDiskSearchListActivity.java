/*
 * Shows a list of net-disk files for one path, lets the user search that path by keyword, and
 * opens files or moves between directories. onCreate starts a background HandlerThread, builds the
 * views, then either takes a list passed in the intent bundle or requests a listing for cur_path.
 * Listing and search requests are given the UI handler hd, whose cases replace fileLists, refresh
 * the adapter and remove the progress dialog. While the screen is resumed, a runnable on the
 * background thread re-checks download state and posts message 1 to hd to redraw. Tapping a file
 * off Wi-Fi may first raise a mobile-data warning dialog before OpenNetDiskFileActivity is
 * started.
 */
package com.huawei.osc.ui.mynetdisk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.logic.FileDirPubOperatLogic;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.ui.mynetdisk.DownLoadFileItemDBProvider;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.adapter.NetDiskAdapter;
import com.huawei.osc.ui.adapter.NetDiskListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own click, item-click and long-click listener; the only shared state is fileLists,
 * cur_path and adapter, which the UI handler and the background poll both read.
 */
public class MyNetDiskSearchListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    /**
     * BACK BTN
     */
    private TextView back_btn = null;

    /**
     * search btn
     */
    private ImageButton search_btn = null;

    /**
     * search little img
     */
    private ImageView search_little_img = null;

    /**
     * search text
     */
    private EditText search_text_key = null;

    /**
     * search title
     */
    private TextView search_title = null;

    /**
     * List container
     */
    private ListView netdisk_search_list = null;

    /**
     * list data
     */
    private ArrayList<FileItem> fileLists = null;

    /**
     * current path
     */
    private String cur_path = "/";

    /**
     * search Key.
     */
    private String searchKey = null;

    /**
     * Progress dialog id
     */
    private static final int PROGRESS_WIN = 4;

    /**
     * exceed limit flow
     */
    private static final int DIALOG_EXCEED_MOBILE_FLOW = 50000;

    /**
     * Define a adapter
     */
    protected NetDiskAdapter adapter = null;

    /**
     * Define a handler
     */
    private Handler handler = null;

    /**
     * Define a thread wait time
     */
    private static final int THREAD_WAIT_TIME = 2000;

    /**
     * percent 100
     */
    private static final int PERCENT_100 = 100;

    /**
     * Define a handler thread
     */
    private HandlerThread ht = new HandlerThread("download_progress");

    /**
     * Define a handler
     */
    private Handler hd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // hd is built during construction on the main thread, so every case here runs on the
            // UI thread and may touch views and dialogs.
            switch (msg.what) {
            // Posted by download_status after it updates the FileItem flags, so the existing list
            // is redrawn with new download state.
            case 1:
                getCurrAdapter().setCurrentPath(cur_path, fileLists);
                getCurrAdapter().notifyDataSetChanged();
                break;
            case 30000:
                // With a null payload nothing changes and the progress dialog stays on screen.
                if (null != msg.obj) {
                    fileLists = (ArrayList<FileItem>) msg.obj;
                    setData();
                    removeDialog(PROGRESS_WIN);
                }
                break;
            case 30001:
                removeDialog(PROGRESS_WIN);
                Object errorCode = msg.obj;
                // A non-null code for which showRequestErrorMsg returns false ends here; a null
                // code, or one for which it returns true, also gets the generic refresh-failed
                // toast.
                if (errorCode != null && !Util.showRequestErrorMsg(errorCode)) {
                    break;
                }
                Toast.makeText(FusionField.currentActivity, Util.res.getString(R.string.osc003_netdisk_list_refresh_fail),
                        Toast.LENGTH_SHORT).show();
                break;
            case 30002:
                fileLists = (ArrayList<FileItem>) msg.obj;
                // On an empty result only a toast is shown: the adapter is not given the new list
                // and the search box stays visible for another try.
                if (fileLists.isEmpty()) {
                    Toast toast = Toast.makeText(FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_net_disk_search_file_isnot_eixt), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Prefixing must happen before setData, because checkedNetFileIsDownload looks
                    // items up by canonical name in the download map and progress table.
                    setContainerID2CanonicalName();
                    setData();
                    // Switches the header from the search box to the result title with the back
                    // button.
                    searchBtn(false);
                }
                removeDialog(PROGRESS_WIN);
                break;
            case 30018:
                removeDialog(PROGRESS_WIN);
                Object errorID = msg.obj;
                // Same rule as the refresh error: a non-null ID for which showRequestErrorMsg
                // returns false skips the search-error toast.
                if (errorID != null && !Util.showRequestErrorMsg(errorID)) {
                    break;
                }
                Toast.makeText(FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_net_disk_search_file_occur_error), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_search_list);
        // The thread must be started first, because HandlerThread.getLooper returns null for a
        // thread that is not alive.
        ht.start();
        handler = new Handler(ht.getLooper());
        // Toasts and the mobile-flow dialog use this shared reference as their context.
        FusionField.currentActivity = this;
        init();
        // init runs first so that setData finds netdisk_search_list already bound.
        getData();
    }

    /**
     * get data
     */
    private void getData() {
        cur_path = getIntent().getStringExtra("osc003_net_disk_current_path_key");
        Bundle bd = getIntent().getBundleExtra("osc003_net_disk_file_list_intent_key");

        // A passed-in list is shown directly, with no request and no progress dialog.
        if (bd != null) {
            fileLists = bd.getParcelableArrayList("osc003_net_disk_file_list_bundle_key");
            setData();
        } else {
            // Without a bundle the listing is fetched, and needBack is false for this first load.
            getData(cur_path, false);
        }
    }

    /**
     * set list data
     */
    private void setData() {
        // Download flags are set on the items before the adapter shows them.
        checkedNetFileIsDownload();
        // The first call creates the adapter; later calls keep it and hand it the new list and
        // path.
        if (adapter == null) {
            adapter = new NetDiskListAdapter(this, fileLists);
            adapter.setIsChecked(false);
            netdisk_search_list.setAdapter(adapter);
        } else {
            getCurrAdapter().setCurrentPath(cur_path, fileLists);
            getCurrAdapter().notifyDataSetChanged();
        }

    }

    /**
     * set container id to canonicalName prefix
     */
    private void setContainerID2CanonicalName() {
        for (FileItem item : fileLists) {
            // Example: with container "abc", "/docs/a.txt" becomes "/abc/docs/a.txt", while
            // "/abc/docs/a.txt" is left as it is.
            if (!item.getCanonicalName().startsWith("/" + FusionField.container)) {
                item.setCanonicalName("/" + FusionField.container + item.getCanonicalName());
            }
        }
    }

    /**
     * checked file is download
     */
    private void checkedNetFileIsDownload() {
        // A null or empty list returns at once, before the progress table is read.
        if (fileLists == null || fileLists.isEmpty()) {
            return;
        }
        int progress;
        // The progress table is read once per pass and indexed by canonical name.
        HashMap<String, Integer> progressMap = DownLoadFileItemDBProvider.getInstance().getDownloadedFiles();
        for (FileItem f : fileLists) {
            // Directories are skipped; only files get download flags.
            if (!f.isDirectory) {
                DownloadItem item = OSClibraryApplication.getInstance().getDownLoadMap().get(f.getCanonicalName());
                // A file that is neither being downloaded nor present on local storage has its
                // download record cancelled for its local path and is counted as 0 percent.
                if (item == null
                        && !FileHelper.isFileExist(new File(FusionField.DOWNLOAD_NET_DISK_PATH
                                + StringUtil.removeContainerFromPath(f.getCanonicalName())))) {

                    DownLoadFileItemDBProvider.getInstance().cancelDownload(
                            FusionField.DOWNLOAD_NET_DISK_PATH + StringUtil.removeContainerFromPath(f.getCanonicalName()));
                    progress = 0;
                } else {
                    // A file with no entry in the progress table counts as 0.
                    if (progressMap.get(f.getCanonicalName()) == null) {
                        progress = 0;
                    } else {
                        progress = progressMap.get(f.getCanonicalName());
                    }

                    // A local copy with no recorded progress counts as complete. Example: the file
                    // exists on disk and the table has no entry, so progress is 0 and then becomes
                    // 100.
                    if (progress == 0
                            && FileHelper.isFileExist(new File(FusionField.DOWNLOAD_NET_DISK_PATH
                                    + StringUtil.removeContainerFromPath(f.getCanonicalName())))) {
                        progress = 100;
                    }
                }
                // Flags are set only at 100 or more; lower progress leaves them unchanged, so this
                // pass never clears isDownloaded.
                if (PERCENT_100 <= progress) {
                    f.isDownloaded = true;
                    f.isDownloading = false;
                    f.download_progress = progress;
                }
            }
        }
    }

    /**
     * init value and create controls
     */
    private void init() {
        back_btn = (TextView) findViewById(R.id.osc003_btn_netdisk_list_search_back);
        search_btn = (ImageButton) findViewById(R.id.osc003_btn_netdisk_list_search);
        search_little_img = (ImageView) findViewById(R.id.osc003_img_search_little);
        netdisk_search_list = (ListView) findViewById(R.id.osc003_list_netdisk_search_list_content);
        search_text_key = (EditText) findViewById(R.id.osc003_text_netdisk_list_search_key);
        search_title = (TextView) findViewById(R.id.osc003_text_netdisk_search_list_title);
        back_btn.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        netdisk_search_list.setOnItemLongClickListener(this);
        netdisk_search_list.setOnItemClickListener(this);
        // File-type icon bitmaps are prepared before any list data reaches the adapter.
        FileTypeIcon.initFileBitmap();
        FileTypeIcon.initFileThumbBitmap();

        // Display input box
        searchBtn(true);
    }

    /**
     * get current adapter
     *
     * @return : adapter
     */
    private NetDiskAdapter getCurrAdapter() {
        // Returns the field as it is, so the result is null until setData first runs.
        return adapter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.osc003_btn_netdisk_list_search_back:
            finish();
            break;

        case R.id.osc003_btn_netdisk_list_search:
            Editable search = search_text_key.getText();
            // A null, empty or whitespace-only key clears the box and sends no request.
            if (search != null && !"".equals(search.toString().trim())) {
                searchKey = search.toString().trim();
                // A key rejected by isLegitName shows a toast and no search is sent.
                if (!FileHelper.isLegitName(searchKey)) {
                    Toast toast = Toast.makeText(FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_net_disk_key_word_can_not_contain), Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    search(cur_path, searchKey);
                    // The box is rewritten with the trimmed key.
                    search_text_key.setText(searchKey);
                }
                // In both branches the cursor is put at the end of the trimmed key.
                search_text_key.setSelection(searchKey.length());
            } else {
                search_text_key.setText("");
            }
            // The keyboard is hidden after every tap on the search button, whatever the key was.
            hiddenSoftInput();
            break;
        default:
            break;
        }

    }

    /**
     * close soft input method
     */
    private void hiddenSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With no focused view there is no window token, so the keyboard is left as it is.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bd) {
        Dialog dialog = null;
        switch (id) {
        case PROGRESS_WIN:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.osc003_netdisk_list_loading_data));
            progressDialog.setOnKeyListener(FusionField.onKeyListener);
            break;
        case DIALOG_EXCEED_MOBILE_FLOW:
            // Reads the file placed in the bundle by onItemClick; the limit value stored there is
            // not read here.
            final FileItem fm = (FileItem) bd.getParcelable("osc003_open_net_disk_file_key");
            long fileSize = new Long(fm.getSize()).longValue();
            String message = getString(R.string.osc003_net_disk_exceed_mobile_flow_msg, Util.getSize(fileSize));
            dialog = new AlertDialog.Builder(FusionField.currentActivity)
                    .setTitle(R.string.osc003_net_disk_exceed_mobile_flow_msg_title).setMessage(message)
                    .setPositiveButton(R.string.osc000_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Confirming opens the file whatever the data estimate was.
                            jumpDownLoadFile(fm);
                            // Removing rather than dismissing drops the cached dialog, so the next
                            // showDialog rebuilds it for the new file.
                            removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                        }
                    }).setNegativeButton(R.string.osc000_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                        }
                    }).create();
            break;
        default:
            break;
        }
        return dialog;
    }

    /**
     * Switch between the search input box and the result title
     *
     * @param flag true to show the search input box
     */
    private void searchBtn(boolean flag) {
        // true shows the search input, button and icon and hides the back button and title; false
        // does the reverse.
        if (flag) {
            search_text_key.setVisibility(View.VISIBLE);
            search_btn.setVisibility(View.VISIBLE);
            search_little_img.setVisibility(View.VISIBLE);
            back_btn.setVisibility(View.GONE);
            search_title.setVisibility(View.GONE);
        } else {
            search_text_key.setVisibility(View.GONE);
            search_btn.setVisibility(View.GONE);
            search_little_img.setVisibility(View.GONE);
            back_btn.setVisibility(View.VISIBLE);
            search_title.setVisibility(View.VISIBLE);
        }
    }

    /**
     * search file
     */
    private void search(String path, String searchkey) {
        // The dialog is shown before the request, and hd removes it in its result and error cases.
        showDialog(PROGRESS_WIN);
        LogX.trace(TAG, "Net Disk get the files list path is " + path, 2);
        FileDirPubOperatLogic.getInstance().searchFileDir(hd, path, searchkey, null, null);
    }

    /**
     * get data
     */
    private void getData(String path, boolean needBack) {
        showDialog(PROGRESS_WIN);
        LogX.trace(TAG, "Net Disk get the files list path is " + path, 2);
        // The request uses the field cur_path, and path only feeds the log line, so callers must
        // set cur_path first.
        FileDirOperatLogic.getInstance().getSingleDirDetail(hd, cur_path, needBack, null, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (event.getKeyCode()) {
            // Back on key-down finishes the activity and returns false, so the event is not passed
            // on; all other keys go to the default dispatch.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                break;
            }
            break;
        default:
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling and redraw start only once a list and an adapter exist; the first poll runs
        // after 10 ms on the background thread.
        if (fileLists != null && adapter != null) {
            handler.postDelayed(download_status, 10);
            getCurrAdapter().setCurrentPath(cur_path, fileLists);
            getCurrAdapter().notifyDataSetChanged();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The poll is stopped while paused and restarted by onResume.
        handler.removeCallbacks(download_status);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polls are dropped before the looper quits, so none is left queued on a stopped
        // thread.
        handler.removeCallbacks(download_status);
        ht.quit();
    }

    /**
     * Runs on the background thread and updates FileItem flags there, then sends message 1 so the
     * redraw happens on the UI thread. It re-posts itself every 2000 ms while the download map is
     * non-empty; once the map is empty it makes one final pass and stops.
     */
    private Runnable download_status = new Runnable() {

        @Override
        public void run() {
            if (fileLists != null) {
                checkedNetFileIsDownload();
                if (OSClibraryApplication.getInstance().getDownLoadMap().size() != 0) {
                    handler.postDelayed(download_status, THREAD_WAIT_TIME);
                } else {
                    handler.removeCallbacks(download_status);
                }
                hd.sendEmptyMessage(1);
            }
        }

    };

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes long presses, so they cause no item click.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem fm = (FileItem) getCurrAdapter().getItem(position);
        if (fm.isDirectory) {
            // A directory with fileType -1 moves to the parent of its canonical name; needBack is
            // true unless that parent is the root "/".
            if (fm.fileType == -1) {
                getCurrentPath(fm.getCanonicalName(), null);
                if (!cur_path.equals("/")) {
                    getData(cur_path, true);
                } else {
                    getData(cur_path, false);
                }

            }
            // Any other directory is entered; getCurrentPath maps its canonical name to a path
            // without the container and ending in "/".
            if (fm.fileType != -1) {
                getData(getCurrentPath(null, fm.getCanonicalName()), true);
            }

        } else {
            // On Wi-Fi the file is opened with no data check.
            if (WifiMobileFlow.isWifi()) {
                jumpDownLoadFile(fm);
            } else {
                // download file size
                long fileSize = 0;
                HashMap<String, DownloadItem> map = OSClibraryApplication.getInstance().getDownLoadMap();
                // The remaining size of currently downloading files
                if (!map.isEmpty()) {
                    // Keys are copied to an array before the loop, and each active download adds
                    // its remaining bytes, fileLength minus downloadedLength.
                    Object[] keys = map.keySet().toArray();
                    for (Object key : keys) {
                        DownloadItem item = map.get(key);
                        fileSize = fileSize + item.fileLength - item.downloadedLength;
                    }
                }

                // Add the size of the file to download
                fileSize += new Long(fm.getSize());

                // The part already fetched is taken off. Example: size 1000 at 40 percent removes
                // 1000 * 40 / 100 = 400.
                if (fm.download_progress != 0) {
                    fileSize = fileSize - new Long(fm.getSize()) * fm.download_progress / PERCENT_100;
                }

                long exceedSize = WifiMobileFlow.exceedMoblieFlowSize(fileSize);
                // The warning appears only for a negative exceed value on a file that is not
                // downloaded, not downloading and not in the download map; every other case opens
                // the file directly.
                if (exceedSize < 0 && !fm.isDownloaded && !fm.isDownloading && !map.containsKey(fm.getCanonicalName())) {
                    Bundle bd = new Bundle();
                    // Stores the negated sum of exceedSize and fileSize under the limit key.
                    bd.putLong("bundle_limit_flow_key", (exceedSize + fileSize) * -1);
                    bd.putParcelable("osc003_open_net_disk_file_key", fm);
                    // Any cached dialog for an earlier file is removed so onCreateDialog reads
                    // this new bundle.
                    removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                    showDialog(DIALOG_EXCEED_MOBILE_FLOW, bd);
                } else {
                    jumpDownLoadFile(fm);
                }

            }
        }

    }

    /**
     * jump download file UI
     *
     * @param fm
     *            file info
     */
    private void jumpDownLoadFile(FileItem fm) {
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putParcelable("osc003_open_net_disk_file_key", fm);
        // The file is wrapped in a Bundle that is stored as an extra under the same key as the
        // parcelable.
        intent.putExtra("osc003_open_net_disk_file_key", bd);
        intent.setClass(this, OpenNetDiskFileActivity.class);
        startActivity(intent);
    }

    /**
     * Get the current file path
     */
    private String getCurrentPath(String path, String subPath) {

        /*
         * To determine whether the directory is clicked
         */
        if (subPath != null) {
            // Example: with container "abc", "/abc/docs/x" loses "/abc" and becomes "/docs/x/".
            if (subPath.startsWith("/" + FusionField.container + "/")) {
                cur_path = subPath.substring(FusionField.container.length() + 1) + "/";
            } else {
                // The path+ clicks on the directory name
                cur_path = subPath + "/";
            }
        } else {
            // currentPath - The folder name of current path
            String s = path.substring(0, path.length() - 1);
            // Example: path "/a/b/" drops its trailing slash to "/a/b" and is cut after the last
            // "/", giving "/a/".
            cur_path = s.substring(0, s.lastIndexOf("/") + 1);

        }

        // The result is also stored in cur_path, which getData then reads for its request.
        return cur_path;
    }

}
