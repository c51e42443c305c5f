/*
 * Version record whose natural order puts the newest upload first, using createTime parsed by
 * DateTools. A missing createTime, or one for which the parser returns null, counts as time 0 and
 * so sorts after all dated versions.
 */
package com.huawei.osc.library.oscobject;

import com.huawei.osc.library.utils.DateTools;

import java.util.Date;

/**
 * 文件的一个历史版本，排序时最新的在前
 */
public class FileVersion implements Comparable<FileVersion> {

    /**
     * 版本号
     */
    private String versionId;
    /**
     * 上传时间
     */
    private String createTime;
    /**
     * 文件大小
     */
    private String size;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    private long getTime() {
        Date date = createTime == null ? null
                : DateTools.parseStr2Date(createTime, DateTools.YYYY_MM_DD_HH_MM_SS);
        return date == null ? 0 : date.getTime();
    }

    @Override
    public int compareTo(FileVersion another) {
        long time = getTime();
        long anotherTime = another.getTime();
        // Descending by time: 10:00 against 09:00 returns -1, so the 10:00 version comes first,
        // and equal times give 0. Comparing instead of subtracting avoids casting a long
        // difference to int.
        return time == anotherTime ? 0 : time > anotherTime ? -1 : 1;
    }
}
