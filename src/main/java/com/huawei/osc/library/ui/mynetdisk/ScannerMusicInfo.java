/*
 * Handles music files after download. It asks the media scanner to index one file or the OSC
 * folder, reads a track's duration from MediaStore, and fetches a remote file's final 250 bytes.
 * getFileContent is asynchronous: when the response arrives, its listener records a download row
 * and writes the bytes at the file's tail offset. The listener then sends message 448 to the given
 * Handler whenever the response carries no error, even if writing the bytes failed.
 */
package com.huawei.osc.library.ui.mynetdisk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.exception.SDNotEnouchSpaceException;
import com.huawei.osc.library.exception.SDUnavailableException;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.requestobject.OSCFileOperator;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.log.LogX;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

public class ScannerMusicInfo {
	
    private static final String TAG = "---ScannerMusicInfo---";

    private static ScannerMusicInfo instance;

    /**
     * Number of trailing bytes requested, buffered and written by getFileContent.
     */
    private static final int CONTENT_LENGTH = 250;
    
    public static String name = "get_duration7.";
    
    private ScannerMusicInfo() {

    }

    public static ScannerMusicInfo getInstance() {
        if (instance == null) {
            instance = new ScannerMusicInfo();
        }

        return instance;
    }

    /**
     * Adds "/mnt" with no separator, so localPath must begin with "/". For example,
     * "/sdcard/OSC/a.mp3" becomes "/mnt/sdcard/OSC/a.mp3", the form used in file URIs and
     * MediaStore lookups.
     */
    private String addMnt(String localPath) {
        String tempFile = "/mnt" + localPath;
        return tempFile;
    }

    /**
     * 扫描下载下来的路径 
     */

