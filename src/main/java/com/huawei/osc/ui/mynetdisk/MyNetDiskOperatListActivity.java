/*
 * Lets the user pick a destination folder for files chosen elsewhere, then moves or copies them
 * there. The source items, mode and starting folder come from the launching intent's bundle.
 * Listings are loaded either from the personal net disk or, when activityFlag is "resource", from
 * a resource library container, and item clicks reload the listing for another folder. The OK
 * button sends one request per source item through the logic singletons. Their replies reach the
 * handler hd, which counts successes and failures against totalCount and, once every reply is in,
 * returns the counts and finishes. Source directories are kept in
 * FusionField.SELECTED_FILEITEM_MAP until onDestroy clears it.
 */
package com.huawei.osc.ui.mynetdisk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.TaskQueue;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.adapter.NetDiskAdapter;
import com.huawei.osc.ui.adapter.NetDiskListAdapter;
import com.huawei.osc.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.Set;

public class MyNetDiskOperatListActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Dialog ids handled by onCreateDialog; each dialog is dropped with removeDialog, so it is
     * rebuilt on every showDialog.
     */
    private static final int PROGRESS_WIN = 4;
    private static final int COPY_PROGRESS_WIN = 5;
    private static final int MOVE_PROGRESS_WIN = 6;
    /**
     * Sent as a result code by copyFileItems when a single resource file would be copied onto
     * itself.
     */
    public static final int RESOURCE_MOVE_SUCCESS = 11;
    /**
     * Handler message code; when received, the whole move batch is sent again through
     * moveFileItems.
     */
    public static final int RESOURCE_MOVE_FAIL = 12;
    /**
     * Built in init as a space plus the localized duplicate text; getDuplicateName inserts it, so
     * copies made before init would get "null".
     */
    private static String FU_BEN = null;
    private MarqueeTextView title_name = null; // 正中间的标题

    private TextView firstpage_btn = null; // 正左边的首页按钮

    private ListView netdisk_list = null; // 显示数据的ListView

    private Button cancel_btn = null; // 取消按钮

    private Button ok_btn = null; // 确定按钮

    private ArrayList<FileItem> fileLists = null; // 从服务器端获得的全部数据列表

    private ArrayList<FileItem> sourceFileLists = null; // 需要操作或复制的资源文件

    /**
     * The default "/" is replaced in getSourceData by the bundle's "path" value.
     */
    private String cur_path = "/"; // 当前所在路径

    /**
     * The three counters drive the completion check in hd: a batch ends when successCount +
     * failedCount equals totalCount.
     */
    private int successCount = 0; // 复制移动批量操作执行成功的数量

    private int failedCount = 0; // 复制移动批量操作执行失败的数量

    private int totalCount = 0; // 复制移动批量操作执行的总数量

    /**
     * A new queue is created for each move or copy batch; only personal net disk requests are
     * added to it.
     */
    private TaskQueue taskQueue;

    /**
     * 3003001 selects move and 3003002 selects copy, as the OK button text in init and onClick
     * show.
     */
    private int move_copy_flag = 0; // 从intent中得到的值，是移动还是进行拷贝操作

    private NetDiskAdapter adapter = null;

    /**
     * Holds the code that showToastByOperatType turns into a toast; the start value -3 matches no
     * case there.
     */
    private int operat_type = -3;

    private String source_path = null; // 源文件所在目录，当前目录与其相同时不可确认操作
    /**
     * "resource" switches every load and request to the resource library calls with container;
     * null marks the personal net disk.
     */
    private String activityFlag = null;
    private String container = null;
    /**
     * "0" selects the common resource library key pair; any other value uses the account's key
     * pair.
     */
    private String type = null;
    private String path = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_operat_list);
        // Toasts in showToastByOperatType are shown on FusionField.currentActivity, so it is
        // pointed at this screen first.
        FusionField.currentActivity = this;
        // 注册广播接收器
        registerReceiver(receiver, new IntentFilter("com.osc.thumb"));
        // Must run before the first load, because it sets cur_path, container, type and
        // activityFlag that the load reads.
        getSourceData();
        if(activityFlag!=null && activityFlag.equals("resource"))
            getResourceFileList(hd, cur_path, container,false);
        else
            getData(cur_path, false);
        // setData uses title_name, ok_btn and netdisk_list, which are looked up here.
        init();
    }

    /**
     * Shows the loading dialog and asks for the listing of path in containerId. The common
     * resource library keys are used when type is "0", otherwise the account keys. needBack is
     * passed on unchanged, and the reply arrives on the given handler.
     */
    public void getResourceFileList(Handler hd, String path,
            String containerId, boolean needBack) {
        if (type.equals("0")) {
            showDialog(PROGRESS_WIN);
            FileDirOperatLogic.getInstance().getResourceFileList(hd, path, containerId,
                    FusionField.commonResLibAccessKey, FusionField.commonResLibSecretKey,  needBack, null, null);
        } else {
            showDialog(PROGRESS_WIN);
            FileDirOperatLogic.getInstance().getResourceFileList(hd, path, containerId, FusionField.accessKeyId,
                    FusionField.secretKey,  needBack, null, null);
        }
    }

    /**
     * Reads the move/copy flag and the extras bundle. The bundle and its list must be present and
     * the list must not be empty, since get(0) is called. source_path is taken from the first item
     * only, so all sources are treated as sharing that item's directory.
     */
    private void getSourceData() {
        showDialog(PROGRESS_WIN);
        Intent intent = getIntent();
        move_copy_flag = intent.getIntExtra("osc003_move_copy_flag_key", 0);
        Bundle bundle = intent.getBundleExtra("osc003_move_copy_files_intent_list_key");
        sourceFileLists = bundle.getParcelableArrayList("osc003_move_copy_files_bundle_list_key");
        activityFlag = bundle.getString("flag");
        container = bundle.getString("container");
        cur_path = bundle.getString("path");
        type = bundle.getString("type");
        FileItem file = sourceFileLists.get(0);
        source_path = StringUtil.getSourcePath(file.getCanonicalName(), container);
        setSourceFileItemInMap();
    }

    // 将源文件的FileItem放入点选Map中，在执行复制移动操作返回时应该清空
    private void setSourceFileItemInMap() {
        if (sourceFileLists == null) {
            return;
        }
        for (FileItem item : sourceFileLists) {
            // Only directories are stored, keyed by canonical name; plain files stay visible in
            // the listing.
            if (item.isDirectory) {
                FusionField.SELECTED_FILEITEM_MAP.put(item.getCanonicalName(), item);
            }
        }
    }

    // 从本地存储的数据中将源文件去掉，不显示在列表中
    private void removeSourceFileItemFromList() {
        // Locks on fileLists, which must already hold a listing. For each selected key, the key's
        // parent path is compared with cur_path. The scan stops at the first key outside cur_path;
        // otherwise the first listing entry with that canonical name is removed.
        synchronized (fileLists) {
            Set<String> keys = FusionField.SELECTED_FILEITEM_MAP.keySet();
            for (String key : keys) {
                String curpath = StringUtil.getSourcePath(key);
                if (!cur_path.equals(curpath)) {
                    break;
                }
                for (int i = 0; i < fileLists.size(); i++) {
                    if (key.equals(fileLists.get(i).getCanonicalName())) {
                        fileLists.remove(i);
                        break;
                    }
                }
            }
        }
    }

    // 将数据显示在ListView上
    private void setData() {
        // OK is disabled exactly when the shown folder equals the sources' folder, so items cannot
        // be moved or copied into the directory they came from.
        if (getCurrentDirIsRoot() == false) {
            ok_btn.setEnabled(false);
        } else {
            ok_btn.setEnabled(true);
        }
        // Removing the selected source directories from the listing also means onItemClick can
        // never open one of them as a destination.
        removeSourceFileItemFromList();
        setTitle();
        // The first listing creates the adapter with check boxes off and thumbnails on; later
        // listings reuse it with the new path and data.
        if (adapter == null) {
            adapter = new NetDiskListAdapter(this, fileLists, hd);
            adapter.setIsChecked(false);
            adapter.setNeedThumb(true);
            netdisk_list.setAdapter(adapter);
        } else {
            getCurrAdapter().setCurrentPath(cur_path, fileLists);
            getCurrAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns true when cur_path is null or differs from source_path, and false only when the two
     * are equal.
     */
    private boolean getCurrentDirIsRoot() {
        if (cur_path == null || !cur_path.equals(source_path)) {
            return true;
        }
        return false;
    }

    /**
     * 初始化页面
     * 
     */
    private void init() {
        FU_BEN = " " + Util.res.getString(R.string.osc003_net_disk_copy_file_duplication);
        title_name = (MarqueeTextView)findViewById(R.id.osc000_txt_mid);
        title_name.setVisibility(View.VISIBLE);
        setTitle();
        firstpage_btn = (TextView)findViewById(R.id.osc000_txt_left);
        firstpage_btn.setVisibility(View.VISIBLE);
        if(activityFlag!=null && activityFlag.equals("resource")){
            firstpage_btn.setText(Util.res.getString(R.string.osc000_back));
        }
        else{
            firstpage_btn.setText(Util.res.getString(R.string.osc000_home));
        }
        netdisk_list = (ListView)findViewById(R.id.osc003_list_netdisk_operat_list_content);
        cancel_btn = (Button)findViewById(R.id.osc003_btn_netdisk_list_operat_canceled);
        ok_btn = (Button)findViewById(R.id.osc003_btn_netdisk_list_operat_ok);
        // Any other flag value keeps the layout's default button text.
        if (move_copy_flag == 3003001) {
            ok_btn.setText(Util.res.getString(R.string.osc003_netdisk_list_operat_moved_text));
        } else if (move_copy_flag == 3003002) {
            ok_btn.setText(Util.res.getString(R.string.osc003_netdisk_list_edit_copied_text));
        }
        firstpage_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        // setData enables the button again once a listing arrives and the folder is not the source
        // folder.
        ok_btn.setEnabled(false); // 数据加载完成前不可执行移动或复制的操作
        netdisk_list.setOnItemClickListener(this);
        FileTypeIcon.initFileBitmap();
        FileTypeIcon.initFileThumbBitmap();
    }

    /**
     * At "/" the title is the fixed library or net disk title for the mode. In other folders the
     * marquee shows the current directory name at a language-dependent width.
     */
    private void setTitle() {
        if(activityFlag!=null && activityFlag.equals("resource")){
            if ("/".equals(cur_path)) {
                title_name.setText(Util.res.getString(R.string.osc011_resource_title));
            } else {
                title_name.init(StringUtil.getCurrentDirName(cur_path), 
                        Util.getWidthByLanguage());
            }
        }
        else{
            if ("/".equals(cur_path)) {
                title_name.setText(Util.res.getString(R.string.osc003_netdisk_list_title));
            } else {
                title_name.init(StringUtil.getCurrentDirName(cur_path), 
                        Util.getWidthByLanguage());
            }
        }
    }

    protected NetDiskAdapter getCurrAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View v) {
        // Cancel and the back key both return result code 2, so the caller can tell them apart
        // from a finished operation.
        switch (v.getId()) {
            case R.id.osc003_btn_netdisk_list_operat_canceled:
                setResult(2);
                finish();
                break;
            case R.id.osc003_btn_netdisk_list_operat_ok:
                if (sourceFileLists != null) {
                    // Fixed here before any request is sent, so the counts from hd are compared
                    // with the full batch size.
                    totalCount = sourceFileLists.size();
                    if (move_copy_flag == 3003001) {
                        showDialog(MOVE_PROGRESS_WIN);
                        // On the personal net disk, a single moved item goes through cancelShared
                        // instead of moveFileItems, and the move dialog stays up until a reply
                        // reaches hd.
                        if(activityFlag==null && totalCount == 1){
                            cancelShared(sourceFileLists.get(0));
                        }else{
                            moveFileItems(sourceFileLists);
                        }
                        
                    } else if (move_copy_flag == 3003002) {
                        // The copy dialog is shown inside copyFileItems.
                        copyFileItems(sourceFileLists);
                    }
                }
                break;
            case R.id.osc000_txt_left:
                // In resource mode this only finishes without calling setResult, so the caller
                // sees RESULT_CANCELED. Otherwise MainActivity is started first.
                if(activityFlag!=null && activityFlag.equals("resource")){
                    finish();
                }
                else{
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Drops the leading "/" and, for directories, adds a trailing "/". It then keeps the text from
     * the next "/" on, which removes the first path segment. For example, directory "/box/docs"
     * becomes "box/docs/" and then "/docs/". That path is sent with an empty AccessControlList for
     * the current account.
     */
    private void cancelShared(FileItem f){
        String temp = f.getCanonicalName().substring(1);
        if(f.isDirectory){
            temp = temp + "/";
        }
        temp = temp.substring(temp.indexOf("/"), temp.length());
        ShareLogic.getInstance().shareFolderTo(hd, OSClibraryApplication.getInstance().getAccountID(), 
                temp, new AccessControlList());
    }

    private void resetCounter() {
        successCount = 0;
        totalCount = 0;
        failedCount = 0;
    }

    private void showToastByOperatType(int type) {
        // Resetting first means a pending code produces at most one toast.
        operat_type = -1;
        // Negative move and copy codes mean every item succeeded or every item failed. The
        // positive 30008 and 30010 mean partial success and read totalCount and failedCount, so
        // resetCounter must only run after this call.
        switch (type) {
            case -2:
                Toast.makeText(FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_netdisk_list_refresh_fail),
                        Toast.LENGTH_SHORT).show();
                break;
            case -30008:
                Toast.makeText(FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_netdisk_list_move_success),
                        Toast.LENGTH_SHORT).show();
                break;
            case -30009:
                Toast.makeText(FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_netdisk_list_move_fail),
                        Toast.LENGTH_SHORT).show();
                break;
            case -30010:
                Toast.makeText(FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_netdisk_list_copy_success),
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_netdisk_list_copy_success),
                        Toast.LENGTH_SHORT).show();
                break;
            case -30011:
                Toast.makeText(FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_netdisk_list_copy_fail),
                        Toast.LENGTH_SHORT).show();
                break;
            case 30010:
                Toast.makeText(
                        FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_net_disk_copy_file_part_success,
                                totalCount, failedCount), Toast.LENGTH_SHORT).show();
                break;
            case 30008:
                Toast.makeText(
                        FusionField.currentActivity,
                        Util.res.getString(R.string.osc003_net_disk_move_file_part_success,
                                totalCount, failedCount), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * 移动操作时执行
     */
    private void moveFileItems(ArrayList<FileItem> list) {
        // In resource mode, requests go straight to the logic with the selected key pair and the
        // last argument true; their return values are not queued. On the personal net disk, each
        // request is added to taskQueue. Directory sources become their canonical name plus "/"
        // with the container kept, for example "/c/dir" becomes "/c/dir/".
        taskQueue = new TaskQueue(5, true);
        if(activityFlag!=null && activityFlag.equals("resource")){
            if(type.equals("0")){
                for (FileItem f : list) {
                    if (f.isDirectory) {
                        FileDirOperatLogic.getInstance().moveDirectory(hd, container,
                                FusionField.commonResLibAccessKey, FusionField.commonResLibSecretKey, cur_path,
                                getFilePath(f.getCanonicalName(), true, true), null, true);
                    } else {
                        FileOperatLogic.getInstance().moveFile(hd, container,
                                FusionField.commonResLibAccessKey, FusionField.commonResLibSecretKey, cur_path,
                                f.getName(), f.getCanonicalName(), true);
                    }
                }
            }
            else{
                for (FileItem f : list) {
                    if (f.isDirectory) {
                        FileDirOperatLogic.getInstance().moveDirectory(hd, container,
                                FusionField.accessKeyId, FusionField.secretKey, cur_path,
                                getFilePath(f.getCanonicalName(), true, true), null, true);
                    } else {
                        FileOperatLogic.getInstance().moveFile(hd, container,
                                FusionField.accessKeyId, FusionField.secretKey, cur_path,
                                f.getName(), f.getCanonicalName(), true);
                    }
                }
            }
        }
        else{
            for (FileItem f : list) {
                Request task;
                if (f.isDirectory) {
                    // 移动目录
                    task = FileDirOperatLogic.getInstance().moveDirectory(
                            hd, cur_path , getFilePath(f.getCanonicalName(), true, true), null, false);
                } else {
                    // 移动文件
                    task = FileOperatLogic.getInstance().moveFile(hd, cur_path, f.getName(),
                            f.getCanonicalName(), false);
                }
                taskQueue.addTask(task);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog loadPd = null;
        switch (id) {
            case PROGRESS_WIN:
                loadPd = new ProgressDialog(this);
                loadPd.setMessage(getString(R.string.osc003_netdisk_list_loading_data));
                loadPd.setOnKeyListener(FusionField.onKeyListener);
                break;
            case COPY_PROGRESS_WIN:
                loadPd = new ProgressDialog(this);
                loadPd.setMessage(getString(R.string.osc003_net_disk_copy_file_loading));
                loadPd.setOnKeyListener(FusionField.onKeyListener);
                break;
            case MOVE_PROGRESS_WIN:
                loadPd = new ProgressDialog(this);
                loadPd.setMessage(getString(R.string.osc003_net_disk_move_file_loading));
                loadPd.setOnKeyListener(FusionField.onKeyListener);
                break;
            default:
        }
        return loadPd;
    }

    private void copyFileItems(ArrayList<FileItem> list) {
        showDialog(COPY_PROGRESS_WIN);
        taskQueue = new TaskQueue(5, true);
        String nPath, oPath;
        // nPath is where a file would land and oPath is its current path without the container.
        // Equal values mean copying into its own folder.
        if(activityFlag!=null && activityFlag.equals("resource")){
            // 资源库中单个文件复制到其所在目录时，不做复制直接返回
            if (totalCount == 1 && list.get(0).isDirectory == false) {
                FileItem f1 = list.get(0) ;
                
                nPath = cur_path + f1.getName();
                oPath = getFilePath(f1.getCanonicalName(), container, false, false);
                
                if (nPath.equals(oPath) == true) {
                    Intent intent = new Intent();
                    intent.putExtra("osc003_move_copy_flag_key", false);
                    setResult(RESOURCE_MOVE_SUCCESS, intent);
                    finish() ;
                    return ;
                }
            }
            // Directory copies target cur_path plus the name with "/" appended, from the source's
            // canonical name plus "/". No same-folder check is made for directories.
            if(type.equals("0")){
                for (FileItem f : list) {
                    Request task;
                    if (f.isDirectory) {
                        // 复制目录
                        task = FileDirOperatLogic.getInstance().copyDirectory(
                                hd, container, FusionField.commonResLibAccessKey, FusionField.commonResLibSecretKey,
                                cur_path + getFilePath(f.getName(), container, true, true),
                                f.getCanonicalName() + "/", null, false);
                    } else {
                        // 复制文件
                        nPath = cur_path + f.getName();
                        oPath = getFilePath(f.getCanonicalName(), container,false, false);
                        
                        if (nPath.equals(oPath) == true) {
                            // A skipped file will send no reply, so it is taken out of totalCount;
                            // otherwise successCount + failedCount could never reach it.
                            totalCount--;
                            continue ;
                        }
                        
                        task = FileOperatLogic.getInstance().copyFile(hd, container,
                                FusionField.commonResLibAccessKey, FusionField.commonResLibSecretKey, 
                                cur_path,  f.getName(), f.getCanonicalName(), null, false);
                    }
                    taskQueue.addTask(task);
                }
            }
            else{
                for (FileItem f : list) {
                    Request task;
                    if (f.isDirectory) {
                        // 复制目录
                            task = FileDirOperatLogic.getInstance().copyDirectory(
                                    hd, container, FusionField.accessKeyId, FusionField.secretKey,
                                    cur_path + getFilePath(f.getName(), container, true, true),
                                    f.getCanonicalName() + "/", null, false);
                    } else {
                        // 复制文件
                        nPath = cur_path + f.getName();
                        oPath = getFilePath(f.getCanonicalName(), container,false, false);
                        
                        if (nPath.equals(oPath) == true) {
                            totalCount--;
                            continue ;
                        }
                        
                        task = FileOperatLogic.getInstance().copyFile(hd, container, FusionField.accessKeyId, 
                                FusionField.secretKey, cur_path, f.getName(), f.getCanonicalName(), null, false);
                    }
                    taskQueue.addTask(task);
                }
            }
        }
        else{
            // On the personal net disk, a file copied into its own folder is not skipped but given
            // a duplicate name from getDuplicateName.
            for (FileItem f : list) {
                Request task;
                if (f.isDirectory) {
                    // 复制目录
                    task = FileDirOperatLogic.getInstance().copyDirectory(hd, 
                            cur_path + getFilePath(f.getName(), true, true) , 
                            f.getCanonicalName() + "/", null, false);
                }
                else {
                    // 复制文件，复制到原目录时使用副本名
                    nPath = cur_path + f.getName();
                    oPath = getFilePath(f.getCanonicalName(), false, false);
                    
                    if (nPath.equals(oPath) == true) {
                        task = FileOperatLogic.getInstance().copyFile(hd, cur_path, 
                                getDuplicateName(f.getName()), f.getCanonicalName(), null, false);
                    }
                    else {
                        task = FileOperatLogic.getInstance().copyFile(hd, cur_path, 
                                f.getName(), f.getCanonicalName(), null, false);
                    }
                }
                taskQueue.addTask(task);
            }
        }
    }

    /**
     * Inserts FU_BEN before the last dot, for example "report.pdf" becomes "report" + FU_BEN +
     * ".pdf" and "a.tar.gz" keeps only ".gz" after it. A name without a dot just gets FU_BEN
     * appended.
     */
    private String getDuplicateName(String name) {
        int index = name.lastIndexOf(".");
        if (index != -1) {
            return new StringBuffer().append(name.substring(0, index)).append(FU_BEN).append(name
                    .substring(index)).toString();
        } else {
            return name + FU_BEN;
        }
    }

    /**
     * 目录时在路径之后加/，不需要container时将路径开头的container去掉
     */
    private String getFilePath(String path, boolean isDir, boolean isAddContainer) {
        if (isDir) {
            path = path + "/";
        }
        if (path.startsWith("/" + FusionField.container + "/") && isAddContainer == false) {
            return path.substring(FusionField.container.length() + 1);
        } else {
            return path;
        }
    }
    
    /**
     * Same as the overload above, with the container passed in, as resource library paths need.
     */
    private String getFilePath(String path, String container, boolean isDir, boolean isAddContainer) {
        if (isDir) {
            path = path + "/";
        }
        if (path.startsWith("/" + container + "/") && isAddContainer == false) {
            return path.substring(container.length() + 1);
        } else {
            return path;
        }
    }
    
    /**
     * 获取当前路径的全部数据
     */
    private void getData(String path, boolean needBack) {
        showDialog(PROGRESS_WIN);
        LogX.trace(TAG, "Net Disk get the files list path is " + path, Log.VERBOSE);
        FileDirOperatLogic.getInstance().getSingleDirDetail(hd, cur_path, needBack, null, null);
    }

    /**
     * 处理逻辑发送的消息
     */
    private Handler hd = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /** 以下是网盘ListView用到的消息 **/
                case 30000:
                    // 获取文件目录树信息成功
                    if (msg.obj != null) {
                        // After the list is shown, any pending operation toast appears and the
                        // counters are cleared for the next batch.
                        fileLists = (ArrayList<FileItem>)msg.obj;
                        setData(); // 更新数据
                        removeDialog(PROGRESS_WIN);
                        showToastByOperatType(operat_type);
                        resetCounter();
                    }
                    break;
                case 30001:
                    // 获取文件目录树信息失败
                    removeDialog(PROGRESS_WIN);
                    Object errorCode = msg.obj;
                    // msg.obj is expected non-null here because toString is called on it. A sign
                    // error shows both the pending toast and a sign-error toast; any other error
                    // shows the refresh failure toast.
                    if ("ErrorSign".equals(errorCode.toString())) {
                        showToastByOperatType(operat_type);
                        Toast.makeText(MyNetDiskOperatListActivity.this,
                                Util.res.getString(R.string.osc003_net_disk_get_list_file_sign_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        showToastByOperatType(-2);
                    }
                    resetCounter();
                    break;
                case 30008:
                    // Move reply. The result intent carries true for move and an int array
                    // {success, failed}. RESULT_OK is set only when nothing failed; otherwise code
                    // 0 is returned, which equals RESULT_CANCELED.
                    successCount++;
                    if (successCount + failedCount == totalCount) {
                        removeDialog(MOVE_PROGRESS_WIN);
                        Intent intent = new Intent();
                        // true表示移动操作
                        intent.putExtra("osc003_move_copy_flag_key", true);
                        // 传回成功和失败的数量
                        intent.putExtra("osc003_move_copy_files_intent_list_key",
                                new int[]{
                                        successCount, failedCount
                                });
                        if (failedCount != 0) {
                            operat_type = 30008;
                            setResult(0, intent);
                        } else {
                            operat_type = -30008;
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                    break;
                case 30009:
                    // Move failure also adds the error type of this last failure. Example:
                    // totalCount 3, two successes then this failure gives {2, 1}, operat_type
                    // 30008 and result 0. With no successes, operat_type is -30009.
                    failedCount++;
                    if (successCount + failedCount == totalCount) {
                        removeDialog(MOVE_PROGRESS_WIN);
                        Intent intent = new Intent();
                        // true表示移动操作
                        intent.putExtra("osc003_move_copy_flag_key", true);
                        // 传回成功和失败的数量
                        intent.putExtra("osc003_move_copy_files_intent_list_key",
                                new int[]{
                                        successCount, failedCount
                                });
                        intent.putExtra("intent_error_type",
                                Util.getErrorType(msg.obj));
                        if (successCount != 0) {
                            operat_type = 30008;
                            setResult(0, intent);
                        } else {
                            operat_type = -30009;
                            setResult(0, intent);
                        }
                        finish();
                    }
                    break;
                case 6:
                    // Request error: the loading dialog is closed and the error is shown when obj
                    // is present.
                    removeDialog(PROGRESS_WIN);
                    Object obj = msg.obj ;
                    if (obj != null) {
                        Util.showRequestErrorMsg(obj);
                    }
                    break;
                case RESOURCE_MOVE_FAIL:
                    moveFileItems(sourceFileLists) ;
                    break;
                case 13:
                    // Code 13 is turned into a move failure by posting 30009 to this handler, so
                    // it carries no obj for getErrorType.
                    sendEmptyMessage(30009);
                    break;
                case 30010:
                    // Copy success. The intent carries false for copy, and RESULT_OK is set only
                    // when failedCount is 0.
                    successCount++;
                    if (successCount + failedCount == totalCount) {
                        removeDialog(COPY_PROGRESS_WIN);
                        Intent intent = new Intent();
                        intent.putExtra("osc003_move_copy_flag_key", false);
                        intent.putExtra("osc003_move_copy_files_intent_list_key",
                                new int[]{
                                        successCount, failedCount
                                });
                        if (failedCount != 0) {
                            operat_type = 30010;
                            setResult(0, intent);
                        } else {
                            operat_type = -30010;
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    }
                    break;
                case 30011:
                    // Copy failure. Like the move case, it adds the last error type, and
                    // operat_type is 30010 when some items succeeded, else -30011.
                    failedCount++;
                    if (successCount + failedCount == totalCount) {
                        Intent intent = new Intent();
                        intent.putExtra("osc003_move_copy_flag_key", false);
                        intent.putExtra("osc003_move_copy_files_intent_list_key",
                                new int[]{
                                        successCount, failedCount
                                });
                        intent.putExtra("intent_error_type",
                                Util.getErrorType(msg.obj));
                        removeDialog(COPY_PROGRESS_WIN);
                        if (successCount != 0) {
                            operat_type = 30010;
                            setResult(0, intent);
                        } else {
                            operat_type = -30011;
                            setResult(0, intent);
                        }
                        finish();
                    }
                    break;
                case 5:
                    // A listing shown without the toast and counter reset done in case 30000.
                    removeDialog(PROGRESS_WIN);
                    fileLists = (ArrayList<FileItem>) msg.obj;
                    setData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A "com.osc.thumb" broadcast redraws the list so newly available thumbnails appear. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.osc.thumb")) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * 处理手机返回事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key down returns code 2, as Cancel does, and consumes the event; every other key
        // is passed on.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    setResult(2);
                    finish();
                    return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Clears the directories stored by setSourceFileItemInMap. The map is static, so leaving
        // entries would hide those folders on later screens that read it.
        FusionField.SELECTED_FILEITEM_MAP.clear();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItem fm = (FileItem)getCurrAdapter().getItem(position);
        if (fm.isDirectory) {
            if (fm.fileType == -1) {
                cur_path = StringUtil.getCurrentPath(fm.getCanonicalName(), null);
                if (!cur_path.equals("/")) {
                    if(activityFlag!=null && activityFlag.equals("resource"))
                        getResourceFileList(hd, cur_path, container, true);
                    else
                        getData(cur_path, true);
                } else {
                    if(activityFlag!=null && activityFlag.equals("resource"))
                        getResourceFileList(hd, cur_path, container, false);
                    else
                        getData(cur_path, false);
                }
            } else if (fm.fileType == 1) {
                cur_path = StringUtil.getCurrentPath(cur_path, fm.getCanonicalName(), container);
                if(activityFlag!=null && activityFlag.equals("resource"))
                    getResourceFileList(hd, cur_path, container ,true);
                else
                    getData(cur_path, true);
            }
        }
    }

}
