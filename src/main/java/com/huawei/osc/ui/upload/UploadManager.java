/*
 * Keeps the upload task list: each upload is a row in the upload content provider and an item in
 * lists held by the application, and the methods here build the network requests that send,
 * resume, cancel or tag a file. A new task is first inserted into the database to get its row id,
 * then put at the head of the in-memory list, and only then are its requests built. Files up to
 * 5,242,880 bytes (5 × 1024 × 1024) use a whole-file request. Larger files use a multi-part
 * request, which can resume from a stored upload id and part ids. Restart, pause and cancel act on
 * items already in a list and write their state back by row id. Four static task queues, created
 * when the single instance is first built, run the requests.
 */
package com.huawei.osc.ui.upload;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.osc.OSCApplication;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.requestobject.OSCFileUpload;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.MapList;
import com.huawei.osc.library.utils.TaskQueue;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.logic.model.PCUploadItem;
import com.huawei.osc.logic.model.UploadItem;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Reached only through getInstance. Account name, default container and default keys come from
 * OSClibraryApplication and FusionField rather than from fields of this class.
 */
public class UploadManager
{
    
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static UploadManager instance;
    
    /**
     * Runs the upload requests queued by the restart methods and by addUploadTask(Request); it is
     * built with a limit argument of 3 and false.
     */
    private static TaskQueue uploadTaskQueue;
    
    /**
     * Receives the multi-part cancel requests built by cancelMulUploadTask; it is the only queue
     * built with true as its second argument.
     */
    private static TaskQueue cancelUploadTaskQueue;
    
    /**
     * Every new task from the addUploadTask overloads queues its repeat-upload request here; the
     * upload and tag requests are only stored on the item.
     */
    private static TaskQueue repeatUploadTaskQueue;
    
    /**
     * Fed only through addSetTagsTask.
     */
    private static TaskQueue setFileTagsTaskQueue;
    
    /**
     * Status given to items created by addPCUploadTask; it is the only status outside the range 0
     * to 4 used by the other constants.
     */
    public static final int STATUS_PC_TO_MOBILE = -1;
    
    /**
     * 上传状态常量：新任务或正在上传
     */
    public static final int STATUS_RUNNING = 0;
    
    /**
     * 上传状态常量：任务上传失败
     */
    public static final int STATUS_FAILED = 1;
    
    /**
     * 上传状态常量：任务等待上传
     */
    public static final int STATUS_PENDING = 2;
    
    /**
     * 上传状态常量：任务上传暂停
     */
    public static final int STATUS_PAUSED = 3;
    
    /**
     * 上传状态常量：任务上传成功结束
     */
    public static final int STATUS_SUCCESSFUL = 4;
    
    /**
     * Tag passed to LogX.trace in updateUploadToDB.
     */
    private static final String TAG = "---UploadManager---";
    
    /**
     * The static queues are assigned in the constructor, so they stay null until this has been
     * called once; queue-using methods depend on that first call.
     */
    public static UploadManager getInstance()
    {
        if (instance == null)
        {
            instance = new UploadManager();
        }
        return instance;
    }
    
    /**
     * Assigns the static queues with their fixed limits; a second construction would replace them,
     * which the null check in getInstance prevents.
     */
    private UploadManager()
    {
        uploadTaskQueue = new TaskQueue(3, false);
        cancelUploadTaskQueue = new TaskQueue(3, true);
        repeatUploadTaskQueue = new TaskQueue(3, false);
        setFileTagsTaskQueue = new TaskQueue(2, false);
    }
    
    /**
     * Delegates with pcUpload 0, so only rows not flagged as PC uploads are loaded.
     */
    public void getUploadListFromDB(Context context,
            ArrayList<UploadItem> uploadItemList)
    {
        getUploadListFromDB(context, uploadItemList, 0);
    }

