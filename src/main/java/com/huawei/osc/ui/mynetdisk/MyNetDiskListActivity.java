/*
 * Shows the contents of one cloud-disk directory, held in cur_path, as a list. From it the user
 * can open, download, filter, create, rename, delete, move, copy and share items. Directory
 * listings are requested through FileDirOperatLogic, and the replies arrive as messages. hd shows
 * a progress dialog and error toasts; refreshHandler reloads silently. setData merges each listing
 * with local download state and binds it to the adapter, while the download_progress runnable
 * polls download state on a background HandlerThread and asks hd to redraw. Rename and delete
 * first cancel sharing, and the reply (12 or 13) starts the real request. operat_type records the
 * pending operation so the right toast appears once the reloaded list arrives, and fi holds the
 * item last clicked for every dialog and menu.
 */
package com.huawei.osc.ui.mynetdisk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.logic.FileOperatLogic;
import com.huawei.osc.library.logic.ShareLogic;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.oscobject.FileVersion;
import com.huawei.osc.library.ui.mynetdisk.DownLoadFileItemDBProvider;
import com.huawei.osc.library.ui.mynetdisk.SendFileLinkAndShareWeiboManager;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.adapter.FileFilterAdapter;
import com.huawei.osc.ui.adapter.NetDiskAdapter;
import com.huawei.osc.ui.adapter.NetDiskListAdapter;
import com.huawei.osc.ui.cloudshare.ShareSelectFriendsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * 我的网盘文件展示列表
 */
