/*
 * Contract constants for the content provider at AUTHORITY: for each of seven tables, its content
 * URI, Android MIME types and column names. Every table class extends BaseColumns, directly or
 * through AccountBaseColumns, so each has _ID ("_id"). Those built on AccountBaseColumns also
 * carry ACCOUNT_NAME for per-account filtering. Callers such as CacheHelper pass CONTENT_URI and
 * these names to ContentResolver queries and deletes.
 */
package com.huawei.osc.library.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class OSC {
    public static final String AUTHORITY = "com.huawei.osc.provider.OSC";

    /**
     * Adds the account_name column to BaseColumns; UserLog, UploadDBItem and DownloadDBItem take
     * it from here, and CacheHelper filters download rows by it.
     */
    public interface AccountBaseColumns extends BaseColumns {
        String ACCOUNT_NAME = "account_name";
    }

    /**
     * Picture has no account column, unlike UserLog, UploadDBItem and DownloadDBItem.
     */
    public static final class Picture implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/picture");
        /**
         * Per the Android vnd.android.cursor convention, the dir type describes a set of rows and
         * the item type a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.picture";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.picture";

        public static final String PICTURE_URL = "pictureUrl";
        public static final String PICTURE_DATA = "pictureData";
        public static final String PICTURE_MD5 = "pictureMD5";

        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        /**
         * Generic columns data_1 to data_5 repeat in every table; nothing in this class gives them
         * a meaning.
         */
        public static final String DATA1 = "data_1";
        public static final String DATA2 = "data_2";
        public static final String DATA3 = "data_3";
        public static final String DATA4 = "data_4";
        public static final String DATA5 = "data_5";

        /**
         * Private constructors here and in each table class keep these constant holders from being
         * instantiated.
         */
        private Picture() {
        }
    }

    /**
     * 介质虚拟文件系统
     */
    public static final class FileItem implements BaseColumns {
        /*
         * The MIME type of {@link #CONTENT_URI} providing a directory of file items.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.fileitem";

        /*
         * The MIME type of a single file item.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.fileitem";

        /*
         * The content:// style URL of this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/fileitem");

        /**
         * Column strings do not always follow the constant names: IS_GETED_INFO maps to
         * "isGettedInfo" and FILE_TYPE to "filetype". Queries should go through the constants.
         */
        public static final String FILE_NAME = "fileName";
        public static final String FILE_PATH = "filePath";
        public static final String FILE_TYPE = "filetype";
        public static final String FILE_MD5 = "fileMD5";
        public static final String FILE_PARENT = "fileParent";
        public static final String CREATE_TIME = "createTime";
        public static final String IS_GETED_INFO = "isGettedInfo";
        public static final String ISDIRECTORY = "isDirectory";
        public static final String FILE_COUNT = "fileCount";
        public static final String DIR_COUNT = "dirCount";
        public static final String FILE_SIZE = "fileSize";
        public static final String MODIFY_TIME = "modifyTime";
        public static final String ISPHOTOSUPPORT = "isPhotoSupport";

        /**
         * isDirectory has no direction, so SQL sorts it ascending, then filePath ascending.
         */
        public static final String DEFAULT_SORT_ORDER = "isDirectory ,filePath ASC";

        public static final String DATA1 = "data_1";
        public static final String DATA2 = "data_2";
        public static final String DATA3 = "data_3";
        public static final String DATA4 = "data_4";
        public static final String DATA5 = "data_5";

        private FileItem() {
        }
    }

    /**
     * 网盘文件系统
     */
    public static final class NetDiskFileItem implements BaseColumns {
        /*
         * The MIME type of {@link #CONTENT_URI} providing a directory of net disk file items.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.netdiskfileitem";

        /*
         * The MIME type of a single net disk file item.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.netdiskfileitem";

        /*
         * The content:// style URL of this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/netdiskfileitem");

        /**
         * Same column names as FileItem; only the URI and MIME types set this table apart from
         * FileItem.
         */
        public static final String FILE_NAME = "fileName";
        public static final String FILE_PATH = "filePath";
        public static final String FILE_TYPE = "filetype";
        public static final String FILE_MD5 = "fileMD5";
        public static final String FILE_PARENT = "fileParent";
        public static final String CREATE_TIME = "createTime";
        public static final String IS_GETED_INFO = "isGettedInfo";
        public static final String ISDIRECTORY = "isDirectory";
        public static final String FILE_COUNT = "fileCount";
        public static final String DIR_COUNT = "dirCount";
        public static final String FILE_SIZE = "fileSize";
        public static final String MODIFY_TIME = "modifyTime";
        public static final String ISPHOTOSUPPORT = "isPhotoSupport";

        public static final String DEFAULT_SORT_ORDER = "isDirectory ,filePath ASC";

        public static final String DATA1 = "data_1";
        public static final String DATA2 = "data_2";
        public static final String DATA3 = "data_3";
        public static final String DATA4 = "data_4";
        public static final String DATA5 = "data_5";

        private NetDiskFileItem() {
        }
    }

    public static final class Album implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/album");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.album";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.album";

        /**
         * Album has its own "account" column rather than AccountBaseColumns' account_name, so
         * account filters here must use ACCOUNT.
         */
        public static final String ACCOUNT = "account";

        public static final String PICTURE_NAME = "picture_name";
        public static final String PICTURE_PATH = "picture_path";
        public static final String ALBUM_PATH = "album_path";
        public static final String ALBUM_NAME = "album_name";
        public static final String THUMB_PATH = "thumb_path";

        public static final String TIME_MODIFIED = "time_modified";
        public static final String TIME_UPLOAD = "time_upload";
        public static final String UPLOADED = "uploaded";
        /**
         * SIZE maps to the column "picture_size", not "size".
         */
        public static final String SIZE = "picture_size";
        public static final String SELECTED = "selected";

        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        public static final String DATA1 = "data_1";
        public static final String DATA2 = "data_2";
        public static final String DATA3 = "data_3";
        public static final String DATA4 = "data_4";
        public static final String DATA5 = "data_5";

        private Album() {
        }

    }

    /**
     * 数据库用户操作日志
     */
    public static final class UserLog implements AccountBaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/userlog");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.userlog";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.userlog";

        /**
         * 操作序号
         */
        public static final String USER_LOG_NUMBER = "number";

        /**
         * 操作类型
         */
        public static final String USER_LOG_OPERATETYPE = "operateType";
        /**
         * 操作状态
         */
        public static final String USER_LOG_STATUS = "status";

        /**
         * 创建时间
         */
        public static final String USER_LOG_CREATETIME = "creatTime";

        /**
         * 描述
         */
        public static final String USER_LOG_DESCRIPTION = "description";

        /**
         * "_id" with no direction sorts ascending.
         */
        public static final String DEFAULT_SORT_ORDER = "_id";
        /**
         * Newest log entry first; the string repeats the column name "creatTime" used by
         * USER_LOG_CREATETIME, so both must change together.
         */
        public static final String LAST_OPERATOR_ORDER = "creatTime DESC";

        private UserLog() {
        }

    }

    /**
     * Per-account upload table; the sort orders below are built from STATUS and UPLOAD_TIME, so
     * they follow any rename of those columns.
     */
    public static final class UploadDBItem implements AccountBaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/uploaditem");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.uploaditem";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.uploaditem";

        public static final String FILE_LENGTH = "file_length";
        public static final String UPLOADED_LENGTH = "uploaded_length";

        public static final String FILE_NAME = "file_name";
        public static final String FILE_MD5 = "file_md5";

        public static final String CLOUD_PATH = "cloud_path";
        public static final String CLOUD_NAME = "cloud_file_name";
        public static final String LOCAL_PATH = "local_path";

        public static final String STATUS = "status";

        public static final String UPLOAD_ID = "upload_id";
        public static final String UPLOADED_PART_ID = "uploaded_part_id";

        public static final String UPLOAD_TIME = "upload_time";
        public static final String PC_UPLOAD = "pc_upload";

        public static final String DEFAULT_SORT_ORDER = UPLOAD_TIME + " DESC";
        /**
         * Expands to "status ASC, upload_time DESC": lowest status first, newest upload first
         * within each status.
         */
        public static final String DEFAULT_SORT_ORDER1 = STATUS + " ASC, " + UPLOAD_TIME + " DESC";

        public static final String DATA1 = "data_1";
        public static final String DATA2 = "data_2";
        public static final String DATA3 = "data_3";
        public static final String DATA4 = "data_4";
        public static final String DATA5 = "data_5";

        private UploadDBItem() {
        }

    }

    /**
     * Per-account download table that CacheHelper reads for eviction. It selects _id, save_path
     * and file_length where status is 0 or 3, oldest last_read_time first.
     */
    public static final class DownloadDBItem implements AccountBaseColumns {

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/downloaditem");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawei.downloaditem";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawei.downloaditem";

        /**
         * CacheHelper reads this column as a string and parses it with Long.parseLong, so it must
         * hold a whole number.
         */
        public static final String FILE_LENGTH = "file_length";
        public static final String DOWNLOADED_LENGTH = "downloaded_length";

        public static final String FILE_MD5 = "file_md5";
        public static final String VERSION_ID = "version_id";

        public static final String CLOUD_PATH = "cloud_path";
        public static final String CLOUD_NAME = "cloud_file_name";
        /**
         * Local file path. CacheHelper deletes the file here during eviction and skips rows whose
         * file is missing.
         */
        public static final String SAVE_PATH = "save_path";
        public static final String SAVE_NAME = "save_name";

        /**
         * A separate column from STATE ("state") below; status values 0 and 3 are the ones
         * CacheHelper treats as evictable.
         */
        public static final String STATUS = "status";

        /**
         * Drives least-recently-read eviction; LAST_READ_ASC_ORDER gives the same oldest-first
         * order that CacheHelper spells out inline.
         */
        public static final String LAST_READ_TIME = "last_read_time";
        public static final String DOWNLOAD_TIME = "download_time";

        /**
         * Expands to "status ASC, download_time DESC".
         */
        public static final String DEFAULT_SORT_ORDER = STATUS + " ASC, " + DOWNLOAD_TIME + " DESC";
        public static final String LAST_READ_DESC_ORDER = LAST_READ_TIME + " DESC";
        public static final String LAST_READ_ASC_ORDER = LAST_READ_TIME + " ASC";

        public static final String DATA1 = "data_1";
        public static final String DATA2 = "data_2";
        public static final String DATA3 = "data_3";
        public static final String DATA4 = "data_4";
        public static final String DATA5 = "data_5";

        public static final String STATE = "state";

        private DownloadDBItem() {
        }
    }

}