    /**
     * Loads the current account's rows flagged pc_upload = 1, newest upload_time first, into a map
     * list keyed by local path.
     */
    public void getPCUploadListFromDB(Context context,
            MapList<PCUploadItem> uploadItemList)
    {
        String selection = "account_name = ? and pc_upload = 1";
        String[] selectionArgs = new String[] { OSClibraryApplication.getInstance().getAccountName() };

        Cursor cursor = context.getContentResolver().query(
                OSC.UploadDBItem.CONTENT_URI, null, selection, selectionArgs, "upload_time DESC");
        // Rebuilds only when the list is shorter than the table. For example, 3 items against 5
        // rows clears and refills the list, while 5 items against 5 rows leaves the existing items
        // and their live requests untouched.
        if (uploadItemList.size() < cursor.getCount())
        {
            uploadItemList.clear();
            while (cursor.moveToNext())
            {
                PCUploadItem uploadItem = new PCUploadItem();
                uploadItem.id = cursor.getInt(cursor.getColumnIndex("_id"));
                uploadItem.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                uploadItem.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
                uploadItem.setCloudName(cursor.getString(cursor.getColumnIndex("cloud_file_name")));
                uploadItem.setCloudPath(cursor.getString(cursor.getColumnIndex("cloud_path")));
                uploadItem.setFileMD5(cursor.getString(cursor.getColumnIndex("file_md5")));
                uploadItem.setFileLength(cursor.getLong(cursor.getColumnIndex("file_length")));
                uploadItem.setUploadTime(cursor.getString(cursor.getColumnIndex("upload_time")));
                uploadItem.setUploadedLength(cursor.getLong(cursor.getColumnIndex("uploaded_length")));
                uploadItem.setPartIds(cursor.getString(cursor.getColumnIndex("uploaded_part_id")));
                uploadItem.setUploadId(cursor.getString(cursor.getColumnIndex("upload_id")));
                uploadItem.setPcUpload(cursor.getInt(cursor.getColumnIndex("pc_upload")));
                uploadItem.containerID = cursor.getString(cursor.getColumnIndex("data_1"));
                // A null or blank data_1 column falls back to the default container, so later
                // restarts take the default-container path.
                if (uploadItem.containerID == null || uploadItem.containerID.trim().equals(""))
                {
                    uploadItem.containerID = FusionField.container;
                }
                
                // Status 0 (running) and 2 (pending) are both turned into paused, because an item
                // built fresh from a row has no request attached and must be restarted.
                if (cursor.getInt(cursor.getColumnIndex("status")) == 0
                        || STATUS_PENDING == cursor.getInt(cursor.getColumnIndex("status")))
                {
                    uploadItem.setStatus(STATUS_PAUSED);
                }
                else
                {
                    uploadItem.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                }
                // Items are put in cursor order, so the map list ends up newest first.
                uploadItemList.put(uploadItem.localPath, uploadItem);
            }
        }
        cursor.close();
    }
    
