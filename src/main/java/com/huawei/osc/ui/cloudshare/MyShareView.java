/*
 * Shows the folders and files this account has shared as a list, loaded once on construction and
 * reloaded after a share is cancelled. Every network request passes the same Handler, which
 * switches on msg.what to refill the list, dismiss the current progress dialog and drive the
 * download flow. A tapped file goes through a version lookup, then an optional version dialog,
 * then a property lookup for its size, then download(), which checks Wi-Fi or mobile-data volume,
 * and finally downloadFile, which opens OpenNetDiskFileActivity. The field item holds the file
 * last tapped, and every later callback acts on it. pDialog is replaced each time any progress
 * dialog opens, so handler cases always close the newest one.
 */
package com.huawei.osc.ui.cloudshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.ContainerOperatLogic;
import com.huawei.osc.library.logic.FileDirPubOperatLogic;
import com.huawei.osc.library.logic.FileOperatLogic;
import com.huawei.osc.library.logic.ShareLogic;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.AccessControlList;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.oscobject.FileVersion;
import com.huawei.osc.library.oscobject.Files;
import com.huawei.osc.library.ui.mynetdisk.DownLoadFileItemDBProvider;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.StringUtil;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.WifiMobileFlow;
import com.huawei.osc.ui.mynetdisk.OpenNetDiskFileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Acts as its own click and long-click listener. Constructing it issues the first share-list
 * request, so the handler must be ready before the constructor ends; field initialisers run first,
 * which ensures this.
 */
