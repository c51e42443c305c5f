/*
 * Keeps the download-record table current for the signed-in account by sending queries, inserts,
 * updates and deletes through the current activity's ContentResolver to one content URI. Rows are
 * matched by save path or cloud path, always together with the account name from the application
 * instance, except in the two status queries when no account filter is built. Writers record read
 * time, downloaded length and status, and readers turn rows into progress percentages or FileItem
 * maps keyed by cloud path. Every call needs FusionField.currentActivity set beforehand.
 */
package com.huawei.osc.library.ui.mynetdisk;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.utils.DateTools;

import java.util.Date;
import java.util.HashMap;

public class DownLoadFileItemDBProvider
{
    /**
     * Created on the first getInstance call and reused after that; the class holds no other state.
     */
    private static DownLoadFileItemDBProvider instance = null;

    private DownLoadFileItemDBProvider()
    {

    }

    public static DownLoadFileItemDBProvider getInstance()
    {
        if (instance == null)
        {
            instance = new DownLoadFileItemDBProvider();
        }
        return instance;
    }

    /**
     * Marks the record for the file's cloud path with state 1 and stamps last_read_time with the
     * current time formatted by DateTools.
     */
    public void updateToFileItem(FileItem fi)
    {
        ContentValues cv = new ContentValues();
        cv.put("state", 1);
        cv.put("last_read_time", DateTools.parseDate2Str(
                new Date(), DateTools.YYYY_MM_DD_HH_MM_SS));
        StringBuffer sb = new StringBuffer("cloud_path").append("=?").append(" and ").append("account_name").append("=?");
        // String.valueOf means a null account name is sent as the text "null" rather than as a
        // null argument.
        FusionField.currentActivity.getContentResolver().update(
                OSC.DownloadDBItem.CONTENT_URI, cv, sb.toString(),
                new String[] { fi.getCanonicalName(), String.valueOf(OSClibraryApplication.getInstance().getAccountName()) });
    }

    /**
     * Stores the downloaded length and also sets status "0" once the length is within 10 bytes of
     * the expected size.
     */
    public void updateToFileSize(String filePath, long size, long fileSize)
    {
        ContentValues cv = new ContentValues();
        cv.put("downloaded_length", new StringBuilder().append(size).toString());
        // A size of 995 against 1000 satisfies the range check (995 > 990 and 995 < 1010) and sets
        // status 0. A size of 980 does not, so only downloaded_length is written.
        if(size == fileSize || (size < (fileSize + 10) && size > (fileSize - 10)))
        {
            cv.put("status", "0");
        }
        StringBuffer sb = new StringBuffer("save_path").append("=?").append(" and ").append("account_name").append("=?");
        FusionField.currentActivity.getContentResolver().update(
                OSC.DownloadDBItem.CONTENT_URI, cv, sb.toString(),
                new String[] { filePath, String.valueOf(OSClibraryApplication.getInstance().getAccountName()) });
    }

    /**
     * A size of -1 leaves both length columns untouched and changes only the status. Otherwise
     * both columns get the same size, so the file length becomes the downloaded length.
     */
    public void updateToFileStatus(String filePath, long size, int new_status, int old_status)
    {
        ContentValues cv = new ContentValues();
        if(size != -1)
        {
            cv.put("downloaded_length", size);
            cv.put("file_length", size);
        }
        cv.put("status", new_status);
        // A row matches when its status is still old_status or its file_length already equals
        // size. With old_status 2 and size 500, a row whose status is already 5 is still updated
        // if its file_length is 500.
        StringBuffer sb = new StringBuffer("save_path").append("=?").append(" and ").append("account_name").append("=? and (").append("status").append("='").append(old_status).append("' or ").append("file_length").append("='").append(size).append("')");
        FusionField.currentActivity.getContentResolver().update(
                OSC.DownloadDBItem.CONTENT_URI, cv, sb.toString(),
                new String[] { filePath, String.valueOf(OSClibraryApplication.getInstance().getAccountName()) });
    }
    
    /**
     * Unlike the three-argument overload, this never changes the status.
     */
    public void updateToFileSize(String filePath, long size)
    {
        ContentValues cv = new ContentValues();
        cv.put("downloaded_length", size);
        StringBuffer sb = new StringBuffer("save_path").append("=?").append(" and ").append("account_name").append("=?");
        FusionField.currentActivity.getContentResolver().update(
                OSC.DownloadDBItem.CONTENT_URI, cv, sb.toString(),
                new String[] { filePath, String.valueOf(OSClibraryApplication.getInstance().getAccountName()) });
    }

