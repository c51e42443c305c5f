/*
 * A download entry that is also its own download listener, so each callback updates the
 * application's download map, the download database row and the caller's Handler. Progress
 * callbacks store the downloaded size, completion removes the entry and marks it downloaded, and
 * errors remove it and mark it failed. After completion, changeDownloadStatus promotes the waiting
 * entry that sorts first to downloading, so the queue in the shared map advances.
 */
package com.huawei.osc.library.logic.model;

import android.os.Handler;
import android.os.Message;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.requestobject.OSCFileDownload.OnDownloadListener;
import com.huawei.osc.library.ui.mynetdisk.DownLoadFileItemDBProvider;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DownloadItem extends DownloadModule implements OnDownloadListener {

  /**
   * Values stored both in status and in the database row; DownloadModule.compareTo orders entries
   * by this number first.
   */
  public static final int STATUS_DOWNLOADED = 0;
  public static final int STATUS_DOWNLOADING = 1;
  public static final int STATUS_WAITING_DOWNLOAD = 2;
  public static final int STATUS_DOWNLOAD_FAILED = 3;

  public Request mRequest;
  /**
   * Receives progress (30016, percent as obj) and failure (30017, error code) messages, so it must
   * be set before any callback arrives.
   */
  public Handler hd;
  private static final String TAG = "---DownloadItem---";
  /**
   * Lets completion handling run once, even if several callbacks report 100 percent.
   */
  public boolean flag = true;

  @Override
  public void OnDownload(int requestId, Object resultData, Error error, HashMap<String, String> headerInfo) {
    if(error == null){
      // Callbacks whose data is null or prints as "0" are ignored.
      if(resultData!= null&&!"0".equals(resultData.toString())){
        // requestId 37006 carries no progress; it only advances the queue when this item is in the
        // downloading status.
        if(requestId == 37006) {
          if (this.status == STATUS_DOWNLOADING) {
            changeDownloadStatus();
          }
        } else {
          DownloadModule item = (DownloadModule) resultData;
          // Integer percent: 3000 of 12000 bytes gives 300000 / 12000 = 25.
          long progressPer = item.downloadedLength * 100L / item.fileLength ;
          if(progressPer >= 100 && flag){
            flag = false;
            // Removes the entry from the map, then moves its row from downloading to downloaded
            // with the final length before promoting the next item.
            OSClibraryApplication.getInstance().getDownLoadMap().remove(cloudAllPath);
            DownLoadFileItemDBProvider.getInstance().updateToFileStatus(localAllPath,
                item.fileLength, STATUS_DOWNLOADED, STATUS_DOWNLOADING);
            changeDownloadStatus();
          } else {
            // Below 100 percent, or once flag is cleared, this stores the byte count and copies it
            // into the map entry if one exists.
            DownLoadFileItemDBProvider.getInstance().updateToFileSize(localAllPath, item.downloadedLength);
            DownloadItem mapped = OSClibraryApplication.getInstance().getDownLoadMap().get(cloudAllPath);
            if (mapped != null) {
              mapped.downloadedLength = item.downloadedLength;
            }
          }
          // Progress is sent for every non-37006 callback, including the completing one.
          Message msg = hd.obtainMessage(30016, (int) progressPer);
          hd.sendMessage(msg);
        }
      }
    }else{
      // A "file not found" error also deletes the local file before the entry is removed and its
      // row goes from downloading to failed.
      if(error.getErrorMessage().contains("file not found")){
        File file = new File(localAllPath);
        file.delete();
      }
      LogX.trace(TAG, error.getErrorCode(), 4);
      OSClibraryApplication.getInstance().getDownLoadMap().remove(cloudAllPath);
      DownLoadFileItemDBProvider.getInstance().updateToFileStatus(localAllPath, -1, STATUS_DOWNLOAD_FAILED, STATUS_DOWNLOADING);
      Message msg = hd.obtainMessage(30017, error.getErrorCode());
      hd.sendMessage(msg);
    }

  }

  /**
   * Collects map entries in the waiting status and sorts them with compareTo, which puts the
   * smallest downloadTime first because they share one status. The first entry is switched to
   * downloading both in the map and in its row. Nothing changes when the map is empty or no entry
   * is waiting.
   */
  public void changeDownloadStatus() {
    // Copies the keys first so the loop walks a fixed array.
    Object[] ls = OSClibraryApplication.getInstance().getDownLoadMap().keySet().toArray();
    if (ls.length == 0) {
      return;
    }
    ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
    for (Object item : ls) {
      DownloadItem di = OSClibraryApplication.getInstance()
          .getDownLoadMap()
          .get(item);
      if (di.status == STATUS_WAITING_DOWNLOAD) {
        list.add(di);
      }
    }
    Collections.sort(list);
    if (!list.isEmpty() &&
        OSClibraryApplication.getInstance()
            .getDownLoadMap()
            .containsKey(list.get(0).cloudAllPath)) {
      OSClibraryApplication.getInstance()
          .getDownLoadMap()
          .get(list.get(0).cloudAllPath).status = STATUS_DOWNLOADING;
      DownLoadFileItemDBProvider.getInstance().updateToFileStatus(list.get(0).localAllPath, -1,
          STATUS_DOWNLOADING,
          STATUS_WAITING_DOWNLOAD);
    }
  }

}
