/*
 * Shows a list of shared files passed in by intent, lets the user search under the current path,
 * browse into folders and open or download files. The search and listing requests go through the
 * logic singletons, and their replies come back as messages to handler, which swaps the adapter's
 * list. Message 30000 carries a folder listing, 30001 a listing failure, 30002 search results and
 * 30018 a search error. The current path lives in curPath and is rebuilt on each folder click. A
 * file click works out a local path and download state, and on a mobile network it adds up the
 * bytes still to fetch before deciding whether to warn about data use.
 */
package com.huawei.osc.ui.cloudshare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.mynetdisk.OpenNetDiskFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CloudShareSearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Dialog id of the loading dialog; getDirDetail shows it and the handler removes it on 30000
     * or 30001.
     */
    private static final int PROGRESS_DIALOG = 10;

    private EditText searchKey;

    private ImageButton searchBtn;

    private static final int MAXRESULTS = 100;

    private int nextMarker = 0;

    private CloudShareFileListAdapter adapter;

    // 总文件数据显示界面
    private ListView listView;

    // 文件列表
    private ArrayList<FileItem> fileList = null;

    // 搜索结果列表
    private ArrayList<FileItem> resultList = null;

    private RelativeLayout titleLayout;

    // 搜索框、搜索按钮界面
    private RelativeLayout searchLayout;

    /**
     * Read from the "isComeShare_key" extra, default false; when true, search, listing and
     * download paths use the user's own disk calls and container, otherwise the other user's share
     * calls.
     */
    private boolean isMyShareCome = false;

    /**
     * Server path used by search and getDirDetail, derived in onCreate without the leading
     * container segment and replaced on each folder click.
     */
    private String curPath;

    /**
     * Root path from the "share_user_path" extra, of the form "/container/rest/"; onCreate and
     * onItemClick compare paths against it.
     */
    public String myShareRootPath = null;

    // 弹出的提示框
    private static final int DIALOG_EXCEED_MOBILE_FLOW = 50000;

    /**
     * Progress value meaning fully downloaded, also the divisor when turning a percentage into
     * bytes.
     */
    private static final int PERCENT_100 = 100;

    // ########## Handler 操作处理 ###########
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Search requests send no loading dialog, so only the listing replies 30000 and 30001
            // remove one.
            switch (msg.what) {
            case 30000: {
                removeDialog(PROGRESS_DIALOG);

                // A null payload leaves fileList unchanged and only shows a no-data toast.
                if (msg.obj != null) {
                    // Replacing fileList also changes what the TextWatcher restores when the
                    // search box is cleared.
                    fileList = (ArrayList<FileItem>) msg.obj;
                    adapter.setFileList(fileList);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(FusionField.currentActivity,
                            R.string.osc004_no_data, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 30001: {
                removeDialog(PROGRESS_DIALOG);
                Toast.makeText(FusionField.currentActivity,
                        R.string.osc004_loading_data_fail, Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            // Search results are held separately from fileList, so clearing the search box can
            // switch back to the last listing.
            case 30002:
                resultList = (ArrayList<FileItem>) msg.obj;
                if (resultList.isEmpty()) {
                    Toast toast = Toast.makeText(
                            FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_net_disk_search_file_isnot_eixt),
                            Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Adds the container prefix to every result path before display, because the
                    // click handler strips the first path segment from result items.
                    setContainerID2CanonicalName();
                    adapter.setFileList(resultList);
                    adapter.notifyDataSetChanged();
                }
                break;
            // Util.showRequestErrorMsg decides whether the generic error toast is still needed;
            // with no exception object the toast is always shown.
            case 30018:
                Object ex = msg.obj;
                boolean isShow = true;
                if (ex != null) {
                    isShow = Util.showRequestErrorMsg(ex);
                }
                if (isShow) {
                    Toast.makeText(
                            FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_net_disk_search_file_occur_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                break;
            default:
                break;
            }
        }
    };

    // ########### 按钮监听 ############
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String searchkey;
            switch (v.getId()) {
            case R.id.osc004_btn_friend_share_folder_list_search:
                searchkey = searchKey.getText().toString();
                // Only a fully empty key is rejected; a key of spaces is still sent to search.
                if (searchkey == null || searchkey.equals("")) {
                    Toast.makeText(CloudShareSearchActivity.this,
                            R.string.osc004_search_key_not_null,
                            Toast.LENGTH_SHORT).show();
                } else {
                    search(curPath, searchkey);
                }
                break;
            case R.id.osc000_txt_left:
                finish();
                break;
            default:
                break;
            }
        }
    };

    // #########搜索监听##############
    private TextWatcher watcher = new TextWatcher() {
        // Emptying the box puts the full listing back in place of any search results; non-empty
        // text does not filter on its own.
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                adapter.setFileList(fileList);
                adapter.notifyDataSetChanged();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }
    };

    /**
     * 任务: 将资源或分享的containerName变为其ID
     * 
     */
    private void setContainerID2CanonicalName() {
        // Adds "/" plus the own container name (own share) or the share container id (other user)
        // to each result path, unless it already starts with that prefix, so running it twice does
        // not double it. Example with container "c1": "/docs/a.txt" becomes "/c1/docs/a.txt".
        String path = null;
        for (FileItem item : resultList) {
            if (isMyShareCome == true
                    && !item.getCanonicalName().startsWith(
                    "/" + FusionField.container)) {

                path = "/" + FusionField.container + item.getCanonicalName();
                item.setCanonicalName(path);
            } else if (isMyShareCome == false
                    && !item.getCanonicalName().startsWith(
                            "/" + FusionField.SHARE_CONTAINER_ID)) {
                path = "/" + FusionField.SHARE_CONTAINER_ID
                        + item.getCanonicalName();
                item.setCanonicalName(path);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取文件列表
        Intent intent = getIntent();
        // Requires intent extras to be present; the list may be empty but the extras bundle is
        // read without a check.
        fileList = (ArrayList<FileItem>) intent.getExtras().getSerializable(
                "cloud_share_search_result_key");
        isMyShareCome = intent.getExtras().getBoolean("isComeShare_key", false);
        myShareRootPath = intent.getExtras().getString("share_user_path");

        // Drops the first segment of the root: "/c1/docs/" gives temp "c1/docs/" and curPath
        // "/docs/". The root needs a second "/" for indexOf to find one.
        if (myShareRootPath != null) {
            String temp = myShareRootPath.substring(1); // 前面有个/
            curPath = temp.substring(temp.indexOf("/"));
        } else {
            // Without a root extra the path comes from the shared FusionField.shareUserPath.
            curPath = FusionField.shareUserPath;
        }

        setContentView(R.layout.cloud_share_file_list);

        // 隐藏标题栏
        titleLayout = (RelativeLayout) findViewById(R.id.osc004_layout_friend_share_folder_list_title_bar);
        // Only the search bar is shown here; the title bar of the shared layout stays hidden.
        titleLayout.setVisibility(View.GONE);

        // 搜索框、搜索按钮界面初始化
        searchLayout = (RelativeLayout) findViewById(R.id.osc004_layout_friend_share_folder_list_search_bar);
        searchKey = (EditText) findViewById(R.id.osc004_text_friend_share_folder_list_search_key);
        searchBtn = (ImageButton) findViewById(R.id.osc004_btn_friend_share_folder_list_search);
        searchBtn.setOnClickListener(clickListener);
        searchLayout.setVisibility(View.VISIBLE);
        // 更新文件列表
        searchKey.addTextChangedListener(watcher);

        listView = (ListView) findViewById(R.id.share_file_list);
        // The adapter starts with the list passed in; later replies replace its list through
        // setFileList.
        adapter = new CloudShareFileListAdapter(fileList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    // #################### 子目录 listener ########################
    /**
     * 点击ListView的子项，文件夹则进入，文件则设置本地的存储路径并下载
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        FileItem item = (FileItem) adapter.getItem(position);
        if (item != null) {
            // Folder entries with fileType -1 either close this screen or list their parent
            // folder; fileType 1 entries open that folder; other folder types do nothing.
            if (item.isDirectory) {// 当前点击的是文件夹
                if (item.fileType == -1) {
                    if (isMyShareCome) {
                        // Builds separator + container + name + "/" and compares it with the root;
                        // a match closes the activity instead of listing.
                        if (new StringBuilder(String.valueOf(File.separator))
                                .append(FusionField.container)
                                .append(item.getCanonicalName()).append("/")
                                .toString().equals(myShareRootPath)) {
                            finish();
                        } else {
                            String temp = item.getCanonicalName();
                            // Keeps everything up to and including the last "/": "/docs/sub" gives
                            // curPath "/docs/".
                            curPath = temp
                                    .substring(0, temp.lastIndexOf("/") + 1);
                            getDirDetail(nextMarker, curPath);
                        }
                    } else {
                        // For another user's share the name plus "/" is compared with
                        // FusionField.shareUserPath; a match closes the activity.
                        if (new StringBuilder(String.valueOf(item
                                .getCanonicalName())).append("/").toString()
                                .equals(FusionField.shareUserPath)) {
                            finish();
                        } else {
                            String temp = item.getCanonicalName();
                            curPath = temp
                                    .substring(0, temp.lastIndexOf("/") + 1);
                            getDirDetail(nextMarker, curPath);
                        }
                    }

                }

                else if (item.fileType == 1) {
                    // Strips the leading container segment and adds a trailing "/": "/c1/docs/sub"
                    // gives temp "c1/docs/sub/" and curPath "/docs/sub/".
                    String temp = (new StringBuilder(
                            String.valueOf(item.getCanonicalName()))).append(
                            "/").toString().substring(1);
                    curPath = temp.substring(temp.indexOf("/"));
                    getDirDetail(nextMarker, curPath);
                }
            } else if (item != null) {
                // 当前点击的是文件
                String temp;
                // Removes the container segment: "/c1/docs/a.txt" gives path "/docs/a.txt".
                temp = item.getCanonicalName().substring(1);
                String path = temp.substring(temp.indexOf("/"));
                // Other-user files go under the share download folder and a subfolder named by
                // SHARE_USER_NAME; own-share files go under the net disk download folder instead.
                String localPath = (new StringBuilder(
                        String.valueOf(FusionField.DOWNLOAD_SHARE_FILE_PATH)))
                        .append(FusionField.SHARE_USER_NAME)
                        .append(File.separator).append(path).toString();
                if (isMyShareCome) {
                    localPath = (new StringBuilder(
                            String.valueOf(FusionField.DOWNLOAD_NET_DISK_PATH)))
                            .append(path).toString();
                }
                // The joins can produce "//" where a separator meets a path that starts with "/",
                // so doubled slashes are collapsed.
                item.localPath = localPath.replaceAll("//", "/");

                File file = new File(item.localPath);
                // Progress is looked up in the download database by the server path, not the local
                // one.
                int progress = DownLoadFileItemDBProvider.getInstance()
                        .getDownloadFileProgress(item.getCanonicalName());

                // An item counts as downloaded only when the local file exists and its recorded
                // progress reached 100.
                if (file.exists() && progress >= PERCENT_100) {
                    item.isDownloaded = true;
                    item.download_progress = PERCENT_100;
                }
                // 如果判断当前是Wi-Fi环境，则直接下载，否则需要判断流量
                if (WifiMobileFlow.isWifi()) {
                    // 直接下载
                    downloadFile(item);
                    // 如果当前不是Wi-Fi环境，则需要判断流量是否超限
                } else {
                    // 如果程序中有任务正在下载，则需要加上正在下载的任务的剩余大小
                    HashMap<String, DownloadItem> map = OSClibraryApplication
                            .getInstance().getDownLoadMap();
                    long fileSize = 0;
                    // Adds up the bytes still to fetch for every active download: items of 100
                    // bytes with 40 done and 50 with 50 done add 60 + 0 = 60.
                    if (!map.isEmpty()) {
                        Object[] keys = map.keySet().toArray();
                        DownloadItem downloadItem;
                        int size = keys.length;
                        for (int i = 0; i < size; i++) {
                            downloadItem = map.get(keys[i]);
                            fileSize = downloadItem.fileLength + fileSize
                                    - downloadItem.downloadedLength;
                        }
                    }

                    // 计算本次需要的总流量
                    fileSize = fileSize + (new Long(item.getSize()));

                    // 如果已经已经下载了，则总共需要的流量需要减去已经下载了的流量
                    if (item.download_progress != 0) {
                        // Subtracts the part already fetched, using integer division: size 200 at
                        // progress 25 removes 50.
                        fileSize = fileSize
                                - (new Long(item.getSize())
                                        * item.download_progress / PERCENT_100);
                    }

                    // 判断当前移动网络下的流量是否足够下载该文件
                    long exceedSize = WifiMobileFlow
                            .exceedMoblieFlowSize(fileSize);
                    // The warning is shown only when the allowance is exceeded and the item is not
                    // downloaded, not downloading and not already in the download map; otherwise
                    // it downloads straight away.
                    if (exceedSize < 0 && !item.isDownloaded
                            && !item.isDownloading
                            && !map.containsKey(item.getCanonicalName())) {
                        Bundle bundle = new Bundle();
                        // 流量超限的情况下，需要把负数转换成正数
                        bundle.putLong("bundle_limit_flow_key",
                                (exceedSize + fileSize) * -1);
                        bundle.putParcelable("cloud_share_search_result_key",
                                item);
                        // Removing first makes showDialog call onCreateDialog again with this
                        // bundle, instead of reusing a dialog built for an earlier item.
                        removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                        showDialog(DIALOG_EXCEED_MOBILE_FLOW, bundle);
                    } else {
                        downloadFile(item);
                    }
                }
            }

        }
    }

    /**
     * 下载控制
     * 
     * @param item
     *            被下载的文件或文件夹
     */
    private void downloadFile(FileItem item) {
        // Hands the item to OpenNetDiskFileActivity inside a nested bundle under the same key as
        // the extra.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("osc003_open_net_disk_file_key", item);
        intent.putExtra("osc003_open_net_disk_file_key", bundle);
        // The false flag is set only for another user's share; for the own share the extra is left
        // out.
        if (!isMyShareCome) {
            intent.putExtra("isComeShare_key", false);
        }
        intent.setClass(this, OpenNetDiskFileActivity.class);
        startActivity(intent);
    }

    private void getDirDetail(int nextMarker, String path) {
        // The loading dialog stays up until the handler gets a listing reply.
        showDialog(PROGRESS_DIALOG);
        // Another user's folder is listed with the share container id and the share access and
        // secret keys; the own share uses only the path.
        if (!isMyShareCome) {
            FileDirOperatLogic.getInstance().getOtherUserDirDetail(handler,
                    FusionField.SHARE_CONTAINER_ID,
                    FusionField.SHARE_ACCESS_KEY,
                    FusionField.SHARE_SECRET_KEY, path, true, null, null);
        } else {
            FileDirOperatLogic.getInstance().getSingleDirDetail(handler, path,
                    true, null, null);
        }
    }

    /**
     * 创建dialog
     */
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        switch (id) {
        // Uses the shared FusionField.onKeyListener for key presses while loading.
        case PROGRESS_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.osc004_loading_data));
            progressDialog.setOnKeyListener(FusionField.onKeyListener);
            return progressDialog;
        case DIALOG_EXCEED_MOBILE_FLOW:
            // 创建一个新提示
            final FileItem item = (FileItem) bundle
                    .getParcelable("cloud_share_search_result_key");
            long fileSize = new Long(item.getSize());
            String message = getString(
                    R.string.osc003_net_disk_exceed_mobile_flow_msg,
                    Util.getSize(fileSize));
            Dialog dialog= new AlertDialog.Builder(FusionField.currentActivity)
                .setTitle(R.string.osc003_net_disk_exceed_mobile_flow_msg_title)
                .setMessage(message)
                .setPositiveButton(R.string.osc000_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // Confirming starts the download, then drops the dialog so the
                                // next warning is rebuilt for its own item.
                                downloadFile(item);

                                removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                            }
                        })
                .setNegativeButton(R.string.osc000_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {

                                removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                            }
                        }).create();

            return dialog;
        default:
            break;
        }
        // Ids not handled here go to the base class's single-argument version.
        return super.onCreateDialog(id);
    }
    

    private void search(String path, String searchkey) {

        LogX.trace(TAG, "Net Disk get the files list path is " + path, 2);
        // Own-share searches use searchFileDir; another user's share uses searchOtherShareFileDir.
        // Both reply through handler.
        if (isMyShareCome == true) {
            FileDirPubOperatLogic.getInstance().searchFileDir(handler, path,
                    searchkey, null, null);
        } else {
            FileDirPubOperatLogic.getInstance().searchOtherShareFileDir(
                    handler, path, searchkey, null, null);
        }
    }

    /**
     * 过滤 文件
     * @param fileList
     * @param key
     * @return
     */
    protected ArrayList<FileItem> filterFile(ArrayList<FileItem> fileList,
            String key) {
        // Returns items whose name contains key, ignoring case, skipping fileType -1 entries and
        // keeping list order. An empty key matches every other item. Both arguments must be
        // non-null.
        ArrayList<FileItem> result = new ArrayList<FileItem>();

        for (FileItem item : fileList) {
            if (item.fileType != -1) {
                if (item.getName().toLowerCase()
                        .contains(key.toLowerCase())) {
                    result.add(item);
                }
            }
        }

        return result;
    }

}