    /**
     * Finds or creates the record for item.savePath + item.saveName and writes its row id and
     * resume offset back into the item, so later writes can target the row.
     */
    public void insertFileItem2DB(DownloadItem item, String containerId)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("save_path");
        sb.append("=?").append(" and ").append("account_name").append("=?");
        Cursor c = FusionField.currentActivity.getContentResolver().query(
                OSC.DownloadDBItem.CONTENT_URI, null, sb.toString(),
                new String[] { item.savePath + item.saveName,
                        String.valueOf(OSClibraryApplication.getInstance().getAccountName()) }, null);
        // No row exists for this path and account, so a fresh download starts at offset 0.
        if(c.getCount() == 0)
        {
            Uri uri = FusionField.currentActivity.getContentResolver().insert(
                    OSC.DownloadDBItem.CONTENT_URI,
                    item.instanceToCV(containerId));
            // The id is read from the second path segment of the returned URI. A path of two
            // segments such as x/42 gives id 42, and a non-numeric segment makes parseInt throw.
            item.id = Integer.parseInt(uri.getPathSegments().get(1));
            item.downloadedLength = 0;
        }
        else
        {
            // Only the first matching row is used. Its stored downloaded_length becomes the resume
            // offset and its download_time is refreshed.
            c.moveToFirst();
            item.id = c.getInt(c.getColumnIndex("_id"));
            item.downloadedLength = c.getLong(c
                    .getColumnIndex("downloaded_length"));
            // The selection buffer is reused for an update keyed only by _id, so no selection
            // arguments are passed.
            sb.setLength(0);
            sb.append("_id").append("=").append(item.id);
            ContentValues cv = new ContentValues();
            cv.put("download_time", DateTools.parseDate2Str(
                    new Date(), DateTools.YYYY_MM_DD_HH_MM_SS));
            FusionField.currentActivity.getContentResolver().update(
                    OSC.DownloadDBItem.CONTENT_URI, cv, sb.toString(), null);
        }
        // Closed on both branches. An exception in either branch would leave it open.
        c.close();
        
    }

    /**
     * Reports whether any row matches the filter.
     */
    public boolean getDownloadRecords(int status)
    {
        StringBuffer selection = new StringBuffer();
        String[] selectionArgs = null;
        // For any other status the query carries an empty selection and null arguments, so no
        // account or status condition is added.
        if (status == 0 || status == 1)
        {
            selection.append("account_name").append("=? and ");
            selection.append("status")
                    .append(" = ").append(status);
            selectionArgs = new String[] { String.valueOf(OSClibraryApplication.getInstance().getAccountName()) };
        }
        Cursor c = FusionField.currentActivity.getContentResolver().query(
                OSC.DownloadDBItem.CONTENT_URI, null, selection.toString(),
                selectionArgs, null);
        boolean flag = false;
        if (c.getCount() != 0)
        {
            flag = true;
        }
        c.close();
        return flag;
    }
    
    /**
     * Removes this account's record for the local save path. The argument order matches the order
     * of the placeholders, account first.
     */
    public void cancelDownload(String localPath)
    {
        StringBuffer selection = new StringBuffer();
        selection.append("account_name").append("=? and ");
        selection.append("save_path").append(" = ?");
        FusionField.currentActivity.getContentResolver().delete(
                OSC.DownloadDBItem.CONTENT_URI, selection.toString(),
                new String[] {String.valueOf(OSClibraryApplication.getInstance().getAccountName()), localPath});
    }
    
    /**
     * Returns 0 when no row matches. With several matches only the first row's value is returned.
     */
    public long getFileDownloadedLength(String cloudPath)
    {
        StringBuffer selection = new StringBuffer();
        selection.append("account_name").append("=? and ");
        selection.append("cloud_path").append("=?");
        Cursor c = FusionField.currentActivity.getContentResolver().query(
                OSC.DownloadDBItem.CONTENT_URI, null, selection.toString(),
                new String[] { String.valueOf(OSClibraryApplication.getInstance().getAccountName()), cloudPath }, null);
        long downloadedLength = 0;
        if (c.getCount() != 0)
        {
            c.moveToFirst();
            downloadedLength = c.getLong(c
                    .getColumnIndex("downloaded_length"));
        }
        c.close();
        return downloadedLength;
    }
    
    /**
     * Returns an integer percentage computed from the stored file length and downloaded length.
     */
    public int getDownloadFileProgress(String cloudPath)
    {
        StringBuffer selection = new StringBuffer();
        selection.append("account_name").append("=? and ");
        selection.append("cloud_path").append("=?");
        Cursor c = FusionField.currentActivity.getContentResolver().query(
                OSC.DownloadDBItem.CONTENT_URI, null, selection.toString(),
                new String[] { String.valueOf(OSClibraryApplication.getInstance().getAccountName()), cloudPath }, null);
        int progress = 0;
        if (c.getCount() != 0)
        {
            c.moveToFirst();
            long fileSize = c.getLong(c
                    .getColumnIndex("file_length"));
            long downloadLength = c.getLong(c
                    .getColumnIndex("downloaded_length"));
            // The multiplication is done in long before the division, and integer division
            // truncates: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99. A zero or negative
            // file length yields 0 instead of dividing by zero.
            progress = fileSize > 0 ? (int) (downloadLength * 100 / fileSize) : 0;
        }
        c.close();
        return progress;
    }

    /**
     * Builds a map of cloud path to progress percentage for this account's rows with status 0, 1
     * or 3.
     */
    public HashMap<String, Integer> getDownloadedFiles()
    {
        StringBuffer selection = new StringBuffer();
        selection.append("account_name").append("=? and (");
        selection.append("status").append("=0 or ");
        selection.append("status").append("=1 or ");
        selection.append("status").append("=3").append(")");
        Cursor c = FusionField.currentActivity.getContentResolver().query(
                OSC.DownloadDBItem.CONTENT_URI, null, selection.toString(),
                new String[] { String.valueOf(OSClibraryApplication.getInstance().getAccountName()) }, null);
        HashMap<String, Integer> fileMap = new HashMap<String, Integer>();
        if (c.getCount() != 0)
        {
            c.moveToFirst();
            do
            {
                long fileSize = c.getLong(c
                        .getColumnIndex("file_length"));
                long downloadLength = c.getLong(c
                        .getColumnIndex("downloaded_length"));
                int progress = fileSize > 0 ? (int) (downloadLength * 100 / fileSize) : 0;
                // Rows that share a cloud path overwrite each other, so the last row read wins.
                fileMap.put(c.getString(c
                        .getColumnIndex("cloud_path")),
                        progress);
            }
            while (c.moveToNext());
        }
        c.close();
        return fileMap;
    }
    
    /**
     * Converts rows into FileItem objects keyed by cloud path, using the same status filter as
     * getDownloadRecords.
     */
    public HashMap<String, FileItem> getDownLoadFileItemMap(int status)
    {
        StringBuffer selection = new StringBuffer();
        String[] selectionArgs = null;
        if (status == 0 || status == 1)
        {
            selection.append("account_name").append("=? and ");
            selection.append("status")
                    .append(" = ").append(status);
            selectionArgs = new String[] { String.valueOf(OSClibraryApplication.getInstance().getAccountName()) };
        }
        Cursor c = FusionField.currentActivity.getContentResolver().query(
                OSC.DownloadDBItem.CONTENT_URI, null, selection.toString(),
                selectionArgs, null);
        HashMap<String, FileItem> fileMap = new HashMap<String, FileItem>();
        if (c.getCount() != 0)
        {
            c.moveToFirst();
            do
            {
                FileItem item = new FileItem();
                item.setCanonicalName(c.getString(c
                        .getColumnIndex("cloud_path")));
                item.setName(c.getString(c
                        .getColumnIndex("cloud_file_name")));
                // Every item built here is marked as a plain file: fileType 2 and isDirectory
                // false.
                item.fileType = 2;
                item.setStatus(c.getString(c
                        .getColumnIndex("status")));
                String fileSize = c.getString(c
                        .getColumnIndex("file_length"));
                item.setSize(fileSize);
                // Long.valueOf throws NumberFormatException if the stored text is not a number.
                item.downLoadedLength = Long.valueOf(c.getString(c
                        .getColumnIndex("downloaded_length")));
                item.isDirectory = false;
                // A row counts as still downloading whenever its file length differs from its
                // downloaded length. isDownloaded is always set to the opposite.
                item.isDownloading = Long.valueOf(fileSize) != item.downLoadedLength;
                item.isDownloaded = !item.isDownloading;
                item.localPath = c.getString(c
                        .getColumnIndex("save_path"));
                // Later rows with the same cloud path replace earlier ones.
                fileMap.put(item.getCanonicalName(), item);
            }
            while (c.moveToNext());
        }
        c.close();
        return fileMap;
    }
}