public class MyNetDiskListActivity extends BaseActivity implements View.OnClickListener,
    AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener
{
    
    /**
     * Dialog ids for the long-press item menus. They share showDialog's id space with the DIALOG_
     * constants, and doFileLongClick uses them to remap menu positions. onItemLongClick only shows
     * ids 0 to 2, but onCreateDialog's default branch builds the fix-dir menu for any other
     * unlisted id.
     */
    private static final int MENU_LIST_MUS_PIC = 0;
    
    private static final int MENU_LIST_OTHER_FILE = 1;
    
    private static final int MENU_LIST_COMMON_DIR = 2;
    
    private static final int MENU_LIST_FIX_DIR = 3;
    
    /**
     * Options-menu item ids. They form a separate id space from the dialog ids even where the
     * values coincide, for example MENU_FILE_TYPE and MENU_LIST_FIX_DIR are both 3.
     * onPrepareOptionsMenu reaches the items by insertion position, not by these ids.
     */
    private static final int MENU_UPLOAD = 1;
    
    private static final int MENU_MAKEDIR = 2;
    
    private static final int MENU_FILE_TYPE = 3;
    
    private static final int MENU_EDIT = 4;
    
    private static final int MENU_SHARE = 6;
    
    private static final int MENU_SEARCH = 5;
    
    /**
     * Dialog ids handled by onCreateDialog. Any id without its own case there falls into the
     * default branch and becomes a long-press menu, so a new dialog needs an explicit case.
     */
    private static final int DIALOG_PROGRESS_WIN = 4;
    
    private static final int DIALOG_CREATE = 5;
    
    private static final int DIALOG_DELETE = 6;
    
    private static final int DIALOG_RENAME = 7;
    
    private static final int DIALOG_FILE_FILTER = 8;
    
    // 刷新下载进度
    private static final int HANDLER_PROGRESS_CODE = 30300;
    
    /**
     * Progress value at or above which a file is marked as fully downloaded.
     */
    private static final int PERCENT_100 = 100;
    
    /**
     * Delay in milliseconds between download_progress runs while the application download map
     * still holds tasks.
     */
    private static final int PROGRESS_REFRESH_PERIOD = 3000;
    
    /**
     * Message that refreshListData posts to refreshHandler so the reload starts on the main thread
     * without a progress dialog.
     */
    private static final int REFRESH_DATA_CODE = 102030;
    
    /**
     * Progress dialogs shown while a rename, create or delete request is in flight. The matching
     * success and failure cases in hd remove them.
     */
    private static final int DIALOG_PROGRESS_WIN_RENMAE = 104;
    
    private static final int DIALOG_PROGRESS_WIN_CREATE = 105;
    
    private static final int DIALOG_PROGRESS_WIN_DELETE = 106;

    // 超过流量临界值提醒
    private static final int DIALOG_EXCEED_MOBILE_FLOW = 50000;
    
    /**
     * Delay in milliseconds before the first download_progress run that setData schedules.
     */
    private static final int THREAD_WAIT_TIME = 1000;

    // 版本DIALOG
    private ArrayList<FileVersion> fileVersionList;
    
    /**
     * ListView inside the version-history dialog, bound to a VersionAdapter over fileVersionList.
     */
    private ListView versionList;
    
    /**
     * Element at index 0 of fileVersionList after the list is sorted in the 9024 reply.
     */
    private FileVersion latestFileItem;
    
    /**
     * Number of versions reported in the prompt built for the 9024 reply.
     */
    private int versionCount;

    /**
     * Ids for the version-history list dialog and the confirm dialog that deletes a single
     * version.
     */
    private final static int DIALOG_SHOW_VERSION = 111;

    private final static int DIALOG_SHOW_VERSION_CONFIRM = 112;

    private final static int DIALOG_VERSION_DELETE = 113;

    // 容器根目录界面
    private TextView firstpage_btn = null;
    
    /**
     * Title bar view. setTitle fills it with a fixed title at the root and with the current
     * directory name elsewhere.
     */
    private MarqueeTextView title_name = null;
    
    private ImageView refresh_btn = null;
    
    /**
     * Main file list. Its adapter is created lazily on the first setData.
     */
    private ListView netdisk_list = null;
    
    // 创建目录
    private EditText dir_name = null;
    
    // 刷新请求
    private ProgressBar pb = null;
    
    /**
     * Filter indicator panel. showButton makes it visible only while a type filter is active.
     */
    private RelativeLayout file_filter_relation = null;

    private ImageView file_filter_icon = null;

    private ImageView file_filter_canceled = null;
    
    /**
     * Upload and edit buttons. showButton shows them only in filter mode and hides them again when
     * the filter is cleared.
     */
    private ImageView img_file_upload = null;
    
    private TextView text_file_edit = null;
    
    // 自己UI数据集合
    private ArrayList<FileItem> fileLists = null;

    /**
     * Scratch list reused by refreshFilterFile and jump2EditPage. Each of them clears it before
     * filling it.
     */
    private ArrayList<FileItem> fileTypeList = new ArrayList<FileItem>();

    // 点击列表项
    private FileItem fi = null;

    // 当前路径
    private String cur_path = "/";

    /**
     * New name accepted in the rename dialog. It is kept until the cancel-share reply (case 12)
     * calls renameFileItems with it.
     */
    private String nName;

    // 创建自己UI集合
    protected NetDiskAdapter adapter = null;

    /**
     * Handler on the ht looper, created in onCreate. download_progress is posted here so that
     * polling runs off the main thread.
     */
    private Handler handler = null;

    private HandlerThread ht = new HandlerThread("download_progress");

    private String oldName = null; // 重命名时记录旧名

    /**
     * Pending-operation marker: 0 create, 1 delete, 2 rename, -1 none, -3 initial. Success cases
     * set it and showToastByOperatType reads it and resets it to -1. Delete and rename also read
     * it when the cancel-share reply arrives.
     */
    private int operat_type = -3; // 标记操作

    /**
     * Resume counter. onPause increments it, and onResume reloads and decrements it when it is not
     * 1 and no filter is active, so the first resume after onCreate does not load the list a
     * second time.
     */
    private int comein_first = 1;
    
    /**
     * Set before opening another screen or a long-press menu so the next onResume skips the
     * reload. onResume clears it only when no filter is active.
     */
    private boolean isNotRefreshPage = false;

    /**
     * -1 means no type filter; any other value is the code last passed to refreshFilterFile.
     * setData reapplies it after each reload.
     */
    private int file_filter_type = -1;

    /**
     * Set from the launching intent. While true the left button reads Back, back finishes the
     * activity, and the first setData scrolls to comeUploadFileName.
     */
    private boolean isComeUploadPage = false; // 标记从上传文件列表页跳转过来

    private String comeUploadFileName = null;
    
    /**
     * Main-thread handler for replies from the logic classes. 30000 and 30001 are listing results;
     * 30003/30004, 30012/30013 and 30006/30007 are create, rename and delete success/failure;
     * 12/13 are cancel-share results; 9024/9025 are version-list results. It also receives the
     * redraw request posted by download_progress.
     */
    private Handler hd = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // 取消共享成功后继续删除或重命名
                case 12:
                {
                    // Sharing has been removed, so the operation recorded by the delete or rename
                    // dialog can now be sent. The dialog set operat_type before this reply could
                    // be delivered on this thread.
                    if (operat_type == 1)
                    {
                        deleteFileItems();
                    }
                    else if (operat_type == 2)
                    {
                        renameFileItems(fi, nName);
                    }
                    break;
                }
                // 取消共享失败
                case 13:
                {
                    // Cancelling sharing failed, so the delete or rename is abandoned and its
                    // progress dialog is removed.
                    if (operat_type == 1)
                    {
                        removeDialog(DIALOG_PROGRESS_WIN_DELETE);
                        Toast.makeText(FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_netdisk_list_delete_fail),
                            Toast.LENGTH_SHORT).show();
                    }
                    else if (operat_type == 2)
                    {
                        removeDialog(DIALOG_PROGRESS_WIN_RENMAE);
                        Toast.makeText(FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_netdisk_list_rename_fail),
                            Toast.LENGTH_SHORT).show();
                    }
                    operat_type = -1;
                    break;
                }
                case 30000:
                {
                    // A null list is reposted as 30001 with a text message, so the error branch
                    // closes the dialog and resets the refresh button.
                    if (msg.obj != null)
                    {
                        MyNetDiskListActivity.this.fileLists = (ArrayList<FileItem>) msg.obj;
                        setData();
                        removeDialog(DIALOG_PROGRESS_WIN);
                        // The listing arrived after a create, rename or delete, so this shows that
                        // operation's success toast. It also resets operat_type.
                        showToastByOperatType(operat_type);
                    }
                    else
                    {
                        hd.sendMessage(hd.obtainMessage(30001, "get file list error"));
                    }
                    break;
                }
                case 30001:
                {
                    // Shows the refresh button again and hides the spinner started from onClick.
                    // The generic refresh-failure toast (type -2) appears when there is no error
                    // object or when Util.showRequestErrorMsg returns true.
                    refreshBtn(true);
                    removeDialog(DIALOG_PROGRESS_WIN);
                    Object errorCode = msg.obj;
                    if (errorCode == null || Util.showRequestErrorMsg(errorCode))
                    {
                        showToastByOperatType(-2);
                    }
                    break;
                }
                case 30003:
                {
                    // The directory was created. A reload is requested and operat_type is set to 0
                    // so the create-success toast shows when the new list arrives.
                    removeDialog(DIALOG_PROGRESS_WIN_CREATE);
                    refreshListView();
                    operat_type = 0;
                    break;
                }
                case 30004:
                {
                    removeDialog(DIALOG_PROGRESS_WIN_CREATE);
                    Object errorCode = msg.obj;
                    // The add-folder failure toast is skipped only when an error object exists and
                    // Util.showRequestErrorMsg returns false for it. With no error object the
                    // toast is always shown.
                    if (errorCode != null && !(Util.showRequestErrorMsg(errorCode)))
                    {
                        break;
                    }
                    Toast.makeText(FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_netdisk_list_add_dir_fail), Toast.LENGTH_SHORT)
                        .show();
                    break;
                }
                case 30012:
                {
                    // Rename succeeded. The list is reloaded and operat_type 2 makes the reply
                    // show the rename-success toast.
                    removeDialog(DIALOG_PROGRESS_WIN_RENMAE);
                    refreshListView();
                    operat_type = 2;
                    break;
                }
                case 30013:
                {
                    removeDialog(DIALOG_PROGRESS_WIN_RENMAE);
                    // The failure object is read as text split at '|', and its first segment is
                    // handed to Util.showRequestErrorMsg. Text containing either of the two
                    // name-clash messages gets the already-exists toast instead of the generic
                    // rename failure.
                    String error = msg.obj.toString();
                    String errorCode = error.split("\\|")[0];
                    if (errorCode != null
                        && (error.indexOf("TargetFolder was exist") != -1 || error
                            .indexOf("Same Name file/folder") != -1))
                    {
                        Toast.makeText(FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_net_disk_object_is_existed),
                            Toast.LENGTH_SHORT).show();
                    }
                    else if (errorCode == null || Util.showRequestErrorMsg(errorCode))
                    {
                        Toast.makeText(FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_netdisk_list_rename_fail),
                            Toast.LENGTH_SHORT).show();
                    }
                    operat_type = -1;
                    break;
                }
                case 30006:
                {
                    // Delete succeeded, either a whole item or a single version. The list is
                    // reloaded and operat_type 1 makes the reply show the delete-success toast.
                    removeDialog(DIALOG_PROGRESS_WIN_DELETE);
                    refreshListView();
                    operat_type = 1;
                    break;
                }
                case 30007:
                {
                    removeDialog(DIALOG_PROGRESS_WIN_DELETE);
                    Object errorCode = msg.obj;
                    if (errorCode == null || Util.showRequestErrorMsg(errorCode))
                    {
                        Toast.makeText(FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_netdisk_list_delete_fail),
                            Toast.LENGTH_SHORT).show();
                    }
                    operat_type = -1;
                    break;
                }

                // 添加刷新列表状态
                case HANDLER_PROGRESS_CODE:
                {
                    // Posted from the background poll, so the adapter is updated on the main
                    // thread with the download flags the poll changed on the FileItem objects.
                    getCurrAdapter().setCurrentPath(cur_path, fileLists);
                    getCurrAdapter().notifyDataSetChanged();
                    break;
                }
                case 9024:
                {
                    removeDialog(DIALOG_PROGRESS_WIN);
                    // Version list for fi. It is sorted and then a prompt offers: open (only when
                    // a local copy exists), download the newest version again, or browse history.
                    // A null or empty list skips the prompt and downloads directly.
                    fileVersionList = (ArrayList<FileVersion>) msg.obj;
                    if (fileVersionList != null && fileVersionList.size() > 0)
                    {
                        versionCount = fileVersionList.size();
                        Collections.sort(fileVersionList);
                        latestFileItem = fileVersionList.get(0);

                        AlertDialog.Builder builder = new AlertDialog.Builder(MyNetDiskListActivity.this);
                        builder.setMessage(getString(R.string.osc003_net_disk_history_version,
                            versionCount));

                        if (fi.isDownloaded)
                        {
                            builder.setPositiveButton(R.string.osc006_history_open_file,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        // 下载显示
                                        downloadFile(fi);
                                    }
                                });
                        }
                        builder.setNeutralButton(R.string.osc003_net_disk_dialog_download_new_version,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();

                                	// Local path is the download root plus the item's source path
                                	// plus its name, with any doubled slash collapsed. For
                                	// example, root "A/" and source path "/docs/" give "A//docs/",
                                	// which becomes "A/docs/".
                                	String path = StringUtil.getSourcePath(fi.getCanonicalName());
                                    String download_local_file_path = FusionField.DOWNLOAD_NET_DISK_PATH
                                        + path;
                                    if (download_local_file_path.indexOf("//") != -1)
                                    {
                                        download_local_file_path = download_local_file_path.replaceAll(
                                            "//", "/");
                                    }
                                    String localpath = download_local_file_path + fi.getName();
                                    File f = new File(localpath);
                                    // An existing local copy is deleted, and its download-map
                                    // entry and database record are dropped, so downloadFile
                                    // treats the file as not yet downloaded and fetches it again.
                                    if (FileHelper.isFileExist(f))
                                    {
                                        f.delete();
                                        fi.isDownloaded = false;

                                        // UI处理下载列表
                                        OSClibraryApplication.getInstance().getDownLoadMap()
                                            .remove(StringUtil.getSourcePath(fi.getCanonicalName()));

                                        // 主进程
                                        DownLoadFileItemDBProvider.getInstance()
                                            .cancelDownload(localpath);
                                    }
                                    downloadFile(fi);
                                }
                            });

                        builder.setNegativeButton(R.string.osc003_net_disk_dialog_scan_history_version,
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Opens the history list. removeDialog is used throughout
                                    // because onCreateDialog results are cached per id; removing
                                    // them forces a rebuild that picks up the new fileVersionList.
                                    removeDialog(DIALOG_SHOW_VERSION_CONFIRM);
                                    showDialog(DIALOG_SHOW_VERSION);
                                }
                            });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    else
                    {
                        downloadFile(fi);
                    }

                    break;
                }
                case 9025:
                {
                    // Fetching versions failed, so only the loading dialog is closed.
                    removeDialog(DIALOG_PROGRESS_WIN);
                    break;
                }
            }
        }
    };
    
    /**
     * Silent reload handler used by refreshListData. There is no progress dialog, and anything
     * other than a non-null 30000 result is ignored, so a failed background refresh leaves the
     * current list on screen.
     */
    private Handler refreshHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 30000:
                {
                    if (null != msg.obj)
                    {
                        fileLists = (ArrayList<FileItem>) msg.obj;
                        setData();
                        showToastByOperatType(operat_type);
                    }
                    break;
                }
                case REFRESH_DATA_CODE:
                {
                    refreshData();
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Toasts and some dialogs are built on FusionField.currentActivity, which is pointed at
        // this activity next. The thumbnail receiver registered after it is unregistered in
        // onDestroy.
        setContentView(R.layout.netdisk_list);
        // 当前页面处理
        FusionField.currentActivity = this;
        // 注册广播接收器
        registerReceiver(receiver, new IntentFilter("com.osc.thumb"));

        // The thread must be started before getLooper is called, so handler can only be built
        // after ht.start().
        ht.start();
        handler = new Handler(ht.getLooper());

        // 获取路径信息
        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing extra yields null, and the check below turns null or empty into the root
            // "/".
            cur_path = intent.getStringExtra("open_cloud_dir");
            isComeUploadPage = intent.getBooleanExtra("open_cloud_dir_flag", false);
            comeUploadFileName = intent.getStringExtra("open_cloud_name");
        }
        // The root is requested with needBack false and any other directory with true.
        // refreshListView, refreshData and backToParentDir follow the same rule.
        if (TextUtils.isEmpty(cur_path) || "/".equals(cur_path))
        {
            cur_path = "/";
            getData(cur_path, false);
        }
        else
        {
            // The listing reply is handled by hd on this main thread only after onCreate returns,
            // so init has already found the views that setData uses.
            getData(cur_path, true);
        }

        // 初始化UI
        init();
    }
    
    /**
     * 刷新网盘列表
     */
    public void refreshListData(String cloudPath)
    {
        // Reloads only when the given path is exactly the directory on screen. Any other path, or
        // an empty one, is ignored, and the reload is posted so it begins on the main thread.
        if (TextUtils.isEmpty(cloudPath) || !cloudPath.equals(cur_path))
        {
            return;
        }
        refreshHandler.sendEmptyMessage(REFRESH_DATA_CODE);
    }
    
    private void refreshData()
    {
        // Same request as refreshListView, but replies go to refreshHandler, so no loading dialog
        // appears and failures are not reported.
        if ("/".equals(cur_path))
        {
            LogX.trace(TAG, "Net Disk get the files list path is " + cur_path, 2);
            FileDirOperatLogic.getInstance().getSingleDirDetail(this.refreshHandler, cur_path, false,
                null, null);
        }
        else
        {
            LogX.trace(TAG, "Net Disk get the files list path is " + cur_path, 2);
            FileDirOperatLogic.getInstance().getSingleDirDetail(this.refreshHandler, cur_path, true,
                null, null);
        }
    }

    private void showToastByOperatType(int type)
    {
        // Resetting first means each pending success toast is shown once. Later reloads with no
        // new operation fall through to the default branch.
        operat_type = -1;
    	switch(type)
    	{
    	    // Negative code used by refreshFilterFile when no file matches the chosen type. The
    	    // positive 3003002 is used when the list itself is empty.
    	    case -3003002:
    	    {
    	        Toast.makeText(FusionField.currentActivity,
                    Util.res.getString(R.string.osc003_net_disk_filter_file_isnot_eixt), Toast.LENGTH_SHORT)
                    .show();
    	        break;
    	    }
            case -2:
            {
                Toast.makeText(FusionField.currentActivity,
                    Util.res.getString(R.string.osc003_netdisk_list_refresh_fail), Toast.LENGTH_SHORT)
                    .show();
                break;
            }
            case 0:
            {
            	Toast.makeText(FusionField.currentActivity,
                    Util.res.getString(R.string.osc003_netdisk_list_add_dir_success), Toast.LENGTH_SHORT)
                    .show();
            	break;
            }
            case 2:
            {
            	Toast.makeText(FusionField.currentActivity,
            			Util.res.getString(R.string.osc003_netdisk_list_rename_success), Toast.LENGTH_SHORT)
            			.show();
            	break;
            }
            case 1:
            {
            	Toast.makeText(FusionField.currentActivity,
            			Util.res.getString(R.string.osc003_netdisk_list_delete_success), Toast.LENGTH_SHORT)
            			.show();
            	break;
            }
            // Codes 30008 to 30011 arrive from onActivityResult after the move/copy screen
            // returns.
            case 30010:
            {
            	Toast.makeText(FusionField.currentActivity,
            			Util.res.getString(R.string.osc003_netdisk_list_copy_success), Toast.LENGTH_SHORT)
            			.show();
                break;
            }
            case 30011:
            {
                Toast.makeText(FusionField.currentActivity,
                    Util.res.getString(R.string.osc003_netdisk_list_copy_fail), Toast.LENGTH_SHORT).show();
                break;
            }
            case 30008:
            {
                Toast.makeText(FusionField.currentActivity,
                    Util.res.getString(R.string.osc003_netdisk_list_move_success), Toast.LENGTH_SHORT)
                    .show();
                break;
            } 
            case 30009:
            {
                Toast.makeText(FusionField.currentActivity,
                    Util.res.getString(R.string.osc003_netdisk_list_move_fail), Toast.LENGTH_SHORT)
                    .show();
                break;
            }
            case 3003002:
            {
                Toast.makeText(FusionField.currentActivity,
                    Util.res.getString(R.string.osc003_net_disk_file_list_isnot_eixt), Toast.LENGTH_SHORT)
                    .show();
                break;
            }
    		default:
    			break;
    	}
    }
    
    private void setData()
    {
        // Download flags are merged before binding, so the first draw already shows downloaded and
        // in-progress files.
        checkNetFileIsDownloaded();
        

        // 循环检查异常退出等情况，任务是否仍然存在
        if (!OSClibraryApplication.getInstance().getDownLoadMap().isEmpty())
        {
            // Any pending poll is removed before scheduling a new one, so repeated reloads do not
            // start parallel polling chains.
            handler.removeCallbacks(download_progress);
            handler.postDelayed(download_progress, THREAD_WAIT_TIME);
        }
        // A new listing is always unfiltered, so an active filter is applied again here.
        // refreshFilterFile replaces the contents of fileLists in place.
        if (file_filter_type != -1)
        {
            refreshFilterFile(file_filter_type);
        }

        refreshBtn(true);
        setTitle();
        // The adapter is created on the first listing only. Later listings hand the new list and
        // path to the existing adapter.
        if (adapter == null)
        {
            adapter = new NetDiskListAdapter(this, fileLists);
            adapter.setIsChecked(false);
            adapter.setNeedThumb(true);
            netdisk_list.setAdapter(adapter);
        }
        else
        {
            getCurrAdapter().setCurrentPath(cur_path, fileLists);
            getCurrAdapter().notifyDataSetChanged();
        }
        
        if (isComeUploadPage)
        {
            // Scrolls to the uploaded file once, then clears the flag so later reloads start at
            // the top.
            netdisk_list.setSelection(Util.getTheFileInListViewPosition(fileLists, comeUploadFileName));
            isComeUploadPage = false;
        }
        else
        {
            netdisk_list.setSelection(0);
        }
    }
    
    private void setTitle()
    {
        if ("/".equals(cur_path))
        {
            title_name.setText(Util.res.getString(R.string.osc003_netdisk_list_title));
        }
        else
        {
            // Outside the root the title shows the last directory name, laid out with a width from
            // Util.getWidthByLanguage.
            title_name.init(StringUtil.getCurrentDirName(cur_path), Util.getWidthByLanguage());
        }
    }

    /**
     * Sets download flags on each non-directory item from three sources: the in-memory download
     * map, the database progress map (both keyed by canonical name) and whether the local file
     * exists. For example, database progress 40 with a task whose status is 1 makes the item
     * downloading at 40; database progress 0 with the local file present makes it downloaded.
     */
    private void checkNetFileIsDownloaded()
    {
        if (fileLists != null)
        {
            if (!fileLists.isEmpty())
            {
                HashMap<String, Integer> progressMap = DownLoadFileItemDBProvider.getInstance()
                    .getDownloadedFiles();

                for (FileItem f : fileLists)
                {
                    if (!f.isDirectory)
                    {
                        DownloadItem item = OSClibraryApplication.getInstance().getDownLoadMap()
                            .get(f.getCanonicalName());
                        int progress = 0;

                        // UI列表不存在任务，而且本地文件已经不存在的情况下，数据库内信息数据清理
                        if (item == null
                            && !FileHelper.isFileExist(new File(FusionField.DOWNLOAD_NET_DISK_PATH
                                + StringUtil.removeContainerFromPath(f.getCanonicalName()))))
                        {
                            DownLoadFileItemDBProvider.getInstance().cancelDownload(
                                FusionField.DOWNLOAD_NET_DISK_PATH
                                    + StringUtil.removeContainerFromPath(f.getCanonicalName()));
                        }
                        else
                        {
                            if (progressMap.get(f.getCanonicalName()) == null)
                            {
                                progress = 0;
                            }
                            else
                            {
                                progress = progressMap.get(f.getCanonicalName());
                            }

                            // 数据库无进度但本地文件存在，视为已下载
                            if (progress == 0)
                            {
                                if (FileHelper.isFileExist(new File(FusionField.DOWNLOAD_NET_DISK_PATH
                                    + StringUtil.removeContainerFromPath(f.getCanonicalName()))))
                                {
                                    progress = PERCENT_100;
                                }
                            }
                        }

                        // Progress 0 with no running task (status other than 1) marks the item
                        // idle. Status 2 already on the item is kept instead of being overwritten
                        // from the task. Any other progress marks it downloading and copies the
                        // task status unless the item already shows status 1.
                        if (PERCENT_100 <= progress)
                        {
                            f.isDownloaded = true;
                            f.isDownloading = false;
                        }
                        else
                        {
                            if (progress == 0
                                && (item == null || item.status != 1))
                            {
                                f.isDownloaded = false;
                                f.isDownloading = false;

                                if (item != null) // 中途被取消掉了
                                {
                                    if (f.download_status != 2)
                                    {
                                        f.download_status = item.status;
                                    }
                                }
                            }
                            else
                            {
                                f.download_progress = progress;
                                f.isDownloaded = false;
                                f.isDownloading = true;
                                if (item != null) // 新下载的任务,下载改变状态,这是刷新状态的就不需要再改变了
                                {
                                    if (f.download_status != 1)
                                    {
                                        f.download_status = item.status;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    private void init()
    {
        title_name = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);
        title_name.setVisibility(View.VISIBLE);
        // Set before the listing arrives, so the root title or directory name appears at once.
        setTitle();

        firstpage_btn = (TextView) findViewById(R.id.osc000_txt_left);
        // The left button reads Back when the screen was opened from the upload page and Home
        // otherwise. Both labels finish the activity.
        if (isComeUploadPage)
        {
            firstpage_btn.setText(getString(R.string.osc000_back));
        }
        else
        {
            firstpage_btn.setText(Util.res.getString(R.string.osc000_home));
        }
        firstpage_btn.setVisibility(View.VISIBLE);
        firstpage_btn.setOnClickListener(this);

        refresh_btn = (ImageView) findViewById(R.id.osc000_img_refresh);
        refresh_btn.setVisibility(View.VISIBLE);

        netdisk_list = (ListView) findViewById(R.id.osc003_list_netdisk_list_content);
        
        pb = (ProgressBar) findViewById(R.id.osc000_bar_netdisk_list_refresh_btn);
        
        firstpage_btn.setOnClickListener(this);
        refresh_btn.setOnClickListener(this);
        netdisk_list.setOnItemLongClickListener(this);
        netdisk_list.setOnItemClickListener(this);

        file_filter_relation = (RelativeLayout) findViewById(R.id.osc003_relation_netdisk_file_filter_btn_panel);
        file_filter_icon = (ImageView) findViewById(R.id.osc003_img_netdisk_file_filter_icon);
        file_filter_canceled = (ImageView) findViewById(R.id.osc003_img_netdisk_file_filter_canceled);
        file_filter_canceled.setOnClickListener(this);

        img_file_upload = (ImageView) findViewById(R.id.osc000_img_upload_file_btn);
        img_file_upload.setOnClickListener(this);
        text_file_edit = (TextView) findViewById(R.id.osc000_txt_right);
        text_file_edit.setText(Util.res.getString(R.string.osc000_edit));
        text_file_edit.setOnClickListener(this);
        
        // File-type bitmaps are prepared before the adapter first draws rows.
        FileTypeIcon.initFileBitmap();
        FileTypeIcon.initFileThumbBitmap();
    }
    
    private NetDiskAdapter getCurrAdapter()
    {
        // Null until the first listing reaches setData.
        return this.adapter;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
            {
                finish();
                break;
            }
            case R.id.osc000_img_refresh:
            {
                // The spinner started here is hidden again when setData or the 30001 failure calls
                // refreshBtn(true).
                refreshListView();
                refreshBtn(false);
                break;
            }
            case R.id.osc000_txt_right:
            {
                fileFilterjump2EditPage();
                break;
            }
            case R.id.osc003_img_netdisk_file_filter_canceled:
            {
                // fileLists currently holds only the filtered items, so clearing the filter must
                // fetch the full listing again from the server.
                file_filter_type = -1;
                fileTypeList.clear();
                showButton(false);
                refreshListView();
                break;
            }
            case R.id.osc000_img_upload_file_btn:
            {
                jump2UploadPage();
                break;
            }
        }
    }
    
    /**
     * Opens the edit screen with the list as currently shown, including when it is filtered, and
     * with the filter type. It uses request code 1, and an empty list shows the empty-list toast
     * instead.
     */
    private void fileFilterjump2EditPage()
    {
        if (fileLists == null || fileLists.size() == 0)
        {
            showToastByOperatType(3003002);
            return;
        }
        isNotRefreshPage = true;
        Intent intent = new Intent();
        intent.putExtra("osc003_net_disk_file_filter_type_key", file_filter_type);
        intent.putExtra("osc003_net_disk_is_come_form_file_filter_key", true);
        intent.putExtra("osc003_net_disk_current_path_key", cur_path);
        Bundle bd = new Bundle();
        bd.putParcelableArrayList("osc003_net_disk_file_list_bundle_key", fileLists);
        intent.putExtra("osc003_net_disk_file_list_intent_key", bd);
        intent.setClass(this, MyNetDiskEditListActivity.class);
        startActivityForResult(intent, 1);
    }

    private void refreshBtn(boolean flag)
    {
        // Does nothing while a filter is active, because showButton hides the refresh button in
        // filter mode.
        if (file_filter_type == -1)
        {
            if (!flag)
            {
                pb.setVisibility(View.VISIBLE);
                refresh_btn.setVisibility(View.GONE);
            }
            else
            {
                pb.setVisibility(View.GONE);
                refresh_btn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshListView()
    {
        if ("/".equals(cur_path))
        {
            getData(cur_path, false);
        }
        else
        {
            getData(cur_path, true);
        }
    }
    
    /**
     * Shows the loading dialog. The 30000 or 30001 reply to hd closes it.
     */
    private void getData(String path, boolean needBack)
    {
        showDialog(DIALOG_PROGRESS_WIN);
        LogX.trace(TAG, "Net Disk get the files list path is " + path, 2);
        FileDirOperatLogic.getInstance().getSingleDirDetail(this.hd, path, needBack, null, null);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
                // Back is handled on key-down in order: clear an active filter, finish when opened
                // from the upload page, otherwise go up one directory. These branches return
                // without calling super, so the default back handling never sees the key-down.
                case KeyEvent.KEYCODE_BACK:
                {
                    if (file_filter_type != -1)
                    {
                        file_filter_type = -1;
                        fileTypeList.clear();
                        showButton(false);
                        refreshListView();
                        return handled;
                    }
                    if (isComeUploadPage)
                    {
                        this.finish();
                        return handled;
                    }
                    backToParentDir();
                    return handled;
                }
                default:
                    break;
            }
        }
        handled = super.dispatchKeyEvent(event);
        return handled;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(receiver);
        
        // Pending polls are removed before the background looper is stopped.
        if (handler != null)
        {
            handler.removeCallbacks(download_progress);
        }
        ht.quit();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Counting up here makes the next onResume reload the list.
        comein_first++;
        handler.removeCallbacks(download_progress);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // With a filter active the list is reloaded unless isNotRefreshPage is set, and setData
        // then reapplies the filter. In this branch neither the counter nor the flag is reset.
        if (file_filter_type != -1)
        {
            if (!isNotRefreshPage)
            {
                refreshListView();
            }
        }
        else
        {
            // Trace: after onCreate the counter is 1, so the first resume skips the reload already
            // in progress. A pause raises it to 2, so the next resume reloads (unless
            // isNotRefreshPage is set) and brings it back to 1.
            if (comein_first != 1)
            {
                if (!isNotRefreshPage)
                {
                    refreshListView();
                } 
                
                comein_first--;
            }
            
            isNotRefreshPage = false;
        }
        
        // 循环检查异常退出等情况，任务是否仍然存在
        handler.postDelayed(download_progress, 1);
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Chooses the menu by item kind: directories get the directory menu, music or picture
        // suffixes get the media menu, and other files get the general file menu. Returning true
        // consumes the press, so onItemClick does not also fire.
        fi = (FileItem) getCurrAdapter().getItem(position);
        if (fi.isDirectory)
        {
            showDialog(MENU_LIST_COMMON_DIR);
        }
        else
        {
            String suffix = Util.getFileSuffix(fi.getName());
            if (FileTypeIcon.isFileMusicPic(suffix))
            {
                showDialog(MENU_LIST_MUS_PIC);
            }
            else
            {
                showDialog(MENU_LIST_OTHER_FILE);
            }
        }
        // Screens opened from the menu then return without an automatic reload in onResume.
        isNotRefreshPage = true;
        return true;
    }
    
    
    @Override
    protected Dialog onCreateDialog(final int id, Bundle bd)
    {
        // Dialogs are cached per id, which is why callers use removeDialog once done. The next
        // showDialog rebuilds content that depends on fi, oldName or fileVersionList.
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_PROGRESS_WIN:
            {
                ProgressDialog loadDialog = new ProgressDialog(this);
                loadDialog.setMessage(getString(R.string.osc003_netdisk_list_loading_data));
                loadDialog.setOnKeyListener(FusionField.onKeyListener);
                dialog = loadDialog;
                break;
            }
            case DIALOG_CREATE:
            {
                AlertDialog.Builder createDialog = new AlertDialog.Builder(this);
                createDialog.setTitle(R.string.osc003_netdisk_list_add_dir);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.net_disk_add_dir, null, false);
                createDialog.setView(view);
                dir_name = (EditText) view
                    .findViewById(R.id.osc003_text_net_disk_add_dir_name);
                dir_name.setHint(Util.res.getString(R.string.osc003_netdisk_list_add_dir));
                createDialog.setPositiveButton(R.string.osc000_dialog_ok,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Util.checkedNewName returns null for an unusable name. The dialog is
                            // then passed to Util.setDialogNeedClosed with false; otherwise the
                            // create request starts and the dialog is removed.
                            String name = Util.checkedNewName(dir_name.getText()
                                .toString(), null, cur_path);
                            if (name == null)
                            {
                                Util.setDialogNeedClosed(dialog, false);
                            }
                            else
                            {
                                showDialog(DIALOG_PROGRESS_WIN_CREATE);
                                createDir(name, null);
                                removeDialog(DIALOG_CREATE);
                                Util.setDialogNeedClosed(dialog, true);
                            }
                        }
                    });
                createDialog.setNegativeButton(R.string.osc000_dialog_cancel,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            removeDialog(DIALOG_CREATE);
                            Util.setDialogNeedClosed(dialog, true);
                        }
                    });
                // Back removes the cached dialog so a later open starts with an empty field.
                // Returning false leaves the default dismissal in place.
                createDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        {
                            removeDialog(DIALOG_CREATE);
                            Util.setDialogNeedClosed(dialog, true);
                        }
                        return false;
                    }
                });
                dialog = createDialog.create();
                break;
            }
            
            case DIALOG_DELETE:
            {
                // Confirming shows the delete progress and cancels sharing first. The 12 reply to
                // hd then calls deleteFileItems because operat_type is 1.
                dialog = new AlertDialog.Builder(FusionField.currentActivity)
                    .setTitle(R.string.osc007_upload_delete_dialog_title)
                    .setMessage(R.string.osc003_netdisk_list_delete_alert_msg)
                    .setPositiveButton(R.string.osc000_dialog_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                showDialog(DIALOG_PROGRESS_WIN_DELETE);
                                cancelShared(fi);
                                operat_type = 1; // 删除操作
                                dialog.dismiss();
                            }
                        })
                    .setNegativeButton(R.string.osc000_dialog_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                dialog.dismiss();
                            }
                        })
                    .create();
                break;
            }
            case DIALOG_RENAME:
            {
                AlertDialog.Builder renameDialog = new AlertDialog.Builder(this);
                renameDialog.setTitle(R.string.osc003_net_disk_rename);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.net_disk_add_dir, null, false);
                renameDialog.setView(view);
                dir_name = (EditText) view
                    .findViewById(R.id.osc003_text_net_disk_add_dir_name);
                // The field is prefilled with fi's current name and the cursor is placed at its
                // end. This holds because the dialog is removed after each use and rebuilt for the
                // next item.
                oldName = fi.getName();
                dir_name.setText(oldName);
                dir_name.setSelection(oldName.length());
                renameDialog.setPositiveButton(R.string.osc000_dialog_ok,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            nName = Util.checkedNewName(dir_name.getText().toString(), null,
                                cur_path);
                            // An empty or invalid name keeps the dialog open. The same name as
                            // before just closes it without any request.
                            if (nName == null || nName.trim().equals(""))
                            {
                                Util.setDialogNeedClosed(dialog, false);
                            }
                            else
                            {
                                
                                if (oldName != null && !oldName.equals(nName))
                                {
                                	showDialog(DIALOG_PROGRESS_WIN_RENMAE);
                                    operat_type = 2; // 重命名操作
                                    cancelShared(fi);
                                    removeDialog(DIALOG_RENAME);
                                    Util.setDialogNeedClosed(dialog, true);
                                }
                                else
                                {
                                	removeDialog(DIALOG_RENAME);
                                    Util.setDialogNeedClosed(dialog, true);
                                }
                            }
                        }
                    });
                renameDialog.setNegativeButton(R.string.osc000_dialog_cancel,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            removeDialog(DIALOG_RENAME);
                            Util.setDialogNeedClosed(dialog, true);
                        }
                    });
                renameDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                        {
                            removeDialog(DIALOG_RENAME);
                            Util.setDialogNeedClosed(dialog, true);
                        }
                        return false;
                    }
                });
                dialog = renameDialog.create();
                break;
            }
            case DIALOG_FILE_FILTER:
            {

                // 筛选文件类型
                AlertDialog.Builder fileFilterDialog = new AlertDialog.Builder(this);
                // Filter choices come from a string array. Positions 0 to 3 are mapped to type
                // codes by fileFilter.
                String[] items = Util.res.getStringArray(R.array.osc003_net_disk_file_filter);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view3 = inflater.inflate(R.layout.netdisk_file_filter_list, null, false);
                ListView listV = (ListView) view3.findViewById(R.id.osc003_list_netdisk_file_filter);
                listV.setAdapter(new FileFilterAdapter(this, items));
                listV.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id)
                    {
                        // 按所选类型筛选文件
                        fileFilter(position);
                        removeDialog(DIALOG_FILE_FILTER);

                    }
                });
                fileFilterDialog.setView(view3);
                fileFilterDialog.setInverseBackgroundForced(true);
                dialog = fileFilterDialog.create();
                // Touching outside closes the filter dialog without changing the current filter.
                dialog.setCanceledOnTouchOutside(true);
                break;
            }
            case DIALOG_PROGRESS_WIN_RENMAE:
            {
                ProgressDialog loadRename = new ProgressDialog(this);
                loadRename.setMessage(getString(R.string.osc003_net_disk_rename_file_loading));
                loadRename.setOnKeyListener(FusionField.onKeyListener);
                dialog = loadRename;
                break;
            }
            case DIALOG_PROGRESS_WIN_CREATE:
            {
            	ProgressDialog loadCreate = new ProgressDialog(this);
                loadCreate.setMessage(getString(R.string.osc003_net_disk_create_dir_loading));
                loadCreate.setOnKeyListener(FusionField.onKeyListener);
                dialog = loadCreate;
                break;
            }
            case DIALOG_PROGRESS_WIN_DELETE:
            {
            	ProgressDialog loadDel = new ProgressDialog(this);
                loadDel.setMessage(getString(R.string.osc003_net_disk_delete_file_loading));
                loadDel.setOnKeyListener(FusionField.onKeyListener);
                dialog = loadDel;
                break;
            }
            case DIALOG_SHOW_VERSION:
            {
                AlertDialog.Builder versionCreate = new AlertDialog.Builder(this);
                LayoutInflater versionInflater = LayoutInflater.from(this);
                View versionView = versionInflater.inflate(R.layout.resource_file_version_list,
                    null);
                versionCreate.setTitle(R.string.osc011_resource_history);
                versionCreate.setView(versionView);
                versionList = (ListView) versionView
                    .findViewById(R.id.resource_file_version_listview);
                // Shows the fileVersionList stored by the latest 9024 reply. The dialog cannot be
                // cancelled by back or outside touch, so only the Close button removes it.
                VersionAdapter versionAdapter = new VersionAdapter();
                versionAdapter.versionList = fileVersionList;
                
                versionList.setAdapter(versionAdapter);
                
                versionCreate.setNeutralButton(R.string.osc010_set_authweibo_close,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            removeDialog(DIALOG_SHOW_VERSION);
                        }
                    });
                versionCreate.setCancelable(false);
                AlertDialog versionDialog = versionCreate.create();
                versionDialog.setCanceledOnTouchOutside(false);
                dialog = versionDialog;
                break;
            }
            case DIALOG_VERSION_DELETE:
            {
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.osc007_upload_delete_dialog_title)
                    .setMessage(R.string.osc003_netdisk_list_delete_alert_msg)
                    .setPositiveButton(R.string.osc000_dialog_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Deletes the single version whose id the VersionAdapter delete
                                // button put into fi.versionId. The 30006/30007 reply closes the
                                // progress dialog and reloads.
                                showDialog(DIALOG_PROGRESS_WIN_DELETE);
                                deleteFiles();
                                removeDialog(DIALOG_VERSION_DELETE);
                            }
                        })
                    .setNegativeButton(R.string.osc000_dialog_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                removeDialog(DIALOG_VERSION_DELETE);
                            }
                        })
                    .create();
                break;
            }
            case DIALOG_EXCEED_MOBILE_FLOW:
            {
                // The warning text states fi's size. OK starts the download anyway, and Cancel
                // only removes the dialog.
                long fileSize = new Long(fi.getSize());
                String message = getString(R.string.osc003_net_disk_exceed_mobile_flow_msg,
                    Util.getSize(fileSize));

                dialog = new AlertDialog.Builder(FusionField.currentActivity)
                    .setTitle(R.string.osc003_net_disk_exceed_mobile_flow_msg_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.osc000_dialog_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                jumpDownLoadFile(fi);
                                removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                            }
                        })
                    .setNegativeButton(R.string.osc000_dialog_cancel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                            }
                        })
                    .create();
                break;
            }
            default:
            {
                int itemsId;
                if (id == MENU_LIST_MUS_PIC)
                {
                    // Menu contents depend on the menu id and on FusionField.userType. The chosen
                    // position is passed to doFileLongClick together with the menu id, because the
                    // same position means different actions in different arrays.
                    if (FusionField.userType == 0)
                    {
                        itemsId = R.array.osc003_array_net_disk_list_long_click_music_pic_person;
                    }
                    else
                    {
                        itemsId = R.array.osc003_array_net_disk_list_long_click_music_pic_corporation_person;
                    }
                }
                else if (id == MENU_LIST_OTHER_FILE)
                {
                    if (FusionField.userType == 0)
                    {
                        itemsId = R.array.osc003_array_net_disk_list_long_click_other_file_person;
                    }
                    else
                    {
                        itemsId = R.array.osc003_array_net_disk_list_long_click_other_file_corporation_person;
                    }
                }
                else if (id == MENU_LIST_COMMON_DIR)
                {
                    if (FusionField.userType == 1)
                    {
                        itemsId = R.array.osc003_array_net_disk_list_long_click_common_dir_corporation_person;
                    }
                    else
                    {
                        itemsId = R.array.osc003_array_net_disk_list_long_click_common_dir;
                    }
                }
                else
                {
                    itemsId = R.array.osc003_array_net_disk_list_long_click_fix_dir;
                }

                dialog = new AlertDialog.Builder(this)
                    .setItems(Util.getArrayValueById(itemsId),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which)
                            {
                                doFileLongClick(which, id);
                            }
                        }).setInverseBackgroundForced(true)
                    .create();
                break;
            }
        }
        return dialog;
    }

    // 按文件类型筛选
    private void fileFilter(int index)
    {
        // Positions 0 to 3 of the filter dialog become type codes. Code 30111219 keeps every file
        // whose switchIcon type is not 4, 5 or 6; codes 5, 4 and 6 keep files of exactly that
        // type. The indicator icon is changed to match.
        switch (index)
        {
            case 0:
            {
                refreshFilterFile(30111219);
                file_filter_icon.setImageResource(R.drawable.osc003_file_filter_file);
                break;
            }
            case 1:
            {
                refreshFilterFile(5);
                file_filter_icon.setImageResource(R.drawable.osc003_file_filter_music);
                break;
            }
            case 2:
            {
                refreshFilterFile(4);
                file_filter_icon.setImageResource(R.drawable.osc003_file_filter_video);
                break;
            }
            case 3:
            {
                refreshFilterFile(6);
                file_filter_icon.setImageResource(R.drawable.osc003_file_filter_pic);
                break;
            }
        }
    }

    private void refreshFilterFile(int type)
    {
        // The type is stored before the empty check, so a filter chosen before the listing arrives
        // is applied by setData later.
        file_filter_type = type;
        if (fileLists == null || fileLists.isEmpty())
        {
            return;
        }
        // Directories are always dropped. For example, with one file of type 5 and one of type 2,
        // code 5 keeps only the first and code 30111219 keeps only the second.
        fileTypeList.clear();
        for (FileItem item : fileLists)
        {
            if (!item.isDirectory)
            {
                int t = FileTypeIcon.switchIcon(Util.getFileSuffix(item.getName()));
                boolean flag = true;
                if (t == 5 || (t == 4) || (t == 6))
                {
                    flag = false;
                }
                if (type == 30111219 && flag)
                {
                    fileTypeList.add(item);
                }
                else if (t == type)
                {
                    fileTypeList.add(item);
                }

            }
        }
        // With no match, the filter is cancelled and a toast explains why, and the list stays as
        // it was. With a match, fileLists is overwritten, so only a server reload brings back the
        // full list.
        if (fileTypeList.isEmpty())
        {
            file_filter_type = -1;
            showToastByOperatType(-3003002);
        }
        else
        {
            fileLists.clear();
            fileLists.addAll(fileTypeList);
            showButton(true);
            getCurrAdapter().setCurrentPath(cur_path, fileLists);
            getCurrAdapter().notifyDataSetChanged();
        }
    }

    private void showButton(boolean flag)
    {
        // Filter mode shows the upload and edit buttons and the filter panel, and hides the
        // refresh button. Leaving filter mode reverses all four.
        if (flag)
        {
            img_file_upload.setVisibility(View.VISIBLE);
            text_file_edit.setVisibility(View.VISIBLE);
            file_filter_relation.setVisibility(View.VISIBLE);
            refresh_btn.setVisibility(View.GONE);
        }
        else
        {
            img_file_upload.setVisibility(View.GONE);
            text_file_edit.setVisibility(View.GONE);
            file_filter_relation.setVisibility(View.GONE);
            refresh_btn.setVisibility(View.VISIBLE);
        }

    }
    
    protected void doFileLongClick(int which, final int dialogId)
    {
        int fileType = which;
        // Normalises menu positions into action codes: 0 open, 1 and 2 move/copy screen, 3 delete,
        // 4 rename, 5 send file, 6 external link, 7 share folder. For example, position 5 of the
        // directory menu and position 1 of the fix-dir menu both become 7, and positions 5 and 6
        // of the general file menu become 6 and 7.
        if ((dialogId == MENU_LIST_FIX_DIR && which == 1)
            || (dialogId == MENU_LIST_COMMON_DIR && which == 5))
        {
            fileType = 7;
        }
        else if ((dialogId == MENU_LIST_OTHER_FILE && which == 5))
        {
            fileType = 6;
        }
        else if ((dialogId == MENU_LIST_OTHER_FILE && (which == 6)))
        {
            fileType = 7;
        }
        switch (fileType)
        {
            case 0:
            {
                this.openClickItem(fi);
                break;
            }
            case 1:
            {
                this.jumpToPage(3003001);
                break;
            }
            case 2:
            {
                this.jumpToPage(3003002);
                break;
            }
            case 3:
            {
                showDialog(DIALOG_DELETE);
                break;
            }
            case 4:
            {
                showDialog(DIALOG_RENAME);
                break;
            }
            case 5:
            {
                SendFileLinkAndShareWeiboManager.getInstance()
                    .sendFile(fi);
                break;
            }
            case 6:
            {
                // 外链分享
                SendFileLinkAndShareWeiboManager.getInstance().sendFileExternalLink(fi, "", "");
                break;
            }
            case 7:
            {
                Bundle bundle = new Bundle();
                // The folder to share is its canonical name with a trailing slash.
                bundle.putString("share_folder",
                    fi.getCanonicalName() + "/");
                jumpToPage(ShareSelectFriendsActivity.class, bundle, false);
                break;
            }
            default:
                break;
        }
    }

    public static String getWeekOfDate(Calendar ca)
    {
        String[] weekDays = { "Sun", "Mon", "Tue", "Wen", "Thr", "Fri", "Sat" };
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 indexes the array. For
        // example, Monday gives 2 - 1 = 1, which is "Mon". The check keeps the index from going
        // below 0.
        int w = ca.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }
    
    /**
     * 跳转到移动、复制文件页面
     * 
     * @param move_copy_flag 移动或复制标记
     */
    private void jumpToPage(int move_copy_flag)
    {
        // Sends only fi, as a one-element list, to the move/copy screen with the container and
        // start path "/". The flag 3003001 or 3003002 goes in a separate extra, and the result
        // returns through onActivityResult with request code 1.
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        list.add(fi);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("osc003_move_copy_files_bundle_list_key", list);
        Intent intent = new Intent();
        bundle.putString("container", FusionField.container);

        bundle.putString("path", "/");
        intent.putExtra("osc003_move_copy_flag_key", move_copy_flag);
        intent.putExtra("osc003_move_copy_files_intent_list_key", bundle);
        intent.setClass(this, MyNetDiskOperatListActivity.class);
        startActivityForResult(intent, 1);

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// A zero result without data only reloads. Zero with data is the move/copy failure case
    	// further down.
    	if (resultCode == 0 && data == null)
    	{
    		refreshListView();
    		return;
    	}
        switch (resultCode)
        {
            case 1:
            {
                // The edit screen's list is shown at once and then replaced by a fresh server
                // listing.
                ArrayList<FileItem> tempLists = data
                    .getParcelableArrayListExtra("osc003_net_disk_file_list_bundle_key");
                if (tempLists != null)
                {
                    fileLists = tempLists;
                    getCurrAdapter().setCurrentPath(cur_path, fileLists);
                    getCurrAdapter().notifyDataSetChanged();
                }
                refreshListView();
                break;
            }
            case 2:
            {
                refreshListView();
                break;
            }
            // A view id used as a result code reports a cancelled download. The matching item,
            // found with List.indexOf and so by FileItem.equals, has its download flags cleared so
            // the row stops showing progress.
            case R.id.osc003_img_net_disk_down_canceled: // 取消下载监听
            {
                if (data == null)
                {
                    return;
                }
                Bundle bd = data.getBundleExtra("osc003_net_disk_file_list_intent_key");
                if (bd == null)
                {
                    return;
                }
                FileItem item = (FileItem) bd
                    .getParcelable("osc003_net_disk_file_list_bundle_key");
                if (fileLists.indexOf(item) != -1)
                {
                    FileItem item1 = fileLists.get(fileLists.indexOf(item));
                    if (item1 != null)
                    {
                        item1.isDownloading = false;
                        item1.download_progress = 0;
                        item1.download_status = 0;
                    }
                }

                getCurrAdapter().setCurrentPath(cur_path, fileLists);
                getCurrAdapter().notifyDataSetChanged();
                break;
            }
            case R.id.osc000_txt_left: // 停止并释放播放器
            {
                // Stops and releases the player left in OpenNetDiskFileActivity's static field,
                // and clears the field.
                if (OpenNetDiskFileActivity.player != null)
                {
                    OpenNetDiskFileActivity.player.stop();
                    OpenNetDiskFileActivity.player.release();
                    OpenNetDiskFileActivity.player = null;
                }
                break;
            }
            case -1:
            {
                // Move/copy success: the boolean extra picks the move or copy toast, and the list
                // is reloaded to show the result.
                if (data.getBooleanExtra("osc003_move_copy_flag_key", false))
                {
                    showToastByOperatType(30008);
                }
                else
                {
                    showToastByOperatType(30010);
                }
                refreshListView();
                break;
            }
            case 0:
            {
                // Move/copy failure: the generic failure toast appears only when no error type was
                // returned. A failed copy also clears the adapter selection, and the error type is
                // then handed to Util.showRequestErrorMsg.
                int errorType = data.getIntExtra("intent_error_type", 0);
                if (data.getBooleanExtra("osc003_move_copy_flag_key", false))
                {
                	if (errorType == 0)
                	{
                		showToastByOperatType(30009);
                	}
                }
                else
                {
                	if (errorType == 0)
                	{
                		showToastByOperatType(30011);
                	}
                    getCurrAdapter().unSelect_all();
                    getCurrAdapter().notifyDataSetChanged();
                }
                Util.showRequestErrorMsg(errorType);
                break;
            }
        }
    }

    private void cancelShared(FileItem f)
    {
        // Builds a container-relative path: drop the leading character, add a slash for
        // directories, then cut everything before the first remaining slash. For example,
        // directory "/c/test" gives "c/test/" and then "/test/". The request sends an empty
        // AccessControlList for the current account, and the reply goes to hd as 12 or 13.
        String temp = f.getCanonicalName().substring(1);
        if (f.isDirectory)
        {
            temp = temp + "/";
        }

        // item.getCanonicalName()的格式为：container_*/test 格式化后就是：/test
        temp = temp.substring(temp.indexOf("/"), temp.length());

        ShareLogic.getInstance().shareFolderTo(hd, OSClibraryApplication.getInstance().getAccountID(),
            temp, new AccessControlList());
    }

    private void renameFileItems(FileItem f, String name)
    {
        // For a directory, the new path is cur_path plus the name and a slash, and the old path is
        // the canonical name plus a slash with the container kept. A file is renamed by cur_path,
        // new name and canonical name. Replies go to hd as 30012 or 30013.
        if (f.isDirectory)
        {
            FileDirOperatLogic.getInstance().renameDirectory(
                hd,
                cur_path + getFilePath(name, true, false),
                getFilePath(f.getCanonicalName(), true, true), true);
        }
        else
        {
            FileOperatLogic.getInstance().renameFile(hd, cur_path, name, f.getCanonicalName(), true);
        }
    }
    
    private void deleteFileItems()
    {
        if (fi.isDirectory)
        {
            // A directory is deleted by its canonical path with a trailing slash and without the
            // container prefix; a file by its source path and name. Replies go to hd as 30006 or
            // 30007.
            FileDirOperatLogic.getInstance().deleteDirectory(hd,
                getFilePath(fi.getCanonicalName(), true, false), "2", true);
        }
        else
        {
            FileOperatLogic
                .getInstance()
                .deleteFile(hd, StringUtil.getSourcePath(fi.getCanonicalName()),
                    fi.getName(), null, "2", true);
        }
    }

    private void deleteFiles()
    {
        // Deletes only the version in fi.versionId, which the version dialog set, and reports
        // through the same 30006/30007 replies.
        FileOperatLogic
            .getInstance()
            .deleteFile(
                hd,
                StringUtil.getSourcePath(fi.getCanonicalName(),
                    FusionField.container), fi.getName(), fi.versionId, null,
                true);
    }

    private String getFilePath(String path, boolean isDir, boolean isAddContainer)
    {
        if (isDir)
        {
            // Example with container "c": "/c/docs" becomes "/c/docs/". Without isAddContainer,
            // the first container-length-plus-one characters are cut, giving "/docs/". A path not
            // starting with "/c/" is only given the slash.
            path = path + "/";
        }

        // item.getCanonicalName()的格式为：container_*/test 格式化后就是：/test
        if (path.startsWith("/" + FusionField.container + "/") && !isAddContainer)
        {
            path = path.substring(FusionField.container.length() + 1);
        }

        return path;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The tapped item becomes fi, so later dialogs and handler replies act on it.
        fi = (FileItem) getCurrAdapter().getItem(position);
        openClickItem(fi);
    }

    private void openClickItem(FileItem fi)
    {
        if (fi.isDirectory)
        {
            // An entry of fileType -1 computes the new path from its own canonical name. A
            // fileType 1 entry resolves its path against cur_path. Other directory types are not
            // opened.
            if (fi.fileType == -1)
            {
                cur_path = StringUtil.getCurrentPath(fi.getCanonicalName(), null);
                if (!cur_path.equals("/"))
                {
                    getData(cur_path, true);
                }
                else
                {
                    getData(cur_path, false);
                }
            }
            else if (fi.fileType == 1)
            {   
                cur_path = StringUtil.getCurrentPath(cur_path, fi.getCanonicalName());
                getData(cur_path, true);
            }
        }
        else
        {
            // A file already downloading opens the download screen directly. Otherwise its
            // versions are fetched and the 9024 reply decides between the prompt and a direct
            // download.
            if (fi.isDownloading)
            {
                jumpDownLoadFile(fi);
            }
            else
            {
                showDialog(DIALOG_PROGRESS_WIN);
                FileOperatLogic.getInstance().getFileVersionList(hd,
                    StringUtil.getSourcePath(fi.getCanonicalName(),
                        FusionField.container), fi.getName(),
                    FusionField.container, FusionField.accessKeyId,
                    FusionField.secretKey);
            }
        }
    }

    private void downloadFile(FileItem fi)
    {
        // Without a connection only a toast is shown. On Wi-Fi the download starts at once;
        // otherwise the data still to be fetched is estimated first.
        if (!Util.hasConnecting(this))
        {
            Toast.makeText(this, getString(R.string.osc001_net_connection_exception),
                Toast.LENGTH_SHORT).show();
        }
        else
        {
            // 非WiFi网络时检查流量
            if (WifiMobileFlow.isWifi())
            {
                // 直接开始下载
                jumpDownLoadFile(fi);
            }
            else
            {
                HashMap<String, DownloadItem> map = OSClibraryApplication.getInstance().getDownLoadMap();
                long fileSize = 0;

                // 任务列表还有没下载完的内容
                if (!map.isEmpty())
                {
                    // Sums the remaining bytes of every queued task. For example, a 10 MB task
                    // with 4 MB done adds 6 MB, and a clicked 5 MB file at 40 percent adds 5 - 2 =
                    // 3 MB, giving 9 MB. The percentage step uses integer division.
                    Object[] keys = map.keySet().toArray();
                    for (Object key : keys)
                    {
                        DownloadItem item = map.get(key);
                        fileSize = item.fileLength - item.downloadedLength + fileSize;
                    }
                }

                // 增加点击下载文件的大小
                fileSize = fileSize + new Long(fi.getSize());
                // 如果原来就有已下载的情况， 那么进行流量计算的时候，就需要把已经下载完的部分去除
                if (fi.download_progress != 0)
                {
                    fileSize = fileSize - new Long(fi.getSize()) * fi.download_progress / 100;
                }

                long exceedSize = WifiMobileFlow.exceedMoblieFlowSize(fileSize);
                // The warning appears only when WifiMobileFlow.exceedMoblieFlowSize returns a
                // negative value and the file is not downloaded, downloading or already queued.
                // Otherwise the download opens straight away.
                if (exceedSize < 0 && !fi.isDownloaded && !fi.isDownloading
                    && !map.containsKey(fi.getCanonicalName()))
                {
                    Bundle bd = new Bundle();
                    bd.putLong("bundle_limit_flow_key", (exceedSize + fileSize) * -1);
                    showDialog(DIALOG_EXCEED_MOBILE_FLOW, bd);
                }
                else
                {
                    jumpDownLoadFile(fi);
                }
            }
        }
    }

    private void jumpDownLoadFile(FileItem fi)
    {
        // isNotRefreshPage keeps onResume from reloading on return. Any reload then comes from
        // onActivityResult, which runs before onResume.
        isNotRefreshPage = true;
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putParcelable("osc003_open_net_disk_file_key", fi);
        intent.putExtra("osc003_open_net_disk_file_key", bd);
        intent.setClass(this, OpenNetDiskFileActivity.class);
        startActivityForResult(intent, 1);
    }
    
    protected void backToParentDir()
    {
        // Outside the root, the parent path is taken from the source path of the first listed
        // entry's canonical name. With no listing loaded, or at the root, the activity finishes
        // instead.
        if (!cur_path.equals("/"))
        {
            if (fileLists == null)
            {
                this.finish();
            }
            else
            {
                String temp = fileLists.get(0).getCanonicalName();
                cur_path = StringUtil.getSourcePath(temp);
                if (!cur_path.equals("/"))
                {
                    getData(cur_path, true);
                }
                else
                {
                    getData(cur_path, false);
                }
            }
        }
        else
        {
            this.finish();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Items are added in a fixed order because onPrepareOptionsMenu addresses them by
        // position: 0 upload, 1 new folder, 2 file type, 3 edit, 4 share, 5 search.
        menu.add(0, MENU_UPLOAD, 0, R.string.osc003_netdisk_list_upload).setIcon(R.drawable.osc003_menu_upload);
        menu.add(0, MENU_MAKEDIR, 0, R.string.osc003_netdisk_list_add_dir).setIcon(R.drawable.osc003_menu_new_folder);
        menu.add(0, MENU_FILE_TYPE, 0, R.string.osc003_netdisk_list_file_type).setIcon(R.drawable.osc003_menu_file_type);
        menu.add(0, MENU_EDIT, 0, R.string.osc000_edit).setIcon(R.drawable.osc003_menu_edit);
        menu.add(0, MENU_SHARE, 0, R.string.osc003_netdisk_list_share).setIcon(R.drawable.osc000_menu_share);
        menu.add(0, MENU_SEARCH, 0, R.string.osc003_netdisk_list_seach).setIcon(R.drawable.osc003_menu_search);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // A type filter hides the whole menu. Otherwise every item shows except share (position
        // 4), which appears only outside the root and only when FusionField.userType is 1.
        if (file_filter_type != -1)
        {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(3).setVisible(false);
            menu.getItem(4).setVisible(false);
            menu.getItem(5).setVisible(false);
        }
        else
        {
            menu.getItem(0).setVisible(true);
            menu.getItem(1).setVisible(true);
            menu.getItem(2).setVisible(true);
            menu.getItem(3).setVisible(true);
            menu.getItem(5).setVisible(true);
            if ("/".equals(cur_path))
            {
                menu.getItem(4).setVisible(false);
            }
            else if(FusionField.userType == 1)
            {
                menu.getItem(4).setVisible(true);
            }else{
                menu.getItem(4).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        	case MENU_UPLOAD:
        		// Upload is offered only when FileHelper.isSDExist reports the card present;
        		// otherwise a long toast explains why.
        		if (!FileHelper.isSDExist())
        		{
        			Toast.makeText(FusionField.currentActivity, Util.res.getString(R.string.osc000_sdcard_not_exist), Toast.LENGTH_LONG).show();
        		}
        		else
        		{
        			jump2UploadPage();
        		}
        		break;
            case MENU_MAKEDIR:
                showDialog(DIALOG_CREATE);
                break;
            case MENU_FILE_TYPE:
            	showDialog(DIALOG_FILE_FILTER);
                break;
            case MENU_EDIT:
            	jump2EditPage();
                break;
            case MENU_SEARCH:
            	jump2SearchPage();
                break;
            case MENU_SHARE:
            {
                isNotRefreshPage = true;
                Bundle bundle = new Bundle();
                // Shares the directory on screen, identified by the container name followed by
                // cur_path.
                bundle.putString("share_folder",
                    FusionField.container + cur_path);
                jumpToPage(ShareSelectFriendsActivity.class, bundle, false);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
    private void jump2UploadPage()
    {
        // Started without a result, so the return goes through onResume only, where
        // isNotRefreshPage skips the reload.
        isNotRefreshPage = true;
        Intent intent = new Intent();
        intent.putExtra("osc003_local_upload_flag_key", cur_path);
        intent.setClass(this, LocalUploadListActivity.class);
        startActivity(intent);
    }
    
    private void jump2SearchPage()
    {
        // isNotRefreshPage is not set here, so returning from search follows the normal onResume
        // reload rule.
        Intent intent = new Intent();
        intent.putExtra("osc003_net_disk_current_path_key", cur_path);
        Bundle bd = new Bundle();
        bd.putParcelableArrayList("osc003_net_disk_file_list_bundle_key", fileLists);
        intent.putExtra("osc003_net_disk_file_list_intent_key", bd);
        intent.setClass(this, MyNetDiskSearchListActivity.class);
        startActivity(intent);
    }
    
    private void jump2EditPage()
    {
        fileTypeList.clear();
        if (fileLists == null || fileLists.isEmpty())
        {
            return;
        }
        fileTypeList.addAll(fileLists);
        // A first entry of fileType -1 is not editable and is left out. If nothing remains, the
        // empty-list toast is shown instead of the edit screen.
        if (fileTypeList.get(0).fileType == -1)
        {
            fileTypeList.remove(0);
        }
        if (fileTypeList.isEmpty())
        {
            showToastByOperatType(3003002);
        }
        else
        {
            isNotRefreshPage = true;
            Intent intent = new Intent();
            intent.putExtra("osc003_net_disk_current_path_key", cur_path);
            Bundle bd = new Bundle();
            bd.putParcelableArrayList("osc003_net_disk_file_list_bundle_key", fileTypeList);
            intent.putExtra("osc003_net_disk_file_list_intent_key", bd);
            intent.setClass(this, MyNetDiskEditListActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    private void createDir(String dirName, String metaname)
    {
        // The directory path is cur_path plus the name plus a slash. The dialog passes null
        // metadata, and the reply goes to hd as 30003 or 30004.
        FileDirOperatLogic.getInstance().createDirectory(hd, cur_path + dirName + "/", 
            metaname);
    }
    
    private Runnable download_progress = new Runnable()
    {
        // Runs on the ht thread. item and flag live in the runnable and persist between runs.
        DownloadItem item = null;
        boolean flag = true;

        @Override
        public void run()
        {
            if (fileLists != null)
            {
                for (int i = 0; i < fileLists.size(); i++)
                {
                    FileItem f;
                    // fileLists can be replaced or shrunk on the main thread between size() and
                    // get(i), so an index that fails is skipped.
                    try
                    {
                        f = fileLists.get(i);
                    }
                    catch (Exception e)
                    {
                        // 如果是在切换或者编辑页面的时候。
                        continue;
                    }
                    // Only files not yet downloaded are checked; directories and fileType -1
                    // entries are skipped. Progress comes from the database per file unless there
                    // is neither a task nor a local file, in which case it counts as 0.
                    if (f != null && !f.isDirectory && !f.isDownloaded && f.fileType != -1)
                    {
                        // 下载列表数据操作
                        item = OSClibraryApplication.getInstance().getDownLoadMap()
                            .get(f.getCanonicalName());

                        int progress = 0;

                        // UI列表不存在任务，而且本地文件已经不存在的情况下，进度视为0
                        if (item == null
                            && !FileHelper
                                .isFileExist(new File(FusionField.DOWNLOAD_NET_DISK_PATH
                                    + StringUtil.removeContainerFromPath(f.getCanonicalName()))))
                        {
                            progress = 0;
                        }
                        else
                        {
                            progress = DownLoadFileItemDBProvider.getInstance().getDownloadFileProgress(
                                f.getCanonicalName());
                        }

                        // UI列表任务
                        if (progress >= PERCENT_100)
                        {
                            f.isDownloaded = true;
                            f.isDownloading = false;
                        }
                        else
                        {

                            // Mirrors checkNetFileIsDownloaded, with one difference: with no task,
                            // status 2 is reset to 0. This branch also leaves database records
                            // untouched.
                            if (progress == 0
                                && (item == null || item.status != 1))
                            {
                                f.isDownloaded = false;
                                f.isDownloading = false;

                                if (item != null) // 中途被取消掉了
                                {
                                    if (f.download_status != 2)
                                    {
                                        f.download_status = item.status;
                                    }
                                }
                                else if (item == null
                                    && f.download_status == 2)
                                {
                                    f.download_status = 0;
                                }
                            }
                            // 进度为0时,如果是开始下载状态,那么也传
                            else
                            {
                                f.isDownloaded = false;
                                f.isDownloading = true;
                                f.download_progress = progress;
                                if (item != null) // 新下载的任务,下载改变状态,这是刷新状态的就不需要再改变了
                                {
                                    if (f.download_status != 1)
                                    {
                                        f.download_status = item.status;
                                    }
                                } 
                            }
                        }
                    }
                }
                
                // 循环检查异常退出等情况，刷新任务列表间隔设为3秒
                if (OSClibraryApplication.getInstance().getDownLoadMap().isEmpty())
                {
                    if (flag)
                    {
                        handler.postDelayed(download_progress, 1);
                        flag = false;
                    }
                    else
                    {
                        flag = true;
                        handler.removeCallbacks(download_progress);
                    }
                }
                else
                {
                    handler.postDelayed(download_progress, PROGRESS_REFRESH_PERIOD);
                }

                // Every run with a list asks hd to redraw on the main thread.
                hd.sendEmptyMessage(HANDLER_PROGRESS_CODE);
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The "com.osc.thumb" broadcast only triggers a redraw, so rows pick up new thumbnails
            // without a reload.
            if (action.equals("com.osc.thumb"))
            {
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    // 版本Dialog
    class VersionAdapter extends BaseAdapter
    {

        /**
         * Adapter for the version-history dialog. The list is assigned before setAdapter, and a
         * null list shows no rows. Every item id is 0.
         */
        public ArrayList<FileVersion> versionList;

        @Override
        public int getCount()
        {
            return versionList == null ? 0 : versionList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return versionList == null ? null : versionList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final FileVersion item = (FileVersion) getItem(position);

            // Row views are reused through the ViewHolder tag. Only a fresh inflate looks up the
            // child views.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(MyNetDiskListActivity.this).inflate(
                    R.layout.resource_file_version_item, null);
                ViewHolder holder = new ViewHolder();
                holder.versionID = (TextView) convertView
                    .findViewById(R.id.resource_version_item_id);
                holder.size = (TextView) convertView
                    .findViewById(R.id.resource_version_item_size);
                holder.createTime = (TextView) convertView
                    .findViewById(R.id.resource_version_item_createtime);
                holder.download = (ImageView) convertView.findViewById(R.id.resource_version_item_download);
                holder.delete = (ImageView) convertView.findViewById(R.id.resource_version_item_delete);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.versionID.setText(getResources().getString(R.string.osc011_resource_version_id,
                item.getVersionId()));
            holder.createTime.setText(getResources().getString(
                R.string.osc011_resource_version_createtime, item.getCreateTime()));
            // The version size arrives as text and is parsed to a long before formatting.
            holder.size.setText(getResources().getString(R.string.osc011_resource_version_size,
                Util.getSize(Long.parseLong(item.getSize()))));
            holder.download.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Closes the history dialog, selects this version on fi, deletes any local
                    // copy with its map entry and database record, then runs the normal download
                    // path. The whole sequence matches the neutral button of the 9024 prompt.
                    removeDialog(DIALOG_SHOW_VERSION);
                    fi.versionId = item.getVersionId();
                    // 下载显示
                    
                    String path = StringUtil.getSourcePath(fi.getCanonicalName());
                    String download_local_file_path = FusionField.DOWNLOAD_NET_DISK_PATH
                        + path;
                    if (download_local_file_path.indexOf("//") != -1)
                    {
                        download_local_file_path = download_local_file_path.replaceAll(
                            "//", "/");
                    }
                    String localpath = download_local_file_path + fi.getName();
                    File f = new File(localpath);
                    if (FileHelper.isFileExist(f))
                    {
                        f.delete();
                        fi.isDownloaded = false;

                        // UI处理下载列表
                        OSClibraryApplication.getInstance().getDownLoadMap()
                            .remove(StringUtil.getSourcePath(fi.getCanonicalName()));

                        // 主进程
                        DownLoadFileItemDBProvider.getInstance()
                            .cancelDownload(localpath);
                    }
                    downloadFile(fi);
                    
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Selects this version on fi before the confirm dialog, whose OK calls
                    // deleteFiles with that version id.
                    removeDialog(DIALOG_SHOW_VERSION);
                    fi.versionId = item.getVersionId();
                    showDialog(DIALOG_VERSION_DELETE);
                }
            });
            return convertView;
        }

        class ViewHolder
        {
            /**
             * Cached child views of one version row.
             */
            TextView versionID;

            TextView createTime;

            TextView size;

            ImageView download;

            ImageView delete;
        }
    }

}
