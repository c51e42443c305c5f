/*
 * Exposes one SQLite database of seven tables to other components as a ContentProvider. A static
 * UriMatcher routes each content URI to a table, and a URI ending in a numeric segment to one row
 * by _id. Queries go through SQLiteQueryBuilder, which applies a per-table projection map and a
 * per-table default sort, and each returned cursor is registered for change notification on the
 * queried URI. Single inserts, bulk inserts, deletes and updates switch on the same match codes
 * and delegate to private helpers or straight to SQLiteDatabase; the single insert, delete and
 * update paths notify observers afterwards. The nested open helper creates all tables on first
 * open, and every database operation reaches it through the helper field set in onCreate, so none
 * may run before the framework calls onCreate.
 */
package com.huawei.osc.library.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.osc.library.utils.log.LogX;

import java.util.HashMap;

/**
 * Apart from the helper field, the class keeps only static state: the matcher and the projection
 * maps are filled once in the static block and only read afterwards.
 */
public class OSCProvider extends ContentProvider
{
	private static final String TAG = "OSCProvider";

	/**
	 * File name the helper opens or creates in the app's database directory; changing it makes the
	 * provider start on a new, empty database.
	 */
	private static final String DATABASE_NAME = "osc.db";

	/**
	 * Version handed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on an
	 * existing file instead of onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Table names are used both in CREATE TABLE and in every read and write, but onCreate runs
	 * only once per file, so changing a value here renames the table only for newly created
	 * databases.
	 */
	private static final String PICTURE_TABLE = "picture";

	private static final String FILEINFO_TABLE = "fileinfo";

	private static final String UPLOADLIST_TABLE = "upload_list";

	private static final String DOWNLOADLIST_TABLE = "download_list";

	private static final String NETDISK_FILEINFO_TABLE = "netdiskfileinfo";

	private static final String ALBUM_TABLE = "album";

	private static final String USERLOG_TABLE = "userlog";

	/**
	 * Projection maps from the column name a caller requests to the column read; all are identity
	 * maps, so they act as per-table lists of accepted names, and a null projection selects every
	 * mapped column.
	 */
	private static HashMap<String, String> sPictureProjectionMap;

	private static HashMap<String, String> sFileItemProjectionMap;

	private static HashMap<String, String> sDownloadListProjectionMap;

	private static HashMap<String, String> sUploadListProjectionMap;

	private static HashMap<String, String> sNetdiskFileItemProjectionMap;

	private static HashMap<String, String> sAlbumMap;

	private static HashMap<String, String> sUserLogProjectionMap;

	/**
	 * Match codes returned by sUriMatcher: each odd code stands for a whole table and the next
	 * even code for one row of it, e.g. PICTURE 1 for picture and PICTURE_ID 2 for picture/5.
	 */
	private static final int PICTURE = 1;

	private static final int PICTURE_ID = 2;

	/**
	 * The URI path for this code is fileitem while the table is fileinfo; callers use the path,
	 * never the table name.
	 */
	private static final int FILEITEM = 3;

	private static final int FILEITEM_ID = 4;

	private static final int UPLOADLIST = 5;

	private static final int UPLOADLIST_ID = 6;

	private static final int DOWNLOADLIST = 7;

	private static final int DOWNLOADLIST_ID = 8;

	private static final int NETDISKFILEITEM = 9;

	private static final int NETDISKFILEITEM_ID = 10;

	private static final int ALBUM = 11;

	private static final int ALBUM_ID = 12;

	private static final int USERLOG = 13;

	private static final int USERLOG_ID = 14;

