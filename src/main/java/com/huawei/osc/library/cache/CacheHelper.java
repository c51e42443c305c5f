/*
 * Keeps the on-disk download cache within a per-account size limit, and can wipe it.
 * isLocalCacheEnough and checkLocalCacheEnough work out how many bytes a new file needs freed,
 * using the FusionField.localCacheThreshold value that getLocalCacheThreshold loads from
 * preferences. The first evicts the least recently read downloads to cover the gap; the second
 * only reports. Eviction reads the download table through FusionField.currentActivity's content
 * resolver, deletes the chosen rows and then their files.
 */
package com.huawei.osc.library.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.DownloadModule;
import com.huawei.osc.library.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheHelper {
    private static final String TAG = "---CacheHelper---";

    private static long getLocalCacheSize() {
        File downloadPathDir = new File(FusionField.DOWNLOAD_PATH);
        if (downloadPathDir.exists()) {
            return FileHelper.getFileSize(downloadPathDir);
        } else {
            return 0;
        }
    }

    /**
     * Returns true when a file of fileSize fits, evicting old downloads first if needed. Returns
     * false when evicting every eligible download would still not free enough, or when a file
     * delete fails.
     */
    public static boolean isLocalCacheEnough(long fileSize) {
        long needSpace = 0;
        // A threshold of 0 or less means no cache limit, so only free storage counts; e.g.
        // fileSize 50 with 30 free needs 20 freed.
        if (FusionField.localCacheThreshold <= 0) {
            needSpace = fileSize - FileHelper.getFreeSD();
            if (needSpace > 0) {
                return delLRULocalCache(needSpace);
            }
            return true;
        } else {
            // The threshold is in megabytes (100 becomes 104857600) and is compared directly with
            // getFreeSD. The smaller of the two is the cap. E.g. threshold 100 MB, free 500 MB,
            // cache 90 MB and file 20 MB give need = 110 − 100 = 10 MB to evict.
            if (FusionField.localCacheThreshold * 1024 * 1024 > FileHelper.getFreeSD()) {
                needSpace = (getLocalCacheSize() + fileSize) - FileHelper.getFreeSD();
            } else {
                needSpace = (getLocalCacheSize() + fileSize) - FusionField.localCacheThreshold * 1024 * 1024;
            }

            if (needSpace > 0) {
                return delLRULocalCache(needSpace);
            }
            return true;
        }
    }

    /**
     * Same space calculation as isLocalCacheEnough, but it never deletes: true when the file fits
     * now, false when room would have to be freed.
     */
    public static boolean checkLocalCacheEnough(long fileSize) {
        long needSpace = 0;
        if (FusionField.localCacheThreshold <= 0) {
            needSpace = fileSize - FileHelper.getFreeSD();
            if (needSpace > 0) {
                return false;
            } else {
                return true;
            }
        } else {
            if (FusionField.localCacheThreshold * 1024 * 1024 > FileHelper.getFreeSD()) {
                needSpace = (getLocalCacheSize() + fileSize) - FileHelper.getFreeSD();
            } else {
                needSpace = (getLocalCacheSize() + fileSize) - FusionField.localCacheThreshold * 1024 * 1024;
            }

            if (needSpace > 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Walks downloads oldest-read first, skips entries whose file is gone, and collects them until
     * their recorded lengths reach NeedSize. E.g. need 15 with lengths 10, 8, 20 picks the first
     * two (18). If the whole list falls short, nothing is deleted and false is returned.
     */
    private static boolean delLRULocalCache(long NeedSize) {
        boolean canDel = false;
        File localFile;
        List<DownloadModule> downloadedItems = getDownloadedItems();
        long canFreeSize = 0;
        List<DownloadModule> willDelList = new ArrayList<DownloadModule>();
        for (int i = 0; i < downloadedItems.size(); i++) {
            if (canFreeSize >= NeedSize) {
                break;
            } else {
                DownloadModule downloadModule = downloadedItems.get(i);
                localFile = new File(downloadModule.savePath);
                if (localFile == null) {
                    continue;
                }
                if (!localFile.exists()) {
                    continue;
                }
                canFreeSize += downloadModule.fileLength;
                willDelList.add(downloadModule);
            }
        }

        if (canFreeSize >= NeedSize) {
            canDel = true;
        } else {
            canDel = false;
        }

        // Rows are removed before any file, so the return value reflects only the file deletions;
        // a false result can come after the rows are already gone.
        if (canDel) {
            deleteDownloadItemsInDB(willDelList);
            return deleteFilesInLocalCache(willDelList);
        } else {
            return false;
        }
    }

    /**
     * Lists the current account's downloads with status 0 or 3, least recently read first.
     * file_length must hold a decimal number or Long.parseLong throws. A null cursor yields an
     * empty list.
     */
    private static List<DownloadModule> getDownloadedItems() {
        String selection = "(" + OSC.DownloadDBItem.STATUS + " = 0 or " + OSC.DownloadDBItem.STATUS
                + " = 3)"
                + " AND " + OSC.AccountBaseColumns.ACCOUNT_NAME + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(OSClibraryApplication.getInstance().getAccountName())};
        String orderBy = OSC.DownloadDBItem.LAST_READ_TIME + " ASC";
        List<DownloadModule> downloadModules = new ArrayList<DownloadModule>();
        Cursor cursor = FusionField.currentActivity.getContentResolver().query(OSC.DownloadDBItem.CONTENT_URI,
                new String[]{OSC.DownloadDBItem._ID, OSC.DownloadDBItem.SAVE_PATH, OSC.DownloadDBItem.FILE_LENGTH},
                selection, selectionArgs, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DownloadModule downloadModule = new DownloadModule();
                downloadModule.id = cursor.getInt(cursor.getColumnIndex(OSC.DownloadDBItem._ID));
                downloadModule.savePath = cursor.getString(cursor.getColumnIndex(OSC.DownloadDBItem.SAVE_PATH));
                downloadModule.fileLength = Long.parseLong(cursor.getString(cursor.getColumnIndex(OSC.DownloadDBItem.FILE_LENGTH)));
                downloadModules.add(downloadModule);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return downloadModules;
        } else {
            return downloadModules;
        }
    }

    private static void deleteDownloadItemsInDB(List<DownloadModule> willDelList) {
        // Picture._ID and DownloadDBItem._ID both resolve to the BaseColumns column "_id", so this
        // matches download rows by id.
        String where = OSC.Picture._ID + " = ?";
        for (DownloadModule downloadModule : willDelList) {
            FusionField.currentActivity.getContentResolver().delete(OSC.DownloadDBItem.CONTENT_URI, where,
                    new String[]{String.valueOf(downloadModule.id)});
        }
    }

    /**
     * Stops at the first file that is missing or cannot be deleted and returns false; later files
     * in the list stay on disk.
     */
    private static boolean deleteFilesInLocalCache(List<DownloadModule> willDelList) {
        boolean deleteAllSucceeded = true;
        for (DownloadModule downloadModule : willDelList) {
            File localFile = new File(downloadModule.savePath);
            if (localFile != null && localFile.exists()) {
                if (!localFile.delete()) {
                    deleteAllSucceeded = false;
                    break;
                }
            } else {
                deleteAllSucceeded = false;
                break;
            }
        }
        return deleteAllSucceeded;
    }

    public static void clearCache() {
        FileHelper.delDir(new File(FusionField.DOWNLOAD_PATH));
        clearLocalCacheFile();
    }

    /**
     * Checks FusionField.DOWNLOAD_NET_DISK_PATH, not DOWNLOAD_PATH; true only if its total size is
     * above zero.
     */
    public static boolean hasLocalCacheFile() {
        File localCacheFile = new File(FusionField.DOWNLOAD_NET_DISK_PATH);
        long cacheSize = FileHelper.getFileSize(localCacheFile);
        if (cacheSize > 0) {
            return true;
        }
        return false;
    }

    /**
     * Loads the limit in megabytes into the shared FusionField.localCacheThreshold from the
     * private "local_cache" preferences, key "<account>_cache_size", defaulting to 100. Both space
     * checks read this value.
     */
    public static void getLocalCacheThreshold(Context context) {
        SharedPreferences mSp = context.getSharedPreferences("local_cache", 0);
        FusionField.localCacheThreshold = mSp.getInt(OSClibraryApplication.getInstance().getAccountName() + "_" + "cache_size", 100);
    }

    /**
     * Removes every download row of the current account whatever its status; files on disk are not
     * touched here.
     */
    public static void clearLocalCacheFile() {
        String where = OSC.DownloadDBItem.ACCOUNT_NAME + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(OSClibraryApplication.getInstance().getAccountName())};
        FusionField.currentActivity.getContentResolver().delete(OSC.DownloadDBItem.CONTENT_URI, where, selectionArgs);
    }
}
