/*
 * Dispatches broadcasts by action string, judging the visible screen from
 * FusionField.currentActivity. A sort request sorts only the upload list of the visible upload
 * page, under that list's lock. Other actions show a share notification, refresh the visible
 * net-disk or resource list, or open a net-disk folder. A notification tap does nothing, and any
 * unmatched action pauses, saves and then empties both upload lists.
 */
package com.huawei.osc.ui.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.osc.OSCApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.ShareItem;
import com.huawei.osc.library.utils.MapList;
import com.huawei.osc.logic.model.PCUploadItem;
import com.huawei.osc.logic.model.UploadItem;
import com.huawei.osc.ui.cloudshare.AllShareActivity;
import com.huawei.osc.ui.mynetdisk.MyNetDiskListActivity;
import com.huawei.osc.ui.publicresource.ResourceFileListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 接收排序广播
 */
public class UploadSortReceiver extends BroadcastReceiver
{
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // 对当前页面对应的上传任务列表排序
        if(intent.getAction().equals("com.huawei.osc.upload.sort"))
        {
            // The lock is the list object itself, the same one clearFinished in UploadActivity
            // holds, so a sort and a clear cannot overlap.
            if(FusionField.currentActivity instanceof UploadActivity) 
            {
                synchronized (OSCApplication.getInstance_2().getUploadItemList())
                {
                    Collections.sort(OSCApplication.getInstance_2().getUploadItemList());
                }
            }
            else if(FusionField.currentActivity instanceof PcUploadActivity)
            {
                synchronized (OSCApplication.getInstance_2().getPCUploadItemList())
                {
                    // The PC page's list gets the same locked sort, and no list is sorted when
                    // neither upload page is visible.
                    Collections.sort(OSCApplication.getInstance_2().getPCUploadItemList());
                }
            }
         }
         else if (intent.getAction().equals("firend_share"))
         {
             // 显示收到好友分享的通知
            ShareItem shareItem = new ShareItem();
            // A new, empty ShareItem is used only to post the notification that leads to
            // AllShareActivity.
            shareItem.showNotification(AllShareActivity.class);
         }
         else if (intent.getAction().equals("com.huawei.osc.upload.success.refresh"))
         {
             // 上传完成，刷新网盘及公共资源库列表
             if(FusionField.currentActivity != null 
                     && FusionField.currentActivity instanceof MyNetDiskListActivity)
             {
                 ((MyNetDiskListActivity)FusionField.currentActivity).refreshListData(
                         intent.getStringExtra("cloudPath"));
             }
             // This check does not depend on the one above, and nothing is refreshed when neither
             // list page is visible.
             if(FusionField.currentActivity != null 
                     && FusionField.currentActivity instanceof ResourceFileListActivity)
             {
                 ((ResourceFileListActivity)FusionField.currentActivity).refreshListData(
                         intent.getStringExtra("cloudPath"));
             }
         }
         else if (intent.getAction().equals("com.huawei.osc.upload.success.open"))
         {
             // 打开目标文件所在的网盘文件夹
             Context from = FusionField.currentActivity != null ? FusionField.currentActivity : context;
             // With no current activity the receiver's own context starts the activity.
             Intent it = new Intent(from, MyNetDiskListActivity.class);
             if (FusionField.currentActivity == null)
             {
                 // Starting an activity from a context that is not an Activity requires
                 // FLAG_ACTIVITY_NEW_TASK.
                 it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             }
             // The path and name are passed on from the broadcast with the same keys the upload
             // page uses when it opens a folder.
             it.putExtra("open_cloud_dir", intent.getStringExtra("open_cloud_dir"));
             it.putExtra("open_cloud_name", intent.getStringExtra("open_cloud_name"));
             it.putExtra("open_cloud_dir_flag", true);
             from.startActivity(it);
         }
         else if(intent.getAction().equals("com.huawei.osc.upload.notification")) 
         {
             // 下拉通知栏点击处理
             return;
         }
         else
         {
             // 将等待中及上传中的任务置为暂停并保存，然后清空任务列表
             ArrayList<UploadItem> temp = OSCApplication.getInstance_2().getUploadItemList();
             // Only tasks with status 0 or 2 are paused and written back to the database. Every
             // task, whatever its status, is then removed, so the list ends empty.
             Iterator<UploadItem> it = temp.iterator();
             while (it.hasNext())
             {
                UploadItem item = it.next();
             
                if (item.status == 0
                        || 2 == item.status)
                {
                    UploadManager.getInstance().pauseUploadTask(item);
                    UploadManager.getInstance().updateUploadToDB(item);
                }
                it.remove();
             }
             
             MapList<PCUploadItem> pcTemp 
                = OSCApplication.getInstance_2().getPCUploadItemList();
             Iterator<PCUploadItem> it1 = pcTemp.iterator();
             // The PC list gets the same pause, save and remove pass. Each item is dropped through
             // the iterator and also removed from the MapList by its localPath.
             while (it1.hasNext())
             {
                PCUploadItem item = it1.next();
             
                if (item.status == 0
                        || 2 == item.status)
                {
                    UploadManager.getInstance().pauseUploadTask(item);
                    UploadManager.getInstance().updateUploadToDB(item);
                }
                it1.remove();
                pcTemp.remove(item.localPath);
             }
         }
    }
}