	/**
	 * Starting from NO_MATCH means any URI not added below matches -1, and every switch in the
	 * class then falls to its default and throws IllegalArgumentException.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Runs once at class load, before any provider method can use the matcher or the maps.
	 */
	static
	{
		// All patterns share one authority; '#' matches only a segment of digits, so picture/12
		// gives PICTURE_ID while picture/abc matches nothing and is rejected.
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "picture", PICTURE);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "picture/#", PICTURE_ID);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "fileitem", FILEITEM);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "fileitem/#", FILEITEM_ID);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "downloaditem", DOWNLOADLIST);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "downloaditem/#", DOWNLOADLIST_ID);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "uploaditem", UPLOADLIST);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "uploaditem/#", UPLOADLIST_ID);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "netdiskfileitem", NETDISKFILEITEM);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "netdiskfileitem/#", NETDISKFILEITEM_ID);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "album", ALBUM);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "album/#", ALBUM_ID);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "userlog", USERLOG);
		sUriMatcher.addURI("com.huawei.osc.provider.OSC", "userlog/#", USERLOG_ID);

		// Each map lists the columns of the matching CREATE TABLE below; a column added to a table
		// must also be added to its map, or SQLiteQueryBuilder rejects queries that name it.
		sPictureProjectionMap = new HashMap<String, String>();
		sPictureProjectionMap.put("_id", "_id");
		sPictureProjectionMap.put("pictureUrl", "pictureUrl");
		sPictureProjectionMap.put("pictureMD5", "pictureMD5");
		sPictureProjectionMap.put("pictureData", "pictureData");
		sPictureProjectionMap.put("data_1", "data_1");
		sPictureProjectionMap.put("data_2", "data_2");
		sPictureProjectionMap.put("data_3", "data_3");
		sPictureProjectionMap.put("data_4", "data_4");
		sPictureProjectionMap.put("data_5", "data_5");

		sFileItemProjectionMap = new HashMap<String, String>();
		sFileItemProjectionMap.put("_id", "_id");
		sFileItemProjectionMap.put("fileName", "fileName");
		sFileItemProjectionMap.put("filePath", "filePath");
		sFileItemProjectionMap.put("fileSize", "fileSize");
		sFileItemProjectionMap.put("fileMD5", "fileMD5");
		sFileItemProjectionMap.put("createTime", "createTime");
		sFileItemProjectionMap.put("modifyTime", "modifyTime");
		sFileItemProjectionMap.put("isDirectory", "isDirectory");
		sFileItemProjectionMap.put("fileParent", "fileParent");
		sFileItemProjectionMap.put("filetype", "filetype");
		sFileItemProjectionMap.put("isPhotoSupport", "isPhotoSupport");
		sFileItemProjectionMap.put("dirCount", "dirCount");
		sFileItemProjectionMap.put("fileCount", "fileCount");
		sFileItemProjectionMap.put("isGettedInfo", "isGettedInfo");
		sFileItemProjectionMap.put("data_1", "data_1");
		sFileItemProjectionMap.put("data_2", "data_2");
		sFileItemProjectionMap.put("data_3", "data_3");
		sFileItemProjectionMap.put("data_4", "data_4");
		sFileItemProjectionMap.put("data_5", "data_5");

		sDownloadListProjectionMap = new HashMap<String, String>();
		sDownloadListProjectionMap.put("_id", "_id");
		sDownloadListProjectionMap.put("account_name", "account_name");
		sDownloadListProjectionMap.put("cloud_file_name", "cloud_file_name");
		sDownloadListProjectionMap.put("cloud_path", "cloud_path");
		sDownloadListProjectionMap.put("version_id", "version_id");
		sDownloadListProjectionMap.put("save_path", "save_path");
		sDownloadListProjectionMap.put("save_name", "save_name");
		sDownloadListProjectionMap.put("file_md5", "file_md5");
		sDownloadListProjectionMap.put("file_length", "file_length");
		sDownloadListProjectionMap.put("downloaded_length", "downloaded_length");
		sDownloadListProjectionMap.put("download_time", "download_time");
		sDownloadListProjectionMap.put("last_read_time", "last_read_time");
		sDownloadListProjectionMap.put("state", "state");
		sDownloadListProjectionMap.put("status", "status");
		sDownloadListProjectionMap.put("data_1", "data_1");
		sDownloadListProjectionMap.put("data_2", "data_2");
		sDownloadListProjectionMap.put("data_3", "data_3");
		sDownloadListProjectionMap.put("data_4", "data_4");
		sDownloadListProjectionMap.put("data_5", "data_5");

		sUploadListProjectionMap = new HashMap<String, String>();
		sUploadListProjectionMap.put("_id", "_id");
		sUploadListProjectionMap.put("account_name", "account_name");
		sUploadListProjectionMap.put("file_name", "file_name");
		sUploadListProjectionMap.put("local_path", "local_path");
		sUploadListProjectionMap.put("cloud_file_name", "cloud_file_name");
		sUploadListProjectionMap.put("cloud_path", "cloud_path");
		sUploadListProjectionMap.put("file_md5", "file_md5");
		sUploadListProjectionMap.put("file_length", "file_length");
		sUploadListProjectionMap.put("upload_time", "upload_time");
		sUploadListProjectionMap.put("uploaded_length", "uploaded_length");
		sUploadListProjectionMap.put("uploaded_part_id", "uploaded_part_id");
		sUploadListProjectionMap.put("upload_id", "upload_id");
		sUploadListProjectionMap.put("status", "status");
		sUploadListProjectionMap.put("pc_upload", "pc_upload");
		sUploadListProjectionMap.put("data_1", "data_1");
		sUploadListProjectionMap.put("data_2", "data_2");
		sUploadListProjectionMap.put("data_3", "data_3");
		sUploadListProjectionMap.put("data_4", "data_4");
		sUploadListProjectionMap.put("data_5", "data_5");

		// Same columns as the file item map minus dirCount, fileCount and isGettedInfo, matching
		// the narrower netdisk table.
		sNetdiskFileItemProjectionMap = new HashMap<String, String>();
		sNetdiskFileItemProjectionMap.put("_id", "_id");
		sNetdiskFileItemProjectionMap.put("fileName", "fileName");
		sNetdiskFileItemProjectionMap.put("filePath", "filePath");
		sNetdiskFileItemProjectionMap.put("fileSize", "fileSize");
		sNetdiskFileItemProjectionMap.put("fileMD5", "fileMD5");
		sNetdiskFileItemProjectionMap.put("createTime", "createTime");
		sNetdiskFileItemProjectionMap.put("modifyTime", "modifyTime");
		sNetdiskFileItemProjectionMap.put("isDirectory", "isDirectory");
		sNetdiskFileItemProjectionMap
				.put("fileParent", "fileParent");
		sNetdiskFileItemProjectionMap.put("filetype", "filetype");
		sNetdiskFileItemProjectionMap.put("isPhotoSupport", "isPhotoSupport");
		sNetdiskFileItemProjectionMap.put("data_1", "data_1");
		sNetdiskFileItemProjectionMap.put("data_2", "data_2");
		sNetdiskFileItemProjectionMap.put("data_3", "data_3");
		sNetdiskFileItemProjectionMap.put("data_4", "data_4");
		sNetdiskFileItemProjectionMap.put("data_5", "data_5");

		sAlbumMap = new HashMap<String, String>();
		sAlbumMap.put("_id", "_id");
		sAlbumMap.put("picture_name", "picture_name");
		sAlbumMap.put("picture_path", "picture_path");
		sAlbumMap.put("thumb_path", "thumb_path");
		sAlbumMap.put("picture_size", "picture_size");
		sAlbumMap.put("time_modified", "time_modified");
		sAlbumMap.put("time_upload", "time_upload");
		sAlbumMap.put("selected", "selected");
		sAlbumMap.put("uploaded", "uploaded");
		sAlbumMap.put("album_name", "album_name");
		sAlbumMap.put("album_path", "album_path");
		sAlbumMap.put("account", "account");
		sAlbumMap.put("data_1", "data_1");
		sAlbumMap.put("data_2", "data_2");
		sAlbumMap.put("data_3", "data_3");
		sAlbumMap.put("data_4", "data_4");
		sAlbumMap.put("data_5", "data_5");

		// Unlike the other tables, the user log has no data_1 to data_5 columns, so none are
		// mapped.
		sUserLogProjectionMap = new HashMap<String, String>();
		sUserLogProjectionMap.put("_id", "_id");
		sUserLogProjectionMap.put("account_name", "account_name");
		sUserLogProjectionMap.put("operateType", "operateType");
		sUserLogProjectionMap.put("description", "description");
		sUserLogProjectionMap.put("creatTime", "creatTime");
		sUserLogProjectionMap.put("status", "status");
		sUserLogProjectionMap.put("number", "number");

	}

	/**
	 * Inserts every entry of values into the file info table and returns values.length; a null
	 * array returns 0 without opening the database.
	 */
	private int insertFileItems(Uri uri, ContentValues[] values)
	{
		// The helper checks the URI itself, so it writes the file info table only for the
		// collection URI, even though bulkInsert has already switched on it.
		if (sUriMatcher.match(uri) != FILEITEM)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (values != null)
		{
			LogX.trace("insertFileItems", "***", 2);
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// All rows of the batch share one transaction and are committed together at
			// endTransaction, instead of one commit per row.
			db.beginTransaction();
			for (ContentValues cValues : values)
			{
				// Each entry is copied, so adding default keys leaves the caller's ContentValues
				// unchanged.
				ContentValues initialValues = new ContentValues(cValues);
				// A missing fileName or filePath is stored as an empty string rather than NULL; a
				// key that is present with a null value is kept as given.
				if (initialValues.containsKey("fileName") == false)
				{
					initialValues.put("fileName", "");
				}

				if (initialValues.containsKey("filePath") == false)
				{
					initialValues.put("filePath", "");
				}
				// fileName is the nullColumnHack: SQLite cannot insert a row with no columns, so
				// for an empty value set insert would name this column as NULL. The defaults above
				// keep the set from being empty.
				db.insert(FILEINFO_TABLE, "fileName",
						initialValues);
			}
			// Marking success before endTransaction commits the batch; ending the transaction
			// without this call rolls every row back.
			db.setTransactionSuccessful();
			db.endTransaction();
			// Returns the array length, e.g. 3 for three entries, whatever each insert returned.
			return values.length;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Follows the same steps as insertFileItems, but targets the netdisk file table and the
	 * NETDISKFILEITEM code, and writes no log line.
	 */
	private int insertNetdiskFileItems(Uri uri, ContentValues[] values)
	{
		if (sUriMatcher.match(uri) != NETDISKFILEITEM)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (values != null)
		{
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// Here too one transaction covers the whole batch, committed only after every entry
			// has been handed to insert.
			db.beginTransaction();
			for (ContentValues cValues : values)
			{
				ContentValues initialValues = new ContentValues(cValues);
				if (initialValues.containsKey("fileName") == false)
				{
					initialValues.put("fileName", "");
				}

				if (initialValues.containsKey("filePath") == false)
				{
					initialValues.put("filePath", "");
				}
				db.insert(NETDISK_FILEINFO_TABLE, "fileName",
						initialValues);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return values.length;
		}
		else
		{
			return 0;
		}
	}

	//批量插入相册项
	private int insertAlbum(Uri uri, ContentValues[] values)
	{
		// Album rows are written as given, with no default keys, so callers must supply the
		// table's NOT NULL columns picture_path, account, album_name and album_path themselves.
		if (sUriMatcher.match(uri) != ALBUM)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (values != null)
		{
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			db.beginTransaction();
			for (ContentValues cValues : values)
			{
				// Null entries are skipped, but they still count toward the values.length this
				// method returns.
				if (cValues != null)
				{
					// picture_name serves as the nullColumnHack, which comes into play only for an
					// empty value set.
					db.insert(ALBUM_TABLE, "picture_name", cValues);
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return values.length;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Inserts one picture row and returns its row URI; a null values argument returns null without
	 * opening the database.
	 */
	private Uri insertPicture(Uri uri, ContentValues values)
	{
		if (sUriMatcher.match(uri) != PICTURE)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri url = null;
		if (values != null)
		{
			ContentValues initialValues = new ContentValues(values);
			// Missing pictureUrl and pictureData default to empty strings; in the BLOB column
			// pictureData the value is stored as empty text, since such a column keeps whatever
			// type it is given.
			if (initialValues.containsKey("pictureUrl") == false)
			{
				initialValues.put("pictureUrl", "");
			}

			if (initialValues.containsKey("pictureData") == false)
			{
				initialValues.put("pictureData", "");
			}

			// The writable database is fetched only after the defaults are in place.
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// insert returns -1 on failure, so any rowId of 1 or more counts as success; rowId 7,
			// for example, yields OSC.Picture.CONTENT_URI with /7 appended.
			long rowId = db.insert(PICTURE_TABLE, "pictureData",
					initialValues);
			if (rowId > 0)
			{
				Uri pictureUri = ContentUris.withAppendedId(
						OSC.Picture.CONTENT_URI, rowId);
				// Notifies observers of the new row URI; observers registered on an ancestor URI
				// with descendants enabled are told as well.
				getContext().getContentResolver().notifyChange(pictureUri, null);
				url = pictureUri;
			}
			else
			{
				// A failed insert reaches the caller as an SQLException, not as a null URI.
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		return url;
	}

	/**
	 * Same steps as insertPicture, with empty-string defaults for fileName and filePath and a row
	 * URI built on OSC.FileItem.CONTENT_URI.
	 */
	private Uri insertFileItem(Uri uri, ContentValues values)
	{
		if (sUriMatcher.match(uri) != FILEITEM)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri url = null;
		// Null values gives a null URI and leaves the database untouched.
		if (values == null)
		{
			return url;
		}
		else
		{
			ContentValues initialValues = new ContentValues(values);
			if (initialValues.containsKey("fileName") == false)
			{
				initialValues.put("fileName", "");
			}

			if (initialValues.containsKey("filePath") == false)
			{
				initialValues.put("filePath", "");
			}
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			long rowId = db.insert(FILEINFO_TABLE, "fileName",
					initialValues);
			if (rowId > 0)
			{
				Uri pictureUri = ContentUris.withAppendedId(
						OSC.FileItem.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(pictureUri, null);
				url = pictureUri;
			}
			else
			{
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		return url;
	}

	/**
	 * Unlike the picture and file helpers, the caller's values are written unchanged, so omitted
	 * columns take their table defaults: state 0 and last_read_time NULL.
	 */
	private Uri insertDownloadList(Uri uri, ContentValues initialValues)
	{
		if (sUriMatcher.match(uri) != DOWNLOADLIST)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri url = null;
		if (initialValues == null)
		{
			return url;
		}
		else
		{
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// cloud_file_name is named as the nullColumnHack for an empty value set.
			long rowId = db.insert(DOWNLOADLIST_TABLE,
					"cloud_file_name", initialValues);
			if (rowId > 0)
			{
				Uri pictureUri = ContentUris.withAppendedId(
						OSC.DownloadDBItem.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(pictureUri, null);
				url = pictureUri;
			}
			else
			{
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		return url;
	}

	/**
	 * Writes the caller's values unchanged; an omitted pc_upload takes the table default 0.
	 */
	private Uri insertUploadList(Uri uri, ContentValues initialValues)
	{
		if (sUriMatcher.match(uri) != UPLOADLIST)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri url = null;
		if (initialValues == null)
		{
			return url;
		}

		else
		{
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			long rowId = db.insert(UPLOADLIST_TABLE, "file_name",
					initialValues);
			if (rowId > 0)
			{
				Uri pictureUri = ContentUris.withAppendedId(
						OSC.UploadDBItem.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(pictureUri, null);
				url = pictureUri;
			}
			else
			{
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		return url;
	}

	/**
	 * Single-row counterpart of insertNetdiskFileItems, with the same empty-string defaults for
	 * fileName and filePath.
	 */
	private Uri insertNetdiskFileItem(Uri uri, ContentValues values)
	{
		if (sUriMatcher.match(uri) != NETDISKFILEITEM)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri url = null;
		if (values == null)
		{
			return url;
		}
		else
		{
			ContentValues initialValues = new ContentValues(values);
			if (initialValues.containsKey("fileName") == false)
			{
				initialValues.put("fileName", "");
			}

			if (initialValues.containsKey("filePath") == false)
			{
				initialValues.put("filePath", "");
			}
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			long rowId = db.insert(NETDISK_FILEINFO_TABLE, "fileName",
					initialValues);
			if (rowId > 0)
			{
				Uri pictureUri = ContentUris.withAppendedId(
						OSC.NetDiskFileItem.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(pictureUri, null);
				url = pictureUri;
			}
			else
			{
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		return url;
	}

	/**
	 * operateType is NOT NULL in the user log table, so a values set without it fails the insert
	 * and ends in SQLException below.
	 */
	private Uri insertUserLogItem(Uri uri, ContentValues initialValues)
	{
		if (sUriMatcher.match(uri) != USERLOG)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri url = null;
		if (initialValues == null)
		{
			return url;
		}
		else
		{
			SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
			// creatTime is the nullColumnHack; even an empty set, inserted with creatTime NULL, is
			// still refused because operateType is NOT NULL.
			long rowId = db.insert(USERLOG_TABLE, "creatTime",
					initialValues);
			if (rowId > 0)
			{
				Uri pictureUri = ContentUris.withAppendedId(
						OSC.UserLog.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(pictureUri, null);
				url = pictureUri;
			}
			else
			{
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		return url;
	}

	/**
	 * Only builds the helper. The database file is opened, and on first use created, when
	 * something first calls getReadableDatabase or getWritableDatabase; returning true reports
	 * that the provider loaded.
	 */
	@Override
	public boolean onCreate()
	{
		dataBaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * Opens the database at DATABASE_VERSION and builds all seven tables when the file is first
	 * created.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs once, when the database file does not yet exist; the columns here must stay in step
		 * with the projection maps and with the column names callers use.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// _id INTEGER PRIMARY KEY aliases SQLite's rowid, so the id returned by insert is the
			// _id that row URIs and the _id= clauses refer to.
			db.execSQL("CREATE TABLE " + PICTURE_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "pictureUrl TEXT,"
					+ "pictureMD5 TEXT,"
					+ "pictureData BLOB,"
					+ "data_1 TEXT,"
					+ "data_2 TEXT,"
					+ "data_3 TEXT,"
					+ "data_4 TEXT,"
					+ "data_5 TEXT"
					+ ");");
			db.execSQL("CREATE TABLE " + FILEINFO_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "fileName TEXT,"
					+ "filePath TEXT,"
					+ "fileSize INTEGER,"
					+ "fileMD5 TEXT,"
					+ "createTime TEXT,"
					+ "modifyTime TEXT,"
					+ "fileParent TEXT,"
					+ "isDirectory INTEGER,"
					+ "filetype TEXT,"
					+ "dirCount INTEGER,"
					+ "fileCount INTEGER,"
					+ "isGettedInfo INTEGER,"
					+ "isPhotoSupport INTEGER,"
					+ "data_1 TEXT,"
					+ "data_2 TEXT,"
					+ "data_3 TEXT,"
					+ "data_4 TEXT,"
					+ "data_5 TEXT"
					+ ");");
			// The DEFAULT clauses fill state with 0 and last_read_time with NULL whenever an
			// insert leaves them out.
			db.execSQL("CREATE TABLE " + DOWNLOADLIST_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "account_name TEXT,"
					+ "cloud_file_name TEXT,"
					+ "cloud_path TEXT,"
					+ "version_id TEXT,"
					+ "save_path TEXT,"
					+ "save_name TEXT,"
					+ "file_md5 TEXT,"
					+ "file_length INTEGER,"
					+ "downloaded_length INTEGER,"
					+ "download_time TEXT,"
					+ "last_read_time TEXT DEFAULT NULL,"
					+ "state INTEGER DEFAULT 0,"
					+ "status INTEGER,"
					+ "data_1 TEXT,"
					+ "data_2 TEXT,"
					+ "data_3 TEXT,"
					+ "data_4 TEXT,"
					+ "data_5 TEXT"
					+ ");");
			db.execSQL("CREATE TABLE " + UPLOADLIST_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "account_name TEXT,"
					+ "file_name TEXT,"
					+ "local_path TEXT,"
					+ "cloud_file_name TEXT,"
					+ "cloud_path TEXT,"
					+ "file_md5 TEXT,"
					+ "file_length INTEGER,"
					+ "upload_time TEXT,"
					+ "uploaded_length INTEGER,"
					+ "uploaded_part_id TEXT,"
					+ "upload_id TEXT,"
					+ "status INTEGER,"
					+ "pc_upload INTEGER DEFAULT 0,"
					+ "data_1 TEXT,"
					+ "data_2 TEXT,"
					+ "data_3 TEXT,"
					+ "data_4 TEXT,"
					+ "data_5 TEXT"
					+ ");");
			db.execSQL("CREATE TABLE " + NETDISK_FILEINFO_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "fileName TEXT,"
					+ "filePath TEXT,"
					+ "fileSize INTEGER,"
					+ "fileMD5 TEXT,"
					+ "createTime TEXT,"
					+ "modifyTime TEXT,"
					+ "fileParent TEXT,"
					+ "isDirectory INTEGER,"
					+ "filetype TEXT,"
					+ "isPhotoSupport INTEGER,"
					+ "data_1 TEXT,"
					+ "data_2 TEXT,"
					+ "data_3 TEXT,"
					+ "data_4 TEXT,"
					+ "data_5 TEXT"
					+ ");");
			// The four NOT NULL columns make any album insert that lacks one of them fail.
			db.execSQL("CREATE TABLE " + ALBUM_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "picture_name TEXT,"
					+ "picture_path TEXT NOT NULL,"
					+ "thumb_path TEXT,"
					+ "picture_size INTEGER,"
					+ "time_modified INTEGER,"
					+ "time_upload INTEGER,"
					+ "selected INTEGER DEFAULT 0,"
					+ "uploaded INTEGER DEFAULT 0,"
					+ "account TEXT NOT NULL,"
					+ "album_name TEXT NOT NULL,"
					+ "album_path TEXT NOT NULL,"
					+ "data_1 TEXT,"
					+ "data_2 TEXT,"
					+ "data_3 TEXT,"
					+ "data_4 TEXT,"
					+ "data_5 TEXT"
					+ ");");
			db.execSQL("CREATE TABLE " + USERLOG_TABLE + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "account_name TEXT ,"
					+ "operateType TEXT NOT NULL,"
					+ "description TEXT ,"
					+ "creatTime TEXT,"
					+ "status INTEGER,"
					+ "number INTEGER"
					+ ");");
		}

		/**
		 * Empty body: after a DATABASE_VERSION increase the helper calls this on existing files
		 * and every table stays as it was, so schema changes in onCreate reach only newly created
		 * databases.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{

		}
	}

	/**
	 * Set in onCreate and shared by every query and write; SQLiteOpenHelper caches the database
	 * once it is open, so repeated get calls reuse it.
	 */
	private DatabaseHelper dataBaseHelper;

	/**
	 * Builds the SELECT from the match code, setting the table and projection map; for row codes
	 * it adds an _id condition, which SQLiteQueryBuilder ANDs with the caller's selection.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri))
		{
			case PICTURE:
				qb.setTables(PICTURE_TABLE);
				qb.setProjectionMap(sPictureProjectionMap);
				break;
			case PICTURE_ID:
				qb.setTables(PICTURE_TABLE);
				qb.setProjectionMap(sPictureProjectionMap);
				// Path segment 1 holds the digits matched by '#', e.g. picture/42 has segments
				// picture and 42 and gives the clause _id=42.
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case FILEITEM:
				qb.setTables(FILEINFO_TABLE);
				qb.setProjectionMap(sFileItemProjectionMap);
				break;
			case FILEITEM_ID:
				qb.setTables(FILEINFO_TABLE);
				qb.setProjectionMap(sFileItemProjectionMap);
				qb.appendWhere("_id="
						+ uri.getPathSegments().get(1));
				break;
			case UPLOADLIST:
				qb.setTables(UPLOADLIST_TABLE);
				qb.setProjectionMap(sUploadListProjectionMap);
				break;
			case UPLOADLIST_ID:
				qb.setTables(UPLOADLIST_TABLE);
				qb.setProjectionMap(sUploadListProjectionMap);
				qb.appendWhere("_id="
						+ uri.getPathSegments().get(1));
				break;
			case DOWNLOADLIST:
				qb.setTables(DOWNLOADLIST_TABLE);
				qb.setProjectionMap(sDownloadListProjectionMap);
				break;
			case DOWNLOADLIST_ID:
				qb.setTables(DOWNLOADLIST_TABLE);
				qb.setProjectionMap(sDownloadListProjectionMap);
				qb.appendWhere("_id="
						+ uri.getPathSegments().get(1));
				break;
			case NETDISKFILEITEM:
				qb.setTables(NETDISK_FILEINFO_TABLE);
				qb.setProjectionMap(sNetdiskFileItemProjectionMap);
				break;
			case NETDISKFILEITEM_ID:
				qb.setTables(NETDISK_FILEINFO_TABLE);
				qb.setProjectionMap(sNetdiskFileItemProjectionMap);
				qb.appendWhere("_id="
						+ uri.getPathSegments().get(1));
				break;
			case ALBUM:
				qb.setTables(ALBUM_TABLE);
				qb.setProjectionMap(sAlbumMap);
				break;
			case ALBUM_ID:
				qb.setTables(ALBUM_TABLE);
				qb.setProjectionMap(sAlbumMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			case USERLOG:
				qb.setTables(USERLOG_TABLE);
				qb.setProjectionMap(sUserLogProjectionMap);
				break;
			case USERLOG_ID:
				qb.setTables(USERLOG_TABLE);
				qb.setProjectionMap(sUserLogProjectionMap);
				qb.appendWhere("_id=" + uri.getPathSegments().get(1));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A second switch picks the order: only collection codes get a default when sortOrder is
		// empty, while row codes leave orderBy null and ignore any sortOrder passed with them.
		String orderBy = null;
		switch (sUriMatcher.match(uri))
		{
			case PICTURE:
				if (TextUtils.isEmpty(sortOrder))
				{
					orderBy = "_id ASC";
				}
				else
				{
					orderBy = sortOrder;
				}
				break;
			case FILEITEM:
				if (TextUtils.isEmpty(sortOrder))
				{
					// Lower isDirectory values come first, and each group is ordered by filePath.
					orderBy = "isDirectory ,filePath ASC";
				}
				else
				{
					orderBy = sortOrder;
				}
				break;
			case NETDISKFILEITEM:
				if (TextUtils.isEmpty(sortOrder))
				{
					orderBy = "isDirectory ,filePath ASC";
				}
				else
				{
					orderBy = sortOrder;
				}
				break;
			case DOWNLOADLIST:
				if (TextUtils.isEmpty(sortOrder))
				{
					// Sorts by status ascending, then by download_time in descending text order
					// within each status.
					orderBy = "status ASC, download_time DESC";
				}
				else
				{
					orderBy = sortOrder;
				}
				break;
			case UPLOADLIST:
				if (TextUtils.isEmpty(sortOrder))
				{
					orderBy = "upload_time DESC";
				}
				else
				{
					orderBy = sortOrder;
				}
				break;
			case ALBUM:
				if (TextUtils.isEmpty(sortOrder))
				{
					orderBy = "_id ASC";
				}
				else
				{
					orderBy = sortOrder;
				}
				break;
			case USERLOG:
				if (TextUtils.isEmpty(sortOrder))
				{
					// _id with no direction sorts ascending, the SQL default.
					orderBy = "_id";
				}
				else
				{
					orderBy = sortOrder;
				}
				break;
		}

		// A readable handle is enough for the SELECT.
		SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// Ties the cursor to the queried URI, so a notifyChange from insert, delete or update on
		// this URI or on one below it reaches the cursor's observers.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	/**
	 * Returns a dir MIME type for collection codes and an item type for row codes; an unknown URI
	 * throws instead of returning null.
	 */
	@Override
	public String getType(Uri uri)
	{
		switch (sUriMatcher.match(uri))
		{
			case PICTURE:
				return "vnd.android.cursor.dir/vnd.huawei.picture";
			case PICTURE_ID:
				return "vnd.android.cursor.item/vnd.huawei.picture";
			case FILEITEM:
				return "vnd.android.cursor.dir/vnd.huawei.fileitem";
			case FILEITEM_ID:
				return "vnd.android.cursor.item/vnd.huawei.fileitem";
			case UPLOADLIST:
				return "vnd.android.cursor.dir/vnd.huawei.uploaditem";
			case UPLOADLIST_ID:
				return "vnd.android.cursor.item/vnd.huawei.uploaditem";
			case DOWNLOADLIST:
				return "vnd.android.cursor.dir/vnd.huawei.downloaditem";
			case DOWNLOADLIST_ID:
				return "vnd.android.cursor.item/vnd.huawei.downloaditem";
			case NETDISKFILEITEM:
				return "vnd.android.cursor.dir/vnd.huawei.netdiskfileitem";
			case NETDISKFILEITEM_ID:
				return "vnd.android.cursor.item/vnd.huawei.netdiskfileitem";
			case ALBUM:
				return "vnd.android.cursor.dir/vnd.huawei.album";
			case ALBUM_ID:
				return "vnd.android.cursor.item/vnd.huawei.album";
			case USERLOG:
				return "vnd.android.cursor.dir/vnd.huawei.userlog";
			case USERLOG_ID:
				return "vnd.android.cursor.item/vnd.huawei.userlog";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Dispatches single-row inserts for six collection codes. Album rows come in only through
	 * bulkInsert, and row URIs such as picture/3 throw IllegalArgumentException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri url = null;
		switch (sUriMatcher.match(uri))
		{
			case PICTURE:
			{
				url = insertPicture(uri, values);
				break;
			}
			case FILEITEM:
			{
				url = insertFileItem(uri, values);
				break;
			}
			case DOWNLOADLIST:
			{
				url = insertDownloadList(uri, values);
				break;
			}
			case UPLOADLIST:
			{
				url = insertUploadList(uri, values);
				break;
			}
			case NETDISKFILEITEM:
			{
				url = insertNetdiskFileItem(uri, values);
				break;
			}
			case USERLOG:
			{
				url = insertUserLogItem(uri, values);
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		// Null only when values was null, since a failed insert has already thrown SQLException.
		return url;
	}

	/**
	 * Only the file item, netdisk file item and album collections take bulk inserts, and none of
	 * the bulk helpers calls notifyChange.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values)
	{
		int count = 0;
		switch (sUriMatcher.match(uri))
		{
			case FILEITEM:
			{
				count = insertFileItems(uri, values);
				break;
			}
			case NETDISKFILEITEM:
			{
				count = insertNetdiskFileItems(uri, values);
				break;
			}
			case ALBUM:
			{
				count = insertAlbum(uri, values);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return count;
	}

	/**
	 * For collection codes the caller's where clause is passed through as given; row codes put
	 * _id=N in front and wrap any caller clause in parentheses.
	 */
	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
	{
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri))
		{
			case PICTURE:
			{
				// A null or empty where deletes every row of the table.
				count = db.delete(PICTURE_TABLE, where, whereArgs);
				break;
			}

			case PICTURE_ID:
			{
				String pictureId = uri.getPathSegments().get(1);
				// For picture/5 with where pictureMD5=? the clause becomes _id=5 AND
				// (pictureMD5=?); the id is written into the text, so whereArgs still binds only
				// the caller's placeholders.
				count = db.delete(PICTURE_TABLE, "_id=" + pictureId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
				break;
			}

			case FILEITEM:
			{
				count = db.delete(FILEINFO_TABLE, where, whereArgs);
				break;
			}

			case FILEITEM_ID:
			{
				String fileItemId = uri.getPathSegments().get(1);
				count = db.delete(FILEINFO_TABLE, "_id="
						+ fileItemId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
				break;
			}

			case UPLOADLIST:
			{
				count = db.delete(UPLOADLIST_TABLE, where, whereArgs);
				break;
			}

			case UPLOADLIST_ID:
			{
				String uploadItemId = uri.getPathSegments().get(1);
				count = db.delete(UPLOADLIST_TABLE, "_id="
						+ uploadItemId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
				break;
			}

			case DOWNLOADLIST:
			{
				count = db.delete(DOWNLOADLIST_TABLE, where, whereArgs);
				break;
			}

			case DOWNLOADLIST_ID:
			{
				String downloadItemId = uri.getPathSegments().get(1);
				count = db.delete(DOWNLOADLIST_TABLE, "_id="
						+ downloadItemId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
				break;
			}
			case NETDISKFILEITEM:
			{
				count = db.delete(NETDISK_FILEINFO_TABLE, where, whereArgs);
				break;
			}

			case NETDISKFILEITEM_ID:
			{
				String netdiskfileItemId = uri.getPathSegments().get(1);
				count = db.delete(NETDISK_FILEINFO_TABLE, "_id="
						+ netdiskfileItemId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
						: ""), whereArgs);
				break;
			}
			case ALBUM:
			{
				count = db.delete(ALBUM_TABLE, where, whereArgs);
				break;
			}
			case ALBUM_ID:
			{
				String albumId = uri.getPathSegments().get(1);
				count = db.delete(ALBUM_TABLE, "_id="
						+ albumId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
						: ""), whereArgs);
				break;
			}

			case USERLOG:
			{
				count = db.delete(USERLOG_TABLE, where, whereArgs);
				break;
			}
			case USERLOG_ID:
			{
				String userLogId = uri.getPathSegments().get(1);
				count = db.delete(USERLOG_TABLE, "_id="
						+ userLogId
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
						: ""), whereArgs);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies on the given URI whether or not any row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Updates are handled only for upload list, download list and album URIs; every other code,
	 * picture and file items included, throws IllegalArgumentException.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs)
	{
		SQLiteDatabase db = dataBaseHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri))
		{
			case UPLOADLIST:
			{
				count = db.update(UPLOADLIST_TABLE, values, where, whereArgs);
				break;
			}
			case UPLOADLIST_ID:
			{
				String uploadid = uri.getPathSegments().get(1);
				// The same _id=N AND (where) composition as delete, with whereArgs binding only
				// the caller's placeholders.
				count = db.update(UPLOADLIST_TABLE, values, "_id="
						+ uploadid
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
				break;
			}
			case DOWNLOADLIST:
			{
				count = db.update(DOWNLOADLIST_TABLE, values, where, whereArgs);
				break;
			}
			case DOWNLOADLIST_ID:
			{
				String downloadid = uri.getPathSegments().get(1);
				count = db.update(DOWNLOADLIST_TABLE, values,
						"_id="
								+ downloadid
								+ (!TextUtils.isEmpty(where) ? " AND (" + where
										+ ')' : ""), whereArgs);
				break;
			}
			case ALBUM:
			{
				count = db.update(ALBUM_TABLE, values, where, whereArgs);
				break;
			}
			case ALBUM_ID:
			{
				String albumid = uri.getPathSegments().get(1);
				count = db.update(ALBUM_TABLE, values, "_id="
						+ albumid
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
						: ""), whereArgs);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notifies on the given URI after every update, even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
