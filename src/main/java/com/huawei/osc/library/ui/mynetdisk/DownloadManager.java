/*
 * Starts cloud downloads and caps how many run at once. addDownLoadTask copies the FileItem into a
 * DownloadItem and marks it status 1, or 2 when the application's download map already holds
 * RUNNING_SIZE entries. It then registers the item in the database, which supplies its id and any
 * stored progress. Next it builds the REST download request from that offset, records it in the
 * map and the FileItem, and hands it to a TaskQueue limited to the same count. Pausing only
 * cancels the request.
 */
package com.huawei.osc.library.ui.mynetdisk;

import android.content.Context;
import android.util.Log;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.TaskQueue;
import com.huawei.osc.library.utils.log.LogX;

import java.util.Date;

public class DownloadManager
{
    private static final String TAG = "---DownloadManager---";
    
    private static DownloadManager instance = null;

    /**
     * Static, yet assigned in the constructor, which getInstance runs once.
     */
    private static TaskQueue downLoadTaskQueue;

    /**
     * Serves both as the queue's concurrency limit and as the map size at which new items get
     * status 2.
     */
    private static final int RUNNING_SIZE = 3;

    public static DownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager()
    {
        downLoadTaskQueue = new TaskQueue(RUNNING_SIZE, false);
    }

    public void addDownLoadTask(Context context, String containId,
            String accessKeyId, String secureKey, String cloudPath,
            String localPath, FileItem fi, int where)
    {
        DownloadItem item = new DownloadItem();
        item.saveName = item.cloudName = fi.getName();
        item.cloudPath = cloudPath;
        item.savePath = localPath;
        item.downloadTime = DateTools.parseDate2Str(new Date(),
                DateTools.YYYY_MM_DD_HH_MM_SS);
        item.fileLength = Long.valueOf(fi.getSize());
        item.downloadedLength = fi.downLoadedLength;
        item.cloudAllPath = fi.getCanonicalName();
        item.localAllPath = localPath + fi.getName();
        item.hd = fi.hd;
        // Queue the task when the running limit is reached
        if (OSClibraryApplication.getInstance().getDownLoadMap().size() >= RUNNING_SIZE)
        {
            item.status = 2;
        }
        else
        {
            item.status = 1;
        }
        // This must come before downloadFile, because it sets item.id and item.downloadedLength,
        // and that length is passed as the resume offset.
        DownLoadFileItemDBProvider.getInstance().insertFileItem2DB(item,
                containId);
        item.mRequest = OSClibraryApplication
                .getOSCRestfulGeneralServiceAPI().downloadFile(containId,
                        accessKeyId, secureKey, cloudPath, fi.getName(),
                        localPath, fi.versionId,
                        Long.valueOf(fi.getSize()), item.downloadedLength,
                        false,
                        item, where);
        OSClibraryApplication.getInstance().getDownLoadMap()
                .put(fi.getCanonicalName(), item);
        fi.mRequest = item.mRequest;
        downLoadTaskQueue.addTask(item.mRequest);
        LogX.trace(TAG, "***download file cloud path is "+item.cloudAllPath+" and local path is "+item.localAllPath, Log.VERBOSE);
    }

    /**
     * Cancels only the network task; the database row and the download map entry are left as they
     * are.
     */
    public void pauseDownLoadTask(DownloadItem item)
    {
        if (item.mRequest != null)
        {
            item.mRequest.cancelTask();
        }
    }
}