public class MyShareView extends ListView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = "---MyShareView---";

    public static final int GET_SHARE_DIR = 0;

    private Context context;

    /**
     * Progress value stored on an item once its local copy is complete. download() and
     * checkedNetFileIsDownload treat 100 or more as finished.
     */
    private static final int PERCENT_100 = 100;

    private static final int MAXRESULTS = 100;
    /**
     * Flag of cancel share
     */
    private boolean isCancelShareFlag = false;

    /**
     * Container for share
     */
    private ArrayList<FileItem> shareFolderList = new ArrayList<FileItem>();

    /**
     * Built over shareFolderList. The handler refills that same list instance and then notifies
     * the adapter, so the adapter never holds a stale copy.
     */
    private CloudShareFileListAdapter adapter;
    
    /**
     * Paging marker handed to getShareFolderList. Nothing in this class changes it, so every
     * reload passes 0.
     */
    private int marker = 0;
    
    private ListView versionList;
    
    /**
     * Static, so the version-history dialog is one slot shared by every instance. Both row buttons
     * in VersionAdapter dismiss whatever it holds before acting.
     */
    private static AlertDialog versionDialog;
    
    /**
     * Count of versions in the latest result, inserted into the prompt text of the version dialog.
     */
    private int versionCount;

    /**
     * Versions of item from the last lookup, sorted by FileVersion's natural order. The neutral
     * button downloads element 0, and the history dialog lists them all.
     */
    private ArrayList<FileVersion> fileVersionList;
    
    /**
     * Progress dialog shown while a request runs
     */
    private ProgressDialog pDialog;

    /**
     * File last tapped. It is set in onItemClick and read by the handler, download(), the version
     * rows and deleteFileItems, so a new tap changes the target of any callback still pending.
     */
    private FileItem item;

    /**
     * Id passed to Activity.removeDialog when the mobile-data warning closes. showDialog(int,
     * Bundle) builds and shows that dialog itself rather than going through the activity.
     */
    private static final int DIALOG_EXCEED_MOBILE_FLOW = 50000;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view, the UI
     * thread for a view. Logic results therefore run here, where widgets can be touched.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Cases 1 and 2 answer the share-list load, and 12 and 13 answer the cancel-share
            // request. 9024 carries a version list, 9021 a size lookup, and 30006 and 30007
            // refresh the list after a delete or report a failed one. Any other code only closes
            // the progress dialog.
            switch (msg.what) {
            case 1:
                Files files = (Files) msg.obj;
                shareFolderList.clear();
                // Refills the list the adapter was built over. Then download flags are set before
                // notifying, so rows draw with them in this same pass.
                shareFolderList.addAll(files.getList());
                adapter.setFileList(shareFolderList);
                checkedNetFileIsDownload(shareFolderList);
                adapter.notifyDataSetChanged();
                // Only a reload started by case 12 closes the cancel progress and confirms. A
                // plain load, such as the one from the constructor, shows no toast.
                if (isCancelShareFlag) {
                    isCancelShareFlag = false;
                    pDialog.dismiss();
                    Toast.makeText(context, R.string.osc004_cancel_share_success,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case 2:
                // A reload that fails after a cancel still confirms the cancel, because case 12
                // only runs once the cancel itself succeeded.
                if (isCancelShareFlag) {
                    isCancelShareFlag = false;
                    pDialog.dismiss();
                    Toast.makeText(context, R.string.osc004_cancel_share_success,
                            Toast.LENGTH_SHORT).show();
                }
                Object errorCode = msg.obj;
                // A null code shows the generic message. Otherwise Util.showRequestErrorMsg
                // decides, and the toast appears only when it returns true.
                if (errorCode == null || Util.showRequestErrorMsg(errorCode)) {
                    Toast.makeText(context, R.string.osc004_get_myshare_dir_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case 12:
                // The cancel succeeded: set the flag and reload. The progress dialog stays open
                // until case 1 or 2 ends it.
                isCancelShareFlag = true;
                getShareFolderList(marker, MAXRESULTS);
                break;
            case 13:
                isCancelShareFlag = false;
                // The cancel failed, so clear the flag to stop a later reload from confirming a
                // cancel that did not happen.
                pDialog.dismiss();
                errorCode = msg.obj;
                if (errorCode == null || Util.showRequestErrorMsg(errorCode)) {
                    Toast.makeText(context, R.string.osc004_cancel_share_fail,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 9024:
                pDialog.dismiss();
                // obj is read as a list of FileVersion. A null or empty list skips the dialog and
                // goes straight to downloading the current file with no version id.
                fileVersionList = (ArrayList) msg.obj;
                if ((fileVersionList != null)&&(fileVersionList.size()>0)) {
                    versionCount = fileVersionList.size();
                    Collections.sort(fileVersionList);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(
                            R.string.osc003_net_disk_history_version,versionCount));
                    
                    // The open choice appears only when a local copy already exists. It opens that
                    // copy without fetching anything.
                    if (item.isDownloaded) {
                        builder.setPositiveButton(
                                R.string.osc006_history_open_file,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        pDialog.dismiss();
                                        downloadFile(item);
                                    }
                                });
                    }
                    builder.setNeutralButton(
                            R.string.osc003_net_disk_dialog_download_new_version,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {

                                    dialog.dismiss();
                                    // Selects element 0 of the sorted list. Then it removes any
                                    // local copy, its in-memory download entry and its database
                                    // record, so the new version downloads from scratch.
                                    item.versionId = fileVersionList.get(0)
                                            .getVersionId();
                                    String path = StringUtil
                                            .getSourcePath(item
                                                    .getCanonicalName());
                                    String download_local_file_path = FusionField.DOWNLOAD_NET_DISK_PATH
                                            + path;
                                    // Collapses doubled slashes from joining the base path and the
                                    // source path; for example, "base/" plus "/dir/" gives
                                    // "base//dir/", which becomes "base/dir/".
                                    if (download_local_file_path.indexOf("//") != -1) {
                                        download_local_file_path = download_local_file_path
                                                .replaceAll("//", "/");
                                    }
                                    String localpath = download_local_file_path
                                            + item.getName();

                                    File f = new File(localpath);
                                    if (FileHelper.isFileExist(f)) {
                                        f.delete();
                                        item.isDownloaded = false;
                                        OSClibraryApplication
                                                .getInstance()
                                                .getDownLoadMap()
                                                .remove(StringUtil
                                                        .getSourcePath(item
                                                                .getCanonicalName()));
                                        DownLoadFileItemDBProvider.getInstance()
                                                .cancelDownload(localpath);
                                    }
                                    downloadMyFile(item);

                                }
                            });
                    builder.setNegativeButton(
                            R.string.osc003_net_disk_dialog_scan_history_version,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Opens a history dialog that cannot be cancelled and lists
                                    // every version. It closes only through its Close button or a
                                    // row's download or delete action.
                                    AlertDialog.Builder versionCreate = new AlertDialog.Builder(
                                            context);
                                    LayoutInflater inflater = LayoutInflater
                                            .from(context);
                                    View versionView = inflater
                                            .inflate(
                                                    R.layout.resource_file_version_list,
                                                    null);
                                    versionCreate
                                            .setTitle(R.string.osc011_resource_history);
                                    versionCreate.setView(versionView);
                                    versionList = (ListView) versionView
                                            .findViewById(R.id.resource_file_version_listview);
                                    VersionAdapter versionAdapter = new VersionAdapter();
                                    versionAdapter.versionList = fileVersionList;
                                    versionList.setAdapter(versionAdapter);
                                    versionCreate
                                            .setNeutralButton(
                                                    R.string.osc010_set_authweibo_close,
                                                    new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                    versionCreate.setCancelable(false);
                                    versionDialog = versionCreate.create();
                                    versionDialog
                                            .setCanceledOnTouchOutside(false);
                                    versionDialog.show();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    // No versions came back, so clear any version id left from an earlier tap and
                    // fetch the current file.
                    item.versionId = null;
                    downloadMyFile(item);
                }
                break;
            case 9021:
                pDialog.dismiss();
                // With arg1 1, obj is the size string passed on to download(). With arg1 2 and a
                // non-null obj, only text starting with "NoSuchFile" shows a toast. Every other
                // case shows the generic download failure.
                if (msg.arg1 == 1) {
                    String fileSize = (String) msg.obj;
                    download(fileSize);
                } else if (msg.arg1 == 2 && msg.obj != null) {
                    String obj = (String) msg.obj;
                    if (obj.startsWith("NoSuchFile")) {
                        Toast.makeText(context,
                                R.string.pcdir_upload_file_length_error_2,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context,
                            R.string.osc003_net_disk_download_file_fail,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 9025:
                pDialog.dismiss();
                break;
            case 30006:
                pDialog.dismiss();
                // Closes the delete progress and redraws rows.
                adapter.notifyDataSetChanged();
                break;
            case 30007:
                pDialog.dismiss();
                Object obj = msg.obj;
                // Same rule as the other error cases: null, or true from showRequestErrorMsg,
                // shows the toast. This toast is built on FusionField.currentActivity, not on this
                // view's context.
                if (obj == null || Util.showRequestErrorMsg(obj)) {
                    Toast.makeText(
                            FusionField.currentActivity,
                            Util.res.getString(R.string.osc003_netdisk_list_delete_fail),
                            Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                pDialog.dismiss();
                break;
            }
        };
    };

    /**
     * Feeds the version-history list. The handler assigns versionList directly before attaching
     * the adapter.
     */
    class VersionAdapter extends BaseAdapter {
        public ArrayList<FileVersion> versionList;

        @Override
        public int getCount() {
            // A null list gives an empty list view instead of an exception.
            return (null == this.versionList) ? 0 : versionList.size();
        }

        @Override
        public Object getItem(int position) {
            return (null == this.versionList) ? null : versionList
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; nothing in this class reads item ids.
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;		
            final FileVersion versionItem = (FileVersion) this.getItem(position);
            // Inflates and caches child views only for a fresh row; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.resource_file_version_item,null);
                holder = new ViewHolder();
                holder.versionID = (TextView) convertView
                        .findViewById(R.id.resource_version_item_id);
                holder.size = (TextView) convertView.findViewById(R.id.resource_version_item_size);
                holder.createTime = (TextView) convertView.findViewById(R.id.resource_version_item_createtime);
                holder.download = (ImageView) convertView.findViewById(R.id.resource_version_item_download);
                holder.delete = (ImageView) convertView.findViewById(R.id.resource_version_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.versionID.setText(getResources().getString(R.string.osc011_resource_version_id, versionItem.getVersionId()));
            holder.createTime.setText(getResources().getString(R.string.osc011_resource_version_createtime, versionItem.getCreateTime()));
            // The size string is parsed with Long.parseLong, so a non-numeric size throws
            // NumberFormatException while binding the row.
            holder.size.setText(getResources().getString(R.string.osc011_resource_version_size,
                    Util.getSize(Long.parseLong(versionItem.getSize()))));
            // Listeners are reattached on every bind, so a recycled row acts on the version it
            // currently shows and not on the one it was first built for.
            holder.download.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					versionDialog.dismiss();
					// Targets this row's version, clears any local copy the same way the neutral
					// button does, then downloads.
					item.versionId = versionItem.getVersionId();
					String path = StringUtil.getSourcePath(item.getCanonicalName());
					String download_local_file_path = FusionField.DOWNLOAD_NET_DISK_PATH + path;
                    if (download_local_file_path.indexOf("//") != -1) {
                        download_local_file_path = download_local_file_path.replaceAll("//", "/");
                    }
                    String localpath = download_local_file_path + item.getName();
                    File f = new File(localpath);
                    if (FileHelper.isFileExist(f)) {
                        f.delete();
                        item.isDownloaded = false;
                        OSClibraryApplication.getInstance().getDownLoadMap().remove(StringUtil.getSourcePath(item.getCanonicalName()));
                        DownLoadFileItemDBProvider.getInstance().cancelDownload(localpath);
                    }
                    downloadMyFile(item);
				}
			});
            holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					versionDialog.dismiss();
					// Sets item.versionId before the confirmation opens, because deleteFileItems
					// reads it to pick the version to remove.
					item.versionId = versionItem.getVersionId();
    				AlertDialog dialog = new AlertDialog.Builder(context)
							.setTitle(R.string.osc007_upload_delete_dialog_title)
							.setMessage(R.string.osc003_netdisk_list_delete_alert_msg)
							.setPositiveButton(R.string.osc000_dialog_ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											// Opens the delete progress before sending the
											// request, so a reply can always dismiss it.
											showDeleteProgress();
											deleteFileItems();
											dialog.dismiss();
										}
									})
							.setNegativeButton(R.string.osc000_dialog_cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}
			});
            return convertView;
        }
        class ViewHolder {
        	TextView versionID;
        	TextView size;
        	TextView createTime;
        	ImageView download;
        	ImageView delete;
        }

    }
    public MyShareView(Context context) {
        // Sets a one-pixel divider and a transparent cache hint and attaches the adapter and both
        // listeners. Then it requests the share list, whose answer arrives as handler case 1 or 2.
        super(context);
        this.context = context;

        setDivider(context.getResources().getDrawable(R.drawable.osc000_list_line));
        setDividerHeight(1);
        setCacheColorHint(0);
        setFocusableInTouchMode(true);
        setFooterDividersEnabled(true);
        setHeaderDividersEnabled(false);
        adapter = new CloudShareFileListAdapter(shareFolderList, context);
        setAdapter(adapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
        getShareFolderList(marker, MAXRESULTS);
    }

    private void getShareFolderList(int marker, int maxresults) {
        // Requests every directory set as shared, with handler as the callback for both success
        // and failure.
        ContainerOperatLogic.getInstance().getAllSetShareDir(handler, null,
                null);
    }

    @Override
    public CloudShareFileListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Files start a version lookup behind a progress dialog, answered by case 9024. Folders
        // open the detail screen with the item passed as a serializable extra.
        item = (FileItem) adapter.getItem(position);
        if(!item.isDirectory){
        	showProgress();
            FileOperatLogic.getInstance().getFileVersionList(handler,
                    StringUtil.getSourcePath(item.getCanonicalName()), item.getName(),
                    FusionField.container, FusionField.accessKeyId,
                    FusionField.secretKey);
        }else{
            Intent it = new Intent(context, MyShareFolderDetailActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable("fileitem",
                    (FileItem) adapter.getItem(position));
            it.putExtras(extras);
            context.startActivity(it);
        }
    }

    private void downloadMyFile(FileItem item) {
        // A downloaded item skips the network: the length of its local file becomes the size.
        // Otherwise a property lookup runs, and case 9021 later calls download() with the size it
        // returns.
        if (item.isDownloaded) {
            // Strips the first path segment; for example, "/box/dir/a.txt" becomes "/dir/a.txt".
            // The canonical name needs a second slash, or indexOf returns -1 and substring throws.
            String temp = item.getCanonicalName().substring(1);
            String path = temp.substring(temp.indexOf("/"));
            item.localPath = FusionField.DOWNLOAD_NET_DISK_PATH + File.separator
                    + path;
            item.localPath = item.localPath.replaceAll("//", "/");
            download(Long.toString(new File(item.localPath).length()));
        } else {
            showProgress();
            FileDirPubOperatLogic.getInstance().getFileDirProperty(handler,
                    StringUtil.getSourcePath(item.getCanonicalName()),
                    item.getName(), null);
        }
    }

    /**
     * Stores the size, rebuilds the local path the same way as downloadMyFile, and marks the item
     * complete when the file exists and the database progress is at least 100. On Wi-Fi it opens
     * at once. Otherwise it weighs the remaining bytes against the mobile-data allowance.
     */
    private void download(String size) {
        item.setSize(size);
        String temp = item.getCanonicalName().substring(1);
        String path = temp.substring(temp.indexOf("/"));
        String localPath = FusionField.DOWNLOAD_NET_DISK_PATH + File.separator
                + path;
        item.localPath = localPath.replaceAll("//", "/");
        File file = new File(item.localPath);
        int progress = DownLoadFileItemDBProvider.getInstance()
                .getDownloadFileProgress(item.getCanonicalName());
        // Both conditions are needed: a file on disk with a lower recorded progress is a partial
        // download.
        if (file.exists() && progress >= 100) {
            item.isDownloaded = true;
            item.download_progress = PERCENT_100;
        }
        if (WifiMobileFlow.isWifi()) {
            downloadFile(item);
        } else {
            HashMap<String, DownloadItem> map = OSClibraryApplication
                    .getInstance().getDownLoadMap();
            long fileSize = 0;
            if (!map.isEmpty()) {
                Object[] keys = map.keySet().toArray();
                // Copies the keys first, then adds what each queued download still has to fetch,
                // its length minus the bytes already fetched.
                for (Object key : keys) {
                    DownloadItem fi = map.get(key);
                    fileSize += (fi.fileLength - fi.downloadedLength);
                }
            }
            // Adds this file's remaining bytes; for example, size 1000 at progress 40 adds 1000,
            // then subtracts 1000*40/100 = 400, leaving 600. A non-numeric size string throws
            // NumberFormatException here.
            fileSize += new Long(item.getSize());
            if (item.download_progress != 0) {
                fileSize -= new Long(item.getSize()) * item.download_progress
                        / 100;
            }
            long exceedSize = WifiMobileFlow.exceedMoblieFlowSize(fileSize);
            // A negative result counts as over the allowance. The warning appears only for an item
            // that is not downloaded, not downloading and not already queued; otherwise it opens
            // directly.
            if (exceedSize < 0 && !item.isDownloaded && !item.isDownloading
                    && !map.containsKey(item.getCanonicalName())) {
                Bundle bd = new Bundle();
                // Stores -(exceedSize + fileSize); with exceedSize -200 and fileSize 600 that is
                // -400.
                bd.putLong(
                        "bundle_limit_flow_key",
                        (exceedSize + fileSize) * -1);
                bd.putParcelable(
                        "cloud_share_search_result_key", item);
                showDialog(DIALOG_EXCEED_MOBILE_FLOW, bd);
            } else {
                downloadFile(item);
            }
        }
    }
    
    private void showDialog(int id, Bundle bd) {
        // Reads the item back from the bundle and shows its full size, not its remaining bytes, in
        // the warning.
        final FileItem item = bd
                .getParcelable("cloud_share_search_result_key");
        long fileSize = new Long(item.getSize());
        String message = context.getString(
                R.string.osc003_net_disk_exceed_mobile_flow_msg,
                Util.getSize(fileSize));
        // Built on FusionField.currentActivity. The buttons cast context to Activity for
        // removeDialog, so this view must live in an Activity or they throw ClassCastException.
        AlertDialog dialog = (AlertDialog) new AlertDialog.Builder(
                FusionField.currentActivity)
                .setTitle(
                        R.string.osc003_net_disk_exceed_mobile_flow_msg_title)
                .setMessage(message)
                .setPositiveButton(R.string.osc000_dialog_ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // OK opens the file even though the mobile allowance would be
                                // exceeded.
                                downloadFile(item);
                                ((Activity) context)
                                        .removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                            }
                        })
                .setNegativeButton(
                        R.string.osc000_dialog_cancel,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                ((Activity) context)
                                        .removeDialog(DIALOG_EXCEED_MOBILE_FLOW);
                            }
                        }).create();
        dialog.show();
    }


    private void downloadFile(FileItem item) {
        // The item sits in a Bundle stored under the same key as the extra, so the receiving
        // activity must unwrap the bundle before reading the item.
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putParcelable("osc003_open_net_disk_file_key", item);
        intent.putExtra("osc003_open_net_disk_file_key", bd);
        intent.setClass(context, OpenNetDiskFileActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        showDialog((FileItem) adapter.getItem(position));
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }

    private void showDialog(final FileItem item) {
        AlertDialog dialog = new AlertDialog.Builder(context).setItems(
                R.array.osc004_myshareview_long_click,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choices follow the order of the menu array: 0 opens friend selection
                        // with the canonical name under "share_folder", and 1 asks to confirm
                        // cancelling the share.
                        switch (which) {
                        case 0:
                            Bundle bundle = new Bundle();
                            bundle.putString("share_folder",
                                    item.getCanonicalName());
                            Intent it = new Intent(context,
                                    ShareSelectFriendsActivity.class);
                            it.putExtras(bundle);
                            context.startActivity(it);
                            break;
                        case 1:
                            showConfirmDialog(item);
                            break;
                        }
                    }
                }).create();
        dialog.show();
    }

    protected void showConfirmDialog(final FileItem item) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.osc004_confirm_cancel_share)
                .setPositiveButton(R.string.osc000_dialog_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Drops the container segment, so "/box/dir" becomes "/dir". Then
                                // it shares that path with an empty AccessControlList, which the
                                // handler answers with 12 on success or 13 on failure.
                                String temp = item.getCanonicalName().substring(1);
                                temp = temp.substring(temp.indexOf("/"), temp.length());
                                ShareLogic.getInstance().shareFolderTo(handler,
                                        OSClibraryApplication.getInstance()
                                                .getAccountID(), temp,
                                        new AccessControlList());
                                // The progress dialog opens after the request is sent. Because
                                // replies go through the looper, they arrive after this click
                                // handler returns and the dialog exists.
                                showProgressDialog();
                            }
                        })
                .setNegativeButton(R.string.osc000_dialog_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            }
                        }).create();
        dialog.show();
    }

    private void showProgress() {
        // Each of the three progress helpers creates a new dialog and overwrites pDialog. Only the
        // newest is reachable, so overlapping requests leave an earlier dialog that handler cases
        // cannot close.
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.osc004_loading_data));
        pDialog.setOnKeyListener(FusionField.onKeyListener);
        pDialog.show();
    }

    protected void showProgressDialog() {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context
                .getString(R.string.osc004_progress_cancel_share));
        pDialog.setOnKeyListener(FusionField.onKeyListener);
        pDialog.show();
    }

    private void showDeleteProgress() {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context
                .getString(R.string.osc003_net_disk_delete_file_loading));
        pDialog.setOnKeyListener(FusionField.onKeyListener);
        pDialog.show();
    }

    /**
     * Check file has been downloaded
     * @param list
     */
    public void checkedNetFileIsDownload(ArrayList<FileItem> list) {
        // Sets download flags on non-directory items in place, using the in-memory download map,
        // the database progress map and the file on disk. Its local path is base plus the path
        // without the container, with no slash collapsing.
        if (null != list && !list.isEmpty()) {
            int progress = 0;
            HashMap<String, Integer> progressMap = DownLoadFileItemDBProvider
                    .getInstance().getDownloadedFiles();
            for (FileItem f : list) {
                if (!f.isDirectory) {
                    DownloadItem item = OSClibraryApplication.getInstance().getDownLoadMap()
                            .get(f.getCanonicalName());
                    // There is no active download and no local file: the stale database record is
                    // removed and the item counts as not downloaded.
                    if(null==item && !FileHelper.isFileExist(new File(FusionField.DOWNLOAD_NET_DISK_PATH + StringUtil.removeContainerFromPath(f
                                    .getCanonicalName())))){
                        DownLoadFileItemDBProvider.getInstance().cancelDownload(FusionField.DOWNLOAD_NET_DISK_PATH + StringUtil.removeContainerFromPath(f
                                        .getCanonicalName()));
                        progress = 0;
                    }else{
                        // Otherwise it uses the stored progress, which defaults to 0 when the
                        // database has no entry.
                        if (null == progressMap.get(f.getCanonicalName())){
                            progress = 0;
                        } else {
                            progress = progressMap.get(f.getCanonicalName());
                        }
                        // A non-empty local file with no recorded progress counts as complete, for
                        // example a file whose record was lost.
                        if (progress == 0
                                && FileHelper
                                        .isFileExist(new File(
                                                FusionField.DOWNLOAD_NET_DISK_PATH
                                                        + StringUtil
                                                                .removeContainerFromPath(f
                                                                        .getCanonicalName())))
                                && new File(
                                FusionField.DOWNLOAD_NET_DISK_PATH
                                        + StringUtil.removeContainerFromPath(f
                                        .getCanonicalName())).length() > 0) {
                            progress = 100;
                        }
                    }
                    // Only sets completion. Items under 100 keep their current flags, so this pass
                    // never clears isDownloaded.
                    if (100 <= progress) {
                        f.isDownloaded = true;
                        f.isDownloading = false;
                        f.download_progress = progress;
                    }
                }
            }
        }
    }
    private void deleteFileItems() {
    	// Deletes the version in item.versionId, which the row's delete button must set first. The
    	// source path is built with FusionField.container.
    	FileOperatLogic.getInstance().deleteFile(handler,
				StringUtil.getSourcePath(item.getCanonicalName(),FusionField.container),
				item.getName(), item.versionId, null, true);
    }
}
