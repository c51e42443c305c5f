/*
 * Holds the fields of one upload record, derives a file-type code from the file name's extension
 * and turns itself into ContentValues for a database row. compareTo puts the latest uploadTime
 * first.
 */
package com.huawei.osc.library.logic.model;

import android.content.ContentValues;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.utils.FileTypeIcon;

public class UploadModule extends Module implements Comparable<UploadModule> {
  public String fileName;
  public String localPath;
  public String cloudName;
  public String cloudPath;
  public String fileMD5;
  public long fileLength;
  public int fileType;
  public String uploadTime;
  public long uploadedLength;
  public String partIds;
  public String uploadId;
  public int status;
  public int pcUpload;
  public int uploadType;
  /**
   * Written to the data_1 column; it stays null unless assigned directly.
   */
  public String containerID = null;

  /**
   * Sets the file type from the text after the last dot. "report.pdf" passes "pdf" to
   * FileTypeIcon.switchIcon, "archive.tar.gz" passes "gz", and a name with no dot gets type 9. A
   * null name throws NullPointerException.
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
    int ps = fileName.lastIndexOf('.');
    if (ps == -1) {
      this.fileType = 9;
    } else {
      String fileTag = fileName.substring(ps + 1);
      this.fileType = FileTypeIcon.switchIcon(fileTag);
    }
  }

  public void setLocalPath(String localPath) {
    this.localPath = localPath;
  }

  public void setCloudName(String cloudName) {
    this.cloudName = cloudName;
  }

  public void setCloudPath(String cloudPath) {
    this.cloudPath = cloudPath;
  }

  public void setFileMD5(String fileMD5) {
    this.fileMD5 = fileMD5;
  }

  public void setFileLength(long fileLength) {
    this.fileLength = fileLength;
  }

  public void setUploadTime(String uploadTime) {
    this.uploadTime = uploadTime;
  }

  public void setUploadedLength(long uploadedLength) {
    this.uploadedLength = uploadedLength;
  }

  public void setPartIds(String partIds) {
    this.partIds = partIds;
  }

  public void setUploadId(String uploadId) {
    this.uploadId = uploadId;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setPcUpload(int pcUpload) {
    this.pcUpload = pcUpload;
  }


  /**
   * Builds column values for this record; uploaded_part_id and upload_id keep the multipart state
   * from partIds and uploadId. fileType and uploadType are not written.
   */
  public ContentValues instanceToCV() {
    ContentValues cv = new ContentValues();
    cv.put("account_name", OSClibraryApplication.getInstance().getAccountName());
    cv.put("file_name", this.fileName);
    cv.put("local_path", this.localPath);
    cv.put("cloud_file_name", this.cloudName);
    cv.put("cloud_path", this.cloudPath);
    cv.put("file_md5", this.fileMD5);
    cv.put("file_length", this.fileLength);
    cv.put("uploaded_length", this.uploadedLength);
    cv.put("upload_time", this.uploadTime);
    cv.put("uploaded_part_id", this.partIds);
    cv.put("upload_id", this.uploadId);
    cv.put("status", this.status);
    cv.put("pc_upload", this.pcUpload);
    cv.put("data_1", this.containerID);
    return cv;
  }

  /**
   * Reverses string order of uploadTime, so later times sort first when the format sorts
   * lexically. uploadTime must be non-null on both items.
   */
  @Override
  public int compareTo(UploadModule another) {
    return this.uploadTime.compareTo(another.uploadTime) * -1;
  }
}
