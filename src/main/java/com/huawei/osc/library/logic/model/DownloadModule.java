/*
 * Holds the fields of one downloaded or downloading file and turns them into ContentValues for a
 * database row. instanceToCV builds the stored cloud path from the container, cloudPath and
 * cloudName, and the saved path from savePath plus saveName. compareTo gives the queue order
 * DownloadItem uses to pick the next download.
 */
package com.huawei.osc.library.logic.model;

import android.content.ContentValues;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.utils.DateTools;

import java.util.Date;

public class DownloadModule extends Module implements Comparable<DownloadModule> {

  public int fileType;
  public String saveName;
  public String savePath;
  public String cloudName;
  public String cloudPath;
  public String cloudAllPath;
  public String localAllPath;
  public String versionId;
  public String fileMD5;
  public long fileLength;
  public String lastReadTime;
  public String downloadTime;
  public long downloadedLength;
  /**
   * One of the DownloadItem STATUS_ constants, and the first sort key in compareTo.
   */
  public int status;
  public int state;

  public void setSaveName(String saveName) {
    this.saveName = saveName;
  }

  public void setSavePath(String savePath) {
    this.savePath = savePath;
  }

  public void setCloudName(String cloudName) {
    this.cloudName = cloudName;
  }

  public void setCloudPath(String cloudPath) {
    this.cloudPath = cloudPath;
  }

  public void setVersionId(String versionId) {
    this.versionId = versionId;
  }

  public void setFileMD5(String fileMD5) {
    this.fileMD5 = fileMD5;
  }

  public void setFileLength(long fileLength) {
    this.fileLength = fileLength;
  }

  public void setDownloadTime(String downloadTime) {
    this.downloadTime = downloadTime;
  }

  public void setLastReadTime(String lastReadTime) {
    this.lastReadTime = lastReadTime;
  }

  public void setDownloadedLength(long downloadedLength) {
    this.downloadedLength = downloadedLength;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setState(int state) {
    this.state = state;
  }

  /**
   * Builds column values for this file. cloud_path becomes "/" + container + cloudPath +
   * cloudName, so container "c1", cloudPath "/docs/" and name "a.txt" give "/c1/docs/a.txt".
   * version_id is written as a fixed value instead of versionId, and last_read_time is stamped
   * with the current time instead of lastReadTime.
   */
  public ContentValues instanceToCV(String container) {
    ContentValues cv = new ContentValues();
    cv.put("account_name", OSClibraryApplication.getInstance().getAccountName());
    cv.put("cloud_file_name", this.cloudName);
    cv.put("cloud_path", "/" + container + this.cloudPath + this.cloudName);
    cv.put("version_id", "");
    cv.put("save_path", this.savePath + this.saveName);
    cv.put("save_name", this.saveName);
    cv.put("file_md5", this.fileMD5);
    cv.put("file_length", this.fileLength);
    cv.put("downloaded_length", this.downloadedLength);
    cv.put("download_time", this.downloadTime);
    cv.put("last_read_time",
        DateTools.parseDate2Str(new Date(), DateTools.YYYY_MM_DD_HH_MM_SS));
    cv.put("status", this.status);
    cv.put("state", this.state);
    return cv;
  }

  /**
   * Orders by status ascending, then by the downloadTime string; for example a waiting item (2)
   * sorts after a downloading one (1). When statuses match, both downloadTime values must be
   * non-null, and string order matches time order only for a fixed-width format.
   */
  @Override
  public int compareTo(DownloadModule another) {
    return this.status > another.status ? 1
        : this.status == another.status ? this.downloadTime.compareTo(another.downloadTime) * 1 : -1;
  }
}