    /**
     * Returns true when at least one row for the current account has status 4 (successful) and the
     * given pc_upload value. The account is a bound argument, while the status and pcUpload are
     * written into the selection as integer literals.
     */
    public boolean isFinishedExist(Context context, int pcUpload)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("account_name")
                .append("=? and ")
                .append("status")
                .append("=")
                .append(STATUS_SUCCESSFUL)
                .append(" and ")
                .append("pc_upload")
                .append("=")
                .append(pcUpload);
        String[] selectionArgs = new String[] { OSClibraryApplication.getInstance().getAccountName() };
        boolean flag = false;
        Cursor cursor =
                context.getContentResolver().query(
                        OSC.UploadDBItem.CONTENT_URI,
                        null,
                        buffer.toString(),
                        selectionArgs,
                        "upload_time DESC");
        if (cursor.getCount() > 0)
        {
            flag = true;
        }
        cursor.close();
        return flag;
    }
    
    /**
     * Same reload rule as the PC variant, but for any pc_upload value and into a plain list.
     */
    public void getUploadListFromDB(Context context,
            ArrayList<UploadItem> uploadItemList, int pcUpload)
    {
        String selection = "account_name = ? and pc_upload = " + pcUpload;
        String[] selectionArgs = new String[] { OSClibraryApplication.getInstance().getAccountName() };
        
        Cursor cursor = context.getContentResolver().query(
                OSC.UploadDBItem.CONTENT_URI, null, selection, selectionArgs, "upload_time DESC");
        // A shorter list is cleared and rebuilt from the table; an equal or longer one is kept as
        // is.
        if (uploadItemList.size() < cursor.getCount())
        {
            uploadItemList.clear();
            while (cursor.moveToNext())
            {
                UploadItem uploadItem = new UploadItem();
                uploadItem.id = cursor.getInt(cursor.getColumnIndex("_id"));
                uploadItem.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                uploadItem.setLocalPath(cursor.getString(cursor.getColumnIndex("local_path")));
                uploadItem.setCloudName(cursor.getString(cursor.getColumnIndex("cloud_file_name")));
                uploadItem.setCloudPath(cursor.getString(cursor.getColumnIndex("cloud_path")));
                uploadItem.setFileMD5(cursor.getString(cursor.getColumnIndex("file_md5")));
                uploadItem.setFileLength(cursor.getLong(cursor.getColumnIndex("file_length")));
                uploadItem.setUploadTime(cursor.getString(cursor.getColumnIndex("upload_time")));
                uploadItem.setUploadedLength(cursor.getLong(cursor.getColumnIndex("uploaded_length")));
                uploadItem.setPartIds(cursor.getString(cursor.getColumnIndex("uploaded_part_id")));
                uploadItem.setUploadId(cursor.getString(cursor.getColumnIndex("upload_id")));
                uploadItem.setPcUpload(cursor.getInt(cursor.getColumnIndex("pc_upload")));
                uploadItem.containerID = cursor.getString(cursor.getColumnIndex("data_1"));
                
                // As in the PC loader, rows left running or pending come back as paused, because
                // no request exists for a reloaded item.
                if (cursor.getInt(cursor.getColumnIndex("status")) == 0
                        || STATUS_PENDING == cursor.getInt(cursor.getColumnIndex("status")))
                {
                    uploadItem.setStatus(STATUS_PAUSED);
                }
                else
                {
                    uploadItem.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                }
                // Blank containers fall back to the default container, so reStartUploadTask treats
                // the item as a default-container upload.
                if (uploadItem.containerID == null || uploadItem.containerID.trim().equals(""))
                {
                    uploadItem.containerID = FusionField.container;
                }
                // Appended in cursor order, which keeps the newest row first.
                uploadItemList.add(uploadItem);
            }
        }
        cursor.close();
    }

    /**
     * Creates a task in the default container using the default keys.
     */
    public void addUploadTask(Context context, String cloudPath, String filename, String localPath, ArrayList<UploadItem> uploadList, int uploadType)
    {
        // Loading first matters. Because the loader rebuilds any list shorter than the table, an
        // empty list that held only the new item would later be cleared and refilled with
        // different objects.
        if (uploadList.isEmpty())
        {
            getUploadListFromDB(context, uploadList);
        }
        File sdFile = new File(localPath);
        // File.length returns 0 for a missing file, so such a path takes the whole-file branch
        // below.
        long fileLength = sdFile.length();

        UploadItem uploadItem = new UploadItem();
        uploadItem.setFileName(sdFile.getName());
        uploadItem.localPath = localPath;
        // The cloud name is the caller's filename, while fileName is taken from the local file, so
        // the two can differ.
        uploadItem.cloudName = filename;
        uploadItem.cloudPath = cloudPath;
        uploadItem.fileLength = fileLength;
        uploadItem.status = STATUS_PENDING;
        uploadItem.uploadTime = Util.getSystemTime();
        uploadItem.pcUpload = 0;
        uploadItem.uploadType = uploadType;
        uploadItem.containerID = FusionField.container;

        // Must run before any update or delete, because it sets the item's row id that those
        // methods use.
        insertToDB(context, uploadItem);
        uploadItem.showNotification();
        // The item goes in at index 0 so the newest is first, matching the loaders' upload_time
        // DESC order. The lock is the application's upload list, which is the list that the
        // five-argument overload passes in.
        synchronized (OSCApplication.getInstance_2().getUploadItemList()) {
                uploadList.add(0, uploadItem);
        }
        // The tag derived from the cloud file name is sent by the setFileTags request built below.
        String tag = FileTypeIcon.getFileTagsByFileName(filename);
        try
        {
            //上传文件大小不超过5M时，进行整体上传，否则进行分块上传
            if (fileLength <= 5242880l) {
                // Example: a file of exactly 5,242,880 bytes takes this branch, while one of
                // 5,242,881 bytes takes the multi-part branch.
                uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().entiretyUpload(cloudPath, filename, localPath, uploadItem.fileMD5, "false", false, uploadItem, uploadItem.containerID);
                // repeatUploadTask hashes the whole local file on the calling thread before it
                // returns.
                uploadItem.repeatRequest = repeatUploadTask(context, cloudPath, filename, localPath, uploadItem, FusionField.container, FusionField.accessKeyId, FusionField.secretKey);
                uploadItem.setProfileRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setFileTags(0, cloudPath, filename, tag, FusionField.container, FusionField.accessKeyId, FusionField.secretKey, uploadItem);
                // Only the repeat-upload request is queued here; mRequest and setProfileRequest
                // are only kept on the item.
                repeatUploadTaskQueue.addTask(uploadItem.repeatRequest);
            } else {
                uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partUpload(cloudPath, filename, localPath, "false", false, uploadItem, uploadItem.containerID);
                uploadItem.repeatRequest = repeatUploadTask(context, cloudPath, filename, localPath, uploadItem, FusionField.container, FusionField.accessKeyId, FusionField.secretKey);
                uploadItem.setProfileRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setFileTags(0, cloudPath, filename, tag, FusionField.container, FusionField.accessKeyId, FusionField.secretKey, uploadItem);
                repeatUploadTaskQueue.addTask(uploadItem.repeatRequest);
            }
        }
        catch (InvalidParameterException e)
        {
            // 上传项目名称不正确的异常处理
            uploadItem.mHandler.sendEmptyMessage(7004);
            // The item has already been written to the database and list, so after a parameter
            // error it stays there. Only message 7004 is sent to its handler and the error is
            // shown with the exception's message.
            Util.showUploadParamError(context, e.getMessage(), filename);
        }
    }

    /**
     * Same flow as the default-container overload, but with the container and key pair supplied by
     * the caller. ak must not be null, since equals is called on it.
     */
    public void addUploadTask(Context context, String container, String ak, String sk, String cloudPath, String filename, String localPath, ArrayList<UploadItem> uploadList, int uploadType)
    {
        if (uploadList.isEmpty())
        {
            getUploadListFromDB(context, uploadList);
        }
        File sdFile = new File(localPath);
        long fileLength = sdFile.length();

        UploadItem uploadItem = new UploadItem();
        uploadItem.setFileName(sdFile.getName());
        uploadItem.localPath = localPath;
        uploadItem.cloudName = filename;
        uploadItem.cloudPath = cloudPath;
        uploadItem.fileLength = fileLength;
        uploadItem.status = STATUS_PENDING;
        uploadItem.uploadTime = Util.getSystemTime();
        uploadItem.pcUpload = 0;
        uploadItem.uploadType = uploadType;
        // The container is stored so that reStartUploadTask can later compare it with the default
        // container to choose a restart path.
        uploadItem.containerID = container;

        insertToDB(context, uploadItem);
        uploadItem.showNotification();
        synchronized (OSCApplication.getInstance_2().getUploadItemList()) {
                uploadList.add(0, uploadItem);
        }
        String tag = FileTypeIcon.getFileTagsByFileName(filename);
        try
        {
            //上传文件大小不超过5M时，进行整体上传，否则进行分块上传
            if (fileLength <= 5242880l) {
                // The key pair is compared with the common resource library keys; uploadType 3 is
                // what resourceReStartUploadTask later uses to pick those keys again.
                if(ak.equals(FusionField.commonResLibAccessKey) && sk.equals(FusionField.commonResLibSecretKey)){
                    uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().entiretyUpload(container, ak, sk, cloudPath, filename, localPath, uploadItem.fileMD5, "false", false, uploadItem);
                    uploadItem.repeatRequest = repeatUploadTask(context, cloudPath, filename, localPath, uploadItem, container,ak,sk);
                    uploadItem.setProfileRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setFileTags(0, cloudPath, filename, tag, container, ak, sk, uploadItem);
                    repeatUploadTaskQueue.addTask(uploadItem.repeatRequest);
                }else {
                    uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().entiretyUpload(container, ak, sk, cloudPath, filename, localPath, uploadItem.fileMD5, "false", false, uploadItem);
                    uploadItem.repeatRequest = repeatUploadTask(context, cloudPath, filename, localPath, uploadItem, container,ak,sk);
                    uploadItem.setProfileRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setFileTags(0, cloudPath, filename, tag, container, ak, sk, uploadItem);
                    repeatUploadTaskQueue.addTask(uploadItem.repeatRequest);
                }
            } else {
                if (ak.equals(FusionField.commonResLibAccessKey) && sk.equals(FusionField.commonResLibSecretKey)){
                    uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partUpload(container, ak, sk,cloudPath, filename, localPath, "false", false, uploadItem);
                    uploadItem.repeatRequest = repeatUploadTask(context, cloudPath, filename, localPath, uploadItem, container,ak,sk);
                    uploadItem.setProfileRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setFileTags(0, cloudPath, filename, tag, container, ak, sk, uploadItem);
                    repeatUploadTaskQueue.addTask(uploadItem.repeatRequest);
                }else{
                    uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partUpload(container, ak, sk, cloudPath, filename, localPath, "false", false, uploadItem);
                    uploadItem.repeatRequest = repeatUploadTask(context, cloudPath, filename, localPath, uploadItem, container,ak,sk);
                    uploadItem.setProfileRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().setFileTags(0, cloudPath, filename, tag, container, ak, sk, uploadItem);
                    repeatUploadTaskQueue.addTask(uploadItem.repeatRequest);
                }
            }
        }
        catch (InvalidParameterException e)
        {
            // 上传项目名称不正确的异常处理
            uploadItem.mHandler.sendEmptyMessage(7004);
            Util.showUploadParamError(context, e.getMessage(), filename);
        }
    }

    /**
     * Uses the application's shared upload list, which is also the lock object in the overload it
     * calls.
     */
    public void addUploadTask(Context context, String cloudPath,
            String filename, String localPath, int uploadType)
    {
        addUploadTask(context, cloudPath, filename, localPath,
                OSCApplication.getInstance_2().getUploadItemList(), uploadType);
    }

    /**
     * Builds but does not queue a repeat-upload request (id 9026) from the file's MD5, SHA-1 and
     * length, passed as a decimal string. Example: a 2048-byte file sends "2048". The listener
     * receives the request's results, and callers pass the UploadItem itself.
     */
    public Request repeatUploadTask(Context context, String cloudPath, String filename, String localPath, OSCFileUpload.OnRepeatUploadListener onRepeatUploadListener, String containerOption, String ak, String sk)
    {

        File sdFile = new File(localPath);
        String localMD5 = FileHelper.getMD5(sdFile);
        // Stays empty when hashing fails, so the request is still built and sent without a SHA-1
        // value.
        String fileSHA = "";

        try
        {
            // OutOfMemoryError is caught alongside IOException, so a file too large to hash also
            // falls back to the empty value.
            fileSHA = FileHelper.getFileSha1(localPath);
        }
        catch (OutOfMemoryError error)
        {
            // 内存溢出，sha1值为空
            error.printStackTrace();
        }
        catch (IOException e)
        {
            // IO异常，sha1值为空
            e.printStackTrace();
        }
        return OSCApplication.getOSCRestfulGeneralServiceAPI()
                .repeatUploadFile(9026, cloudPath, filename, localMD5,
                        fileSHA, Long.toString(sdFile.length()),
                        onRepeatUploadListener, "false", false,containerOption, ak ,sk);
    }

    /**
     * Explicit-container overload that adds to the application's shared upload list.
     */
    public void addUploadTask(Context context, String container, String ak, String sk, String cloudPath, String filename, String localPath, int uploadType)
    {
        addUploadTask(context, container, ak, sk, cloudPath, filename, localPath,
                OSCApplication.getInstance_2().getUploadItemList(), uploadType);
    }

    /**
     * Adds to the application's PC upload map list.
     */
    public void addPCUploadTask(Context context, String cloudPath,
            String filename, String localPath)
    {
        addPCUploadTask(context, cloudPath, filename, localPath,
                OSCApplication.getInstance_2().getPCUploadItemList());
    }

    /**
     * Builds a PC item that is never inserted into the database here, so its id stays at its
     * default. The item is put at the head of the map list, keyed by local path, and its PC
     * handler then gets message 8001.
     */
    public void addPCUploadTask(Context context, String cloudPath, String filename, String localPath, MapList<PCUploadItem> uploadItemList)
    {
            PCUploadItem uploadItem = new PCUploadItem();
            uploadItem.setFileName(filename);
            uploadItem.localPath = localPath;
            uploadItem.cloudName = filename;
            uploadItem.cloudPath = cloudPath;
            // Status -1 marks the item as coming from the PC-to-mobile entry rather than any of
            // the regular 0 to 4 states.
            uploadItem.status = STATUS_PC_TO_MOBILE;
            uploadItem.uploadTime = Util.getSystemTime();
            uploadItem.pcUpload = 1;
            uploadItem.uploadType = 1;
            uploadItem.containerID = FusionField.container;

            synchronized (OSCApplication.getInstance_2().getPCUploadItemList())
            {
                uploadItemList.put(0, uploadItem.localPath, uploadItem);
            }

        // Sent after the lock is released, so handler work does not run while the list is held.
        uploadItem.mPCHandler.sendEmptyMessage(8001);
    }
    
    /**
     * Restarts an item whose container is not the default one. uploadType 3 uses the common
     * resource library key pair, and any other type uses the default pair. Unlike new tasks, the
     * upload request goes straight to uploadTaskQueue.
     */
    public void resourceReStartUploadTask(UploadItem uploadItem) {
        try
        {
            if (uploadItem.fileLength <= 5242880l) {
                if(uploadItem.uploadType == 3){
                    uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().entiretyUpload(uploadItem.containerID,FusionField.commonResLibAccessKey, FusionField.commonResLibSecretKey, uploadItem.cloudPath, uploadItem.cloudName, uploadItem.localPath, uploadItem.fileMD5, "false", false, uploadItem);
                    uploadTaskQueue.addTask(uploadItem.mRequest);
                }else {
                    uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().entiretyUpload(uploadItem.containerID,FusionField.accessKeyId, FusionField.secretKey, uploadItem.cloudPath, uploadItem.cloudName, uploadItem.localPath, uploadItem.fileMD5, "false", false, uploadItem);
                    uploadTaskQueue.addTask(uploadItem.mRequest);
                }
            } else {
                // An empty upload id means no multi-part session was stored, so the file is sent
                // from the start. Otherwise partReUpload resumes with the stored upload id and
                // part ids.
                if (TextUtils.isEmpty(uploadItem.uploadId)) {
                    if(uploadItem.uploadType == 3){
                        uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partUpload(uploadItem.containerID,FusionField.commonResLibAccessKey, FusionField.commonResLibSecretKey, uploadItem.cloudPath, uploadItem.cloudName, uploadItem.localPath, "false", false, uploadItem);
                        uploadTaskQueue.addTask(uploadItem.mRequest);
                    }else {
                        uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partUpload(uploadItem.containerID,FusionField.accessKeyId, FusionField.secretKey, uploadItem.cloudPath, uploadItem.cloudName, uploadItem.localPath, "false", false, uploadItem);
                        uploadTaskQueue.addTask(uploadItem.mRequest);
                    }
                } else {
                    if(uploadItem.uploadType == 3){
                        uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partReUpload(uploadItem.containerID,FusionField.commonResLibAccessKey, FusionField.commonResLibSecretKey, uploadItem.cloudPath, uploadItem.cloudName, uploadItem.localPath, "false", uploadItem.uploadId, uploadItem.partIds, false, uploadItem);
                        uploadTaskQueue.addTask(uploadItem.mRequest);
                    }else {
                        uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partReUpload(uploadItem.containerID,FusionField.accessKeyId, FusionField.secretKey, uploadItem.cloudPath, uploadItem.cloudName, uploadItem.localPath, "false", uploadItem.uploadId, uploadItem.partIds, false, uploadItem);
                        uploadTaskQueue.addTask(uploadItem.mRequest);
                    }
                }
            }
            // Reached only when no exception was thrown; the item is then shown as pending, and an
            // open upload screen is redrawn.
            uploadItem.showNotification();
            uploadItem.status = STATUS_PENDING;
            if (FusionField.currentActivity instanceof BaseUploadActivity)
            {
                ((BaseUploadActivity) FusionField.currentActivity).notifyDataSetChanged();
            }
        }
        catch (InvalidParameterException e)
        {
            // The item's status is left unchanged, and only message 7004 is sent and the error
            // shown; the current activity serves as the context.
            uploadItem.mHandler.sendEmptyMessage(7004);
            Util.showUploadParamError(FusionField.currentActivity, e.getMessage(), uploadItem.fileName);
        }
    }

	/**
	 * Picks the restart path by container. containerID must not be null, which the loaders ensure
	 * by filling blanks with the default container.
	 */
	public void reStartUploadTask(UploadItem uploadItem)
	{
        if(!uploadItem.containerID.equals(FusionField.container))
        {
            resourceReStartUploadTask(uploadItem);
        }
        else
        {
            try
            {
                // Default-container restart: the API overloads used here take no key pair.
                if (uploadItem.fileLength <= 5242880l) {
                    uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().entiretyUpload(uploadItem.cloudPath, uploadItem.cloudName, uploadItem.localPath, uploadItem.fileMD5, "false", false, uploadItem, uploadItem.containerID);
                    uploadTaskQueue.addTask(uploadItem.mRequest);
                } else {
                    // Same choice as the resource path: no stored upload id starts a new
                    // multi-part upload, and a stored one resumes the listed parts.
                    if (TextUtils.isEmpty(uploadItem.uploadId)) {
                        uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partUpload(uploadItem.cloudPath, uploadItem.cloudName, uploadItem.localPath, "false", false, uploadItem, uploadItem.containerID);
                    } else {
                        uploadItem.mRequest = OSClibraryApplication.getOSCRestfulGeneralServiceAPI().partReUpload(uploadItem.cloudPath, uploadItem.cloudName, uploadItem.localPath, "false", uploadItem.uploadId, uploadItem.partIds, false, uploadItem, uploadItem.containerID);
                    }
                    // A single addTask covers both multi-part cases.
                    uploadTaskQueue.addTask(uploadItem.mRequest);
                }
                uploadItem.showNotification();
                uploadItem.status = STATUS_PENDING;
                if (FusionField.currentActivity instanceof BaseUploadActivity)
                {
                    ((BaseUploadActivity) FusionField.currentActivity).notifyDataSetChanged();
                }
            }
            catch (InvalidParameterException e)
            {
                uploadItem.mHandler.sendEmptyMessage(7004);
                Util.showUploadParamError(FusionField.currentActivity, e.getMessage(), uploadItem.fileName);
            }
        }
	}

	/**
	 * Cancels the running request, if any, then writes all of the item's fields to its row. The
	 * status is written exactly as the item holds it, since this method does not set it.
	 */
	public void pauseUploadTask(UploadItem uploadItem)
	{
		if (uploadItem.mRequest != null) {
			uploadItem.mRequest.cancelTask();
		}
		updateUploadToDB(uploadItem);
	}

	/**
	 * Removes the task locally when the file is at most 5 MB, when it succeeded or is pending, or
	 * when it has no upload id. Otherwise it cancels the multi-part session on the server.
	 * Example: a 10 MB paused item with an upload id takes the second branch, while the same item
	 * still pending is just deleted.
	 */
	public void cancelSingleUploadTask(Context context, UploadItem uploadItem, ArrayList<UploadItem> uploadItemList) {
		if (uploadItem.fileLength <= 5 * 1024 * 1024
				|| uploadItem.status == UploadManager.STATUS_SUCCESSFUL
				|| uploadItem.status == UploadManager.STATUS_PENDING
				|| TextUtils.isEmpty(uploadItem.uploadId)) {
			uploadItem.cancelNotifactionImgStatus();
			deleteUploadFromDB(uploadItem);
			// List removal uses equals on the item; the row is deleted by id just before.
			uploadItemList.remove(uploadItem);
			if (context instanceof BaseUploadActivity) {
				((BaseUploadActivity) context).notifyDataSetChanged();
			}
		} else {
			// In this branch the item stays in the database and the list; the request built below,
			// with request id 446 and true, is not added to any queue here.
			if (uploadItem.mRequest != null && !uploadItem.mRequest.isCancel()) {
				uploadItem.mRequest.cancelTask();
			}
			OSClibraryApplication
					.getOSCRestfulGeneralServiceAPI().cancelPartUploadFile(446,
							uploadItem.cloudPath, uploadItem.fileName,
							uploadItem.uploadId, true, uploadItem);
		}
	}
    
    /**
     * Same rules as cancelSingleUploadTask, but for the PC map list. The item must really be a
     * PCUploadItem, or the cast on removal throws ClassCastException.
     */
    public void cancelSinglePCUploadTask(Context context, UploadItem uploadItem, MapList<PCUploadItem> uploadItemList)
    {
        if (uploadItem.fileLength <= 5 * 1024 * 1024
                || uploadItem.status == UploadManager.STATUS_SUCCESSFUL
                || uploadItem.status == UploadManager.STATUS_PENDING
                || TextUtils.isEmpty(uploadItem.uploadId))
        {
            uploadItem.cancelNotifactionImgStatus();
            deleteUploadFromDB(uploadItem);
            // Removed by local path, the same key used when the item was put.
            uploadItemList.remove(uploadItem.localPath, (PCUploadItem) uploadItem);
            if (context instanceof BaseUploadActivity)
            {
                ((BaseUploadActivity) context).notifyDataSetChanged();
            }
        }
        else
        {
            if (uploadItem.mRequest != null && !uploadItem.mRequest.isCancel())
            {
                uploadItem.mRequest.cancelTask();
            }
            OSClibraryApplication
                    .getOSCRestfulGeneralServiceAPI().cancelPartUploadFile(446,
                            uploadItem.cloudPath, uploadItem.fileName,
                            uploadItem.uploadId, true, uploadItem);
        }
    }

    /**
     * Cancels against the application's shared upload list.
     */
    public void cancelSingleUploadTask(Context context, UploadItem uploadItem)
    {
        ArrayList<UploadItem> uploadItemList = OSCApplication.getInstance_2()
                .getUploadItemList();
        cancelSingleUploadTask(context, uploadItem, uploadItemList);
    }

    /**
     * Cancels against the application's PC map list.
     */
    public void cancelSinglePCUploadTask(Context context, UploadItem uploadItem)
    {
        MapList<PCUploadItem> uploadItemList =
                OSCApplication.getInstance_2().getPCUploadItemList();
        cancelSinglePCUploadTask(context, uploadItem, uploadItemList);
    }
    
    /**
     * Applies the single-cancel rules to each item. The loop itself removes nothing from the list,
     * so index i stays valid. Local cancels delete the row and send message 7005 with the item to
     * the open upload screen's handler. Remote cancels are queued on cancelUploadTaskQueue with
     * false instead of true.
     */
    public void cancelMulUploadTask(ArrayList<UploadItem> uploadItemList)
    {
        for (int i = 0; i < uploadItemList.size(); i++)
        {
            UploadItem uploadItem = uploadItemList.get(i);
            if (uploadItem.fileLength <= 5 * 1024 * 1024
                    || uploadItem.status == UploadManager.STATUS_SUCCESSFUL
                    || uploadItem.status == UploadManager.STATUS_PENDING
                    || TextUtils.isEmpty(uploadItem.uploadId))
            {
                uploadItem.cancelNotifactionImgStatus();
                deleteUploadFromDB(uploadItem);
                // Without an open upload screen, the row is deleted but no message is sent for the
                // in-memory item.
                if (FusionField.currentActivity instanceof BaseUploadActivity)
                {
                    ((BaseUploadActivity) FusionField.currentActivity).mHandler
                            .sendMessage(((BaseUploadActivity) FusionField.currentActivity).mHandler
                                    .obtainMessage(7005,
                                            uploadItem));
                }
            }
            else
            {
                if (uploadItem.mRequest != null && !uploadItem.mRequest.isCancel())
                {
                    uploadItem.mRequest.cancelTask();
                }
                Request request = OSClibraryApplication
                        .getOSCRestfulGeneralServiceAPI()
                        .cancelPartUploadFile(446, uploadItem.cloudPath,
                                uploadItem.fileName, uploadItem.uploadId,
                                false, uploadItem);
                cancelUploadTaskQueue.addTask(request);
            }
        }
    }
    
    /**
     * Inserts the item's content values and takes the row id from the second path segment of the
     * returned Uri, so a returned path of the form <table>/17 gives id 17. A non-numeric segment
     * would throw NumberFormatException.
     */
    public void insertToDB(Context context, UploadItem uploadItem)
    {
        Uri uri = context.getContentResolver().insert(OSC.UploadDBItem.CONTENT_URI,
                uploadItem.instanceToCV());
        String id = uri.getPathSegments().get(1);
        uploadItem.id = Integer.parseInt(id);
    }
    
    /**
     * Returns true when the current account has a row matching cloud path, cloud file name and
     * local path. Only the _id column is fetched, and a null cursor counts as no match.
     */
    private boolean checkUploadTaskExist(Context context, String cloudPath,
            String cloudFileName, String localPath)
    {
        String selection = "account_name = ? and cloud_path = ? and cloud_file_name = ? and local_path = ?";
        String[] selectionArgs = new String[] {
                OSClibraryApplication.getInstance().getAccountName(), cloudPath, cloudFileName, localPath };
        Cursor cursor = context.getContentResolver().query(
                OSC.UploadDBItem.CONTENT_URI, new String[] { "_id" },
                selection, selectionArgs, null);
        boolean result = false;
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                result = true;
                cursor.close();
            }
            else
            {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * 获取指定文件对应的上传状态
     * 
     * @param path
     *            文件全路径
     * @param pc_upload
     *            上传入口类型, 1表示PC2Mobile的上传入口，0表示其它上传入口
     * @return 该文件对应的上传状态值
     */
    public Integer getUploadStatus(String path, int pc_upload)
    {
        // Needs FusionField.currentActivity to be set, since its resolver runs the query. Sorting
        // by upload_time DESC and reading the first row returns the newest status when a path has
        // several rows.
        Integer status = null;
        String selection = "account_name = ? and pc_upload = " + pc_upload + " and local_path = ?";
        String[] selectionArgs = new String[] {
                OSClibraryApplication.getInstance().getAccountName(), path };
        Cursor cursor = FusionField.currentActivity.getContentResolver().query(
                OSC.UploadDBItem.CONTENT_URI, null, selection, selectionArgs, "upload_time DESC");
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                status =
                        cursor.getInt(cursor.getColumnIndex("status"));
            }
            cursor.close();
        }
        return status;
    }
    
    /**
     * Overwrites the whole row with the item's current content values. The row is found by id,
     * which must come from insertToDB or a loader; the current activity's resolver is used.
     */
    public void updateUploadToDB(UploadItem uploadItem)
    {
        LogX.trace(TAG,
                "updateUploadToDB.pcUpload: " + uploadItem.pcUpload, 2);

        Uri uri = ContentUris.withAppendedId(OSC.UploadDBItem.CONTENT_URI,
                uploadItem.id);
        ContentValues values = uploadItem.instanceToCV();
        FusionField.currentActivity.getContentResolver().update(uri, values, null, null);
    }
    
    /**
     * Deletes the row by id through the current activity's resolver; the in-memory lists are left
     * to the caller.
     */
    public void deleteUploadFromDB(UploadItem uploadItem)
    {
        Uri uri = ContentUris.withAppendedId(OSC.UploadDBItem.CONTENT_URI,
                uploadItem.id);
        FusionField.currentActivity.getContentResolver().delete(uri, null, null);
    }
    
    /**
     * Only sends the sort broadcast; the actual ordering is done by whatever receiver handles that
     * action.
     */
    public void sortUploadItemList()
    {
        FusionField.currentActivity.sendBroadcast(new Intent("com.huawei.osc.upload.sort")); // 排序
    }
    
    /**
     * Queues an already built request on the upload queue, the same queue the restart methods use.
     */
    public void addUploadTask(Request request)
    {
        uploadTaskQueue.addTask(request);
    }
    
    /**
     * Queues a tag request, such as an item's setProfileRequest, on the tag queue, which has a
     * limit of 2.
     */
    public void addSetTagsTask(Request request)
    {
        setFileTagsTaskQueue.addTask(request);
    }
}