    public void scanMusicCurrentFile(Context context, String localPath) {
        String tempFile = addMnt(localPath);
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + tempFile)));
    }

    /**
     * 根据下载下来的路径 返回相应歌曲的时长
     */
    public int getMusicCurrentInfo(Context context, String localPath) {
        String tempFile = addMnt(localPath);
        Cursor query = searchMusic(context, tempFile);
        return buildFromSystem(query);
    }

    
    /**
     * 从查询结果中读取歌曲时长
     */
    public int buildFromSystem(Cursor query) {
        int duration = 0;
        // A null or empty cursor yields a duration of 0.
        if (query == null || query.getCount() == 0) {
            return duration;
        }
        query.moveToFirst();
        int artistColumn = query
                .getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
        // Only the first matching row is read; MediaStore reports DURATION in milliseconds.
        duration = query.getInt(artistColumn);
        query.close();
        return duration;
    }

    private Cursor searchMusic(Context context, String tempFile) {
        // The trailing % makes LIKE match every path that starts with tempFile, so several tracks
        // can match and searchMusic returns them all.
        String selection = MediaStore.Audio.Media.DATA + " like ?";
        String[] selectionArgs = new String[] {tempFile + "%" };
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                        MediaStore.Audio.AudioColumns.DATA,
                        MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.ALBUM_ID }, selection,
                selectionArgs, null);
        return cursor;
    }
    

    /**
     * 根据传入的文件大小 获取文件的后250个字节的内容
     */
    public void getFileContent(final Handler handler, final String localPath,
            final String cloudPath, final String filename, final int fileSize, final String containerId) {
        // Builds the byte range text from the size. For example, fileSize 10000 gives
        // "9750-10000".
        String temp = (fileSize - CONTENT_LENGTH) + "-" + fileSize;
        OSClibraryApplication
        .getOSCRestfulGeneralServiceAPI().getFileContent(448, cloudPath, filename,
                null, temp, new OSCFileOperator.OnGetFileContentListener() {
            @Override
            public void onFileContentGot(int reqeustId, Object file,
                    com.huawei.osc.library.oscobject.Error error, HashMap<String, String> responseHeaderMap) {
                if (error == null) {
                    if (file != null && file instanceof InputStream) {
                        InputStream is = null;
                        try {
                            // 1.向Download 数据库里面插入一条数据
                        	String localPathTemp = localPath.substring(0, localPath.lastIndexOf("/") + 1);
                            insertDb(filename, cloudPath, localPathTemp, fileSize, containerId);
                            
                            // 2. 将文件的最后的内容写到文件里面
                            byte[] buffer = new byte[CONTENT_LENGTH];
                            is = (InputStream) file;
                            // read may return fewer bytes than asked, so the loop keeps filling
                            // until 250 bytes arrive or the stream ends. Any unfilled bytes stay
                            // zero and are still written.
                            int offset = 0;
                            int count;
                            while (offset < buffer.length
                                    && (count = is.read(buffer, offset, buffer.length - offset)) != -1) {
                                offset += count;
                            }
                            
                            // Places the buffer at the file's tail. With fileSize 10000, it covers
                            // positions 9750 to 10000.
                            FileHelper.writePositionFile(localPathTemp, filename,
                                    fileSize - CONTENT_LENGTH, fileSize, buffer);
                        } catch (IOException e) {
                            LogX.trace(TAG,
                                    "***download file last 150 byte error "
                                            + e.getMessage(), Log.INFO);
                        } catch (SDUnavailableException e) {
                            LogX.trace(TAG,
                                    "***download file last 150 byte error "
                                            + e.getMessage(), Log.INFO);
                        } catch (SDNotEnouchSpaceException e) {
                            LogX.trace(TAG,
                                    "***download file last 150 byte error "
                                            + e.getMessage(), Log.INFO);
                        } finally {
                            // The stream is closed whether the write succeeded or failed.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    LogX.trace(TAG,
                                            "***download file last 150 byte error "
                                                    + e.getMessage(), Log.INFO);
                                }
                            }
                        }
                    }
                    // Sent whenever the response has no error, even if the body was not an
                    // InputStream or writing it failed.
                    handler.sendEmptyMessage(448);
                }
            }
        });
    }

    /**
     * Builds a record with zero progress and the full file length, then saves it through
     * insertFileItem2DB. There, savePath + saveName equals localAllPath.
     */
    private void insertDb(String name, String cloudPath, String localPath, int fileSize, String containerId) {
        DownloadItem item = new DownloadItem();
        item.cloudName = name;
        item.saveName = name;
        item.savePath = localPath;
        item.downloadTime = DateTools.parseDate2Str(new Date(),
                DateTools.YYYY_MM_DD_HH_MM_SS);
        item.fileLength = Long.valueOf(fileSize);
        item.downloadedLength = 0;
        item.localAllPath = localPath + name;
        // A path under the non-empty share container id is stored without that prefix. For
        // example, with id "S" and cloudPath "/S/docs/", cloudPath becomes "/docs/" and
        // cloudAllPath becomes "/S/docs/a.mp3". replace removes every occurrence, not just the
        // leading one.
        if (cloudPath.startsWith("/" + FusionField.SHARE_CONTAINER_ID)
                && FusionField.SHARE_CONTAINER_ID != null
                && !"".equals(FusionField.SHARE_CONTAINER_ID)) {
            item.cloudAllPath = cloudPath + name;
            item.cloudPath = cloudPath.replace("/" + FusionField.SHARE_CONTAINER_ID, "");
            DownLoadFileItemDBProvider.getInstance().insertFileItem2DB(item,
                    containerId);
        } else {
            // Other paths get the container id prepended. For example, containerId "C" and
            // "/docs/" give "/C/docs/a.mp3".
            item.cloudAllPath = "/" + containerId + cloudPath + name;
            item.cloudPath = cloudPath;
            DownLoadFileItemDBProvider.getInstance().insertFileItem2DB(item,
                    containerId);
        }
    }
    
    /**
     * 扫描SD卡上OSC目录中的歌曲
     */
    public void scanAllMusic(Context context) {
        // Broadcasts ACTION_MEDIA_MOUNTED for the OSC folder on external storage rather than
        // scanning a single file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                .parse("file://"
                        + Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + "/OSC/")));

    }
}
