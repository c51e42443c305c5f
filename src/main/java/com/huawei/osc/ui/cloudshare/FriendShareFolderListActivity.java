/*
 * Browses the folders a friend shares with the current user and opens their files. On creation it
 * asks ShareLogic for the friend's share folders, and the handler turns them into a top-level list
 * of directory items. Tapping a folder stores that folder's access and secret keys in FusionField,
 * then fetches its contents through FileDirOperatLogic. isInFolder and isTypeResultView decide
 * what a click, the back key and the options menu do, and the one adapter is switched between
 * folderList, fileList and typeResultList. When the device is not on Wi-Fi, files open through
 * OpenNetDiskFileActivity only after a mobile-data check.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.logic.ShareLogic;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.oscobject.ShareFolderList;
import com.huawei.osc.library.oscobject.ShareUserList;
import com.huawei.osc.library.ui.mynetdisk.DownLoadFileItemDBProvider;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.ui.mynetdisk.OpenNetDiskFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友共享给我的文件夹及其内容
 */
public class FriendShareFolderListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private static final int PROGRESS_DIALOG = 10;

    /**
     * Dialog id for the warning that a download would go over the mobile-data limit computed by
     * WifiMobileFlow.
     */
    private static final int DIALOG_EXCEED_MOBILE_FLOW = 50000;

    /**
     * Menu item ids. onPrepareOptionsMenu reaches the items by position, so they must keep the
     * order in which they are added.
     */
    private static final int FILE_TYPE = 0;

    private static final int SEARCH = 1;

    private static final int PERCENT_100 = 100;

    private TextView toHome;

    private MarqueeTextView title;

    private ListView listView;

    /**
     * One adapter serves all three views; setFileList swaps which list it shows.
     */
    private CloudShareFileListAdapter adapter;

    private RelativeLayout file_filter_relation = null;

    private ImageView file_filter_icon = null;

    private ImageView file_filter_canceled = null;

    /** 共享好友 */
    private ShareUserList.ShareUser shareUser;

    /** 好友共享的文件夹 */
    private ArrayList<ShareFolderList.ShareFolder> shareFolders = new ArrayList<ShareFolderList.ShareFolder>();

    /** 共享文件夹列表（第一层） */
    private ArrayList<FileItem> folderList = new ArrayList<FileItem>();

    /** 当前文件夹下的文件 */
    private ArrayList<FileItem> fileList = new ArrayList<FileItem>();

    /** 文件类型筛选结果 */
    private ArrayList<FileItem> typeResultList = new ArrayList<FileItem>();

    /** 是否在共享文件夹内（否则显示共享文件夹列表） */
    private boolean isInFolder = false;

    /**
     * True while a type-filter result is shown. In that state the back key returns to fileList
     * instead of leaving the page, and the menu is hidden.
     */
    private boolean isTypeResultView = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 文件类型筛选结果
            case 0:
                // This case receives the filtered list. It replaces the adapter's data, but
                // fileList is kept so that showAllFiles can restore it.
                isTypeResultView = true;
                typeResultList = (ArrayList<FileItem>) msg.obj;
                adapter.setFileList(typeResultList);
                adapter.notifyDataSetChanged();
                break;
            // 文件类型筛选图标
            case 1:
                file_filter_relation.setVisibility(View.VISIBLE);
                // arg1 carries the drawable resource of the chosen file type.
                file_filter_icon.setImageResource(msg.arg1);
                break;
            // 共享文件夹列表
            case 24:
                removeDialog(PROGRESS_DIALOG);
                // The new list must keep the order of folderList, because onItemClick maps a
                // tapped top-level position directly into shareFolders.
                shareFolders = (ArrayList<ShareFolderList.ShareFolder>) msg.obj;
                folderList.clear();
                for (ShareFolderList.ShareFolder folder : shareFolders) {
                    String path = folder.getPath();
                    // The path is normalised to end in a slash and written back to the folder.
                    // shareUserPath, set from it in onItemClick, therefore also ends in one.
                    if (!path.endsWith("/")) {
                        path = path + "/";
                        folder.setPath(path);
                    }
                    FileItem item = new FileItem();
                    // The canonical name is a slash, then the container id, then the path without
                    // its trailing slash. For example, container c1 and path /docs/ give /c1/docs.
                    item.setCanonicalName("/" + FusionField.SHARE_CONTAINER_ID
                            + path.substring(0, path.length() - 1));
                    item.setName(StringUtil.getCurrentDirName(path));
                    item.isDirectory = true;
                    item.fileType = 1;
                    folderList.add(item);
                }
                showFolderList();
                break;
            case 23: {
                removeDialog(PROGRESS_DIALOG);
                Object obj = msg.obj;
                if (obj == null || Util.showRequestErrorMsg(obj)) {
                    Toast.makeText(FusionField.currentActivity,
                            R.string.osc004_get_friend_share_list_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 30001:
                removeDialog(PROGRESS_DIALOG);
                Toast.makeText(FusionField.currentActivity,
                        R.string.osc003_netdisk_list_refresh_fail,
                        Toast.LENGTH_SHORT).show();
                break;
            // 共享文件夹内的文件列表
            case 30000:
                removeDialog(PROGRESS_DIALOG);
                // From here on, clicks and the menu behave as inside a folder.
                isInFolder = true;
                fileList = (ArrayList<FileItem>) msg.obj;
                // Local paths and download flags must be set before the adapter redraws the list.
                checkedFileIsDownloaded();
                adapter.setFileList(fileList);
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.osc003_img_netdisk_file_filter_canceled:
                showAllFiles();
                break;
            case R.id.osc000_txt_left:
                finish();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must pass the friend as a serializable share_user extra; without the extras
        // bundle this line throws NullPointerException.
        shareUser = (ShareUserList.ShareUser) getIntent().getExtras()
                .getSerializable("share_user");
        // The friend's container id and name are stored in FusionField. Handler case 24, the title
        // and checkedFileIsDownloaded all read them from there.
        FusionField.SHARE_CONTAINER_ID = shareUser.getContainerid();
        FusionField.SHARE_USER_NAME = FusionField.friendName;
        setContentView(R.layout.cloud_share_file_list);
        initView();
        // The progress dialog stays up until the handler receives case 24 or case 23.
        showDialog(PROGRESS_DIALOG);
        ShareLogic.getInstance().getShareFolderList(handler,
                OSClibraryApplication.getInstance().getAccountID(),
                shareUser.getUserid());
    }

    private void initView() {
        toHome = (TextView) findViewById(R.id.osc000_txt_left);
        toHome.setText(R.string.osc000_back);
        toHome.setVisibility(View.VISIBLE);
        toHome.setOnClickListener(clickListener);
        title = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
        title.init(FusionField.SHARE_USER_NAME, Util.getWidthByLanguage());

        listView = (ListView) findViewById(R.id.share_file_list);
        // The adapter starts on folderList, which stays empty until case 24 fills it.
        adapter = new CloudShareFileListAdapter(folderList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        file_filter_relation = (RelativeLayout) findViewById(R.id.osc003_relation_netdisk_file_filter_btn_panel);
        file_filter_icon = (ImageView) findViewById(R.id.osc003_img_netdisk_file_filter_icon);
        file_filter_canceled = (ImageView) findViewById(R.id.osc003_img_netdisk_file_filter_canceled);
        file_filter_canceled.setOnClickListener(clickListener);
        // The filter panel stays hidden until a type filter sends its icon in case 1.
        file_filter_relation.setVisibility(View.GONE);
    }

    private void showFolderList() {
        // Returns to the top level and restores the friend's name as the title.
        isInFolder = false;
        title.init(FusionField.SHARE_USER_NAME, Util.getWidthByLanguage());
        adapter.setFileList(folderList);
        adapter.notifyDataSetChanged();
    }

    private void showAllFiles() {
        // Leaves the type-filter view and shows the whole fileList again; typeResultList is
        // cleared in place.
        isTypeResultView = false;
        file_filter_relation.setVisibility(View.GONE);
        typeResultList.clear();
        adapter.setFileList(fileList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取好友共享文件夹下的文件列表
     */
    private void getDirDetail(String path) {
        showDialog(PROGRESS_DIALOG);
        // The title shows the folder's last path segment before the reply arrives. Case 30000 then
        // shows the listing, and case 30001 reports a failure.
        title.init(StringUtil.getCurrentDirName(path), Util.getWidthByLanguage());
        // Uses the key pair stored in onItemClick for the chosen share folder, so those keys must
        // be set before this call.
        FileDirOperatLogic.getInstance().getOtherUserDirDetail(handler,
                FusionField.SHARE_CONTAINER_ID, FusionField.SHARE_ACCESS_KEY,
                FusionField.SHARE_SECRET_KEY, path, true, null, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        FileItem item = (FileItem) adapter.getItem(position);
        if (!isInFolder) {
            // 进入共享文件夹，使用该文件夹的密钥
            ShareFolderList.ShareFolder folder = shareFolders.get(position);
            // Each share folder has its own key pair. These replace the previous folder's keys in
            // FusionField for all later listing calls.
            FusionField.SHARE_ACCESS_KEY = folder.getAccesskey();
            FusionField.SHARE_SECRET_KEY = folder.getSecretkey();
            // shareUserPath records the share root, so that a parent entry can tell when to return
            // to the folder list.
            FusionField.shareUserPath = folder.getPath();
            getDirDetail(folder.getPath());
        } else if (item.fileType == -1) {
            if ((item.getCanonicalName() + "/").equals(FusionField.shareUserPath)) {
                showFolderList();
            } else {
                String temp = item.getCanonicalName();
                getDirDetail(temp.substring(0, temp.lastIndexOf("/") + 1));
            }
        } else if (item.isDirectory) {
            // Directory names begin with the container segment, which is dropped here. For
            // example, /c1/docs/sub becomes c1/docs/sub/ and then /docs/sub/.
            String temp = (item.getCanonicalName() + "/").substring(1);
            getDirDetail(temp.substring(temp.indexOf("/")));
        } else {
            openFile(item);
        }
    }

    /**
     * 下载并打开文件，移动网络下先检查流量
     */
    private void openFile(FileItem item) {
        // On Wi-Fi the download starts with no data check.
        if (WifiMobileFlow.isWifi()) {
            downloadFile(item);
            return;
        }
        HashMap<String, DownloadItem> map = OSClibraryApplication.getInstance()
                .getDownLoadMap();
        long fileSize = 0;
        // Sums the bytes still to be fetched by every queued download, then adds this file minus
        // the part already downloaded. For example, a 1000-byte file at 40 percent adds 1000 minus
        // 400, that is 600.
        for (DownloadItem downloadItem : map.values()) {
            fileSize += downloadItem.fileLength - downloadItem.downloadedLength;
        }
        fileSize += new Long(item.getSize());
        if (item.download_progress != 0) {
            fileSize -= new Long(item.getSize()) * item.download_progress
                    / PERCENT_100;
        }
        // A negative result is taken as going over the limit. The warning is skipped for files
        // that are already downloaded or already in the download map.
        long exceedSize = WifiMobileFlow.exceedMoblieFlowSize(fileSize);
        if (exceedSize < 0 && !item.isDownloaded
                && !map.containsKey(item.getCanonicalName())) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("cloud_share_search_result_key", item);
            // Managed dialogs are built once per id, so the old one is removed first; otherwise
            // the new file's bundle would not be used.
            removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
            showDialog(DIALOG_EXCEED_MOBILE_FLOW, bundle);
        } else {
            downloadFile(item);
        }
    }

    private void downloadFile(FileItem item) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("osc003_open_net_disk_file_key", item);
        intent.putExtra("osc003_open_net_disk_file_key", bundle);
        intent.putExtra("isComeShare_key", false);
        intent.setClass(this, OpenNetDiskFileActivity.class);
        startActivity(intent);
    }

    /**
     * 设置文件的本地路径并检查是否已下载
     */
    private void checkedFileIsDownloaded() {
        for (FileItem item : fileList) {
            if (item.isDirectory) {
                continue;
            }
            // Drops the leading container segment, as onItemClick does. For example,
            // /c1/docs/a.txt maps to DOWNLOAD_SHARE_FILE_PATH plus the friend's name plus
            // /docs/a.txt, with the doubled slash collapsed.
            String temp = item.getCanonicalName().substring(1);
            String path = temp.substring(temp.indexOf("/"));
            item.localPath = (FusionField.DOWNLOAD_SHARE_FILE_PATH
                    + FusionField.SHARE_USER_NAME + File.separator + path)
                    .replaceAll("//", "/");
            int progress = DownLoadFileItemDBProvider.getInstance()
                    .getDownloadFileProgress(item.getCanonicalName());
            // A file counts as downloaded only if it exists locally and the database records at
            // least 100 percent; otherwise its flags are left unchanged.
            if (new File(item.localPath).exists() && progress >= PERCENT_100) {
                item.isDownloaded = true;
                item.download_progress = PERCENT_100;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a download, the in-folder list is checked again so that finished files
        // show as downloaded.
        if (isInFolder) {
            checkedFileIsDownloaded();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        switch (id) {
        case PROGRESS_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.osc004_loading_data));
            progressDialog.setOnKeyListener(FusionField.onKeyListener);
            return progressDialog;
        case DIALOG_EXCEED_MOBILE_FLOW:
            // item is final so that the positive-button listener can download it after the dialog
            // has been built.
            final FileItem item = (FileItem) bundle
                    .getParcelable("cloud_share_search_result_key");
            String message = getString(
                    R.string.osc003_net_disk_exceed_mobile_flow_msg,
                    Util.getSize(new Long(item.getSize())));
            return new AlertDialog.Builder(this)
                .setTitle(R.string.osc003_net_disk_exceed_mobile_flow_msg_title)
                .setMessage(message)
                .setPositiveButton(R.string.osc000_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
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
        default:
            break;
        }
        return super.onCreateDialog(id, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, FILE_TYPE, 0, R.string.osc004_file_type).setIcon(
                R.drawable.osc003_menu_file_type);
        menu.add(0, SEARCH, 1, R.string.osc004_search).setIcon(
                R.drawable.osc003_menu_search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Type filter and search work only on fileList, so both menu items are hidden at the top
        // level and while a filter result is shown.
        boolean visible = isInFolder && !isTypeResultView;
        menu.getItem(0).setVisible(visible);
        menu.getItem(1).setVisible(visible);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case FILE_TYPE:
            // The filter reports back through handler cases 1 and 0.
            new CloudShareFileTypeFilter(handler, this, fileList).process();
            break;
        case SEARCH:
            Bundle extras = new Bundle();
            // The search page receives the whole current fileList, not a filtered result.
            extras.putSerializable("cloud_share_search_result_key", fileList);
            extras.putBoolean("isComeShare_key", false);
            jumpToPage(CloudShareSearchActivity.class, extras, false);
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a filter result is shown, back restores the full list instead of finishing; only
        // the key-down action is checked.
        if (isTypeResultView && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showAllFiles();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
