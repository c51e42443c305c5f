/*
 * Represents a file or folder entry with server metadata strings, download and UI state, and a
 * fixed-folder kind. It is Serializable and Parcelable, and equality depends only on
 * canonicalName. compareTo orders items using the static sortType and isAsc shared by all
 * instances. Directories come before files and are grouped by fixFolderType, while other items
 * compare by type icon, name or time. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.huawei.osc.library.oscobject;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.utils.FileTypeIcon;

import java.io.Serializable;

public class FileItem implements Serializable, Comparable<FileItem>, Parcelable {
	private static final long serialVersionUID = 910289564044732434L;
	private String canonicalName; // 文件绝对路径名
	private String url;
	private String createTime; // 文件或文件夹创建时间
	private String invalidationTime; // 失效时间
	private String remainingTimes; // 剩余可下载次数
	private String name; // 文件或文件夹名称
	private String type; // 文件/文件夹类型
	private String lastModifyTime; // 文件或文件夹修改时间
	private String size; // 文件大小
	private String status;
	private String objecteID;
	public int fileType;
	public static final int SORT_FILE_TYPE = 0;
	public static final int OPPOSITE_SORT_FILE_NAME = 6;
	public static final int SORT_FILE_NAME = 1;
	public static final int OPPOSITE_SORT_FILE_TIME = 7;
	public static final int SORT_FILE_SIZE = 2;
	public static final int SORT_FILE_DATA = 3;
	public static final int SORT_FILE_TIME = 4;
	public static final int OPPOSITE_SORT_FILE_TYPE = 5;
	/**
	 * Static and shared, so changing it reorders every later sort of FileItem objects. With the
	 * default SORT_FILE_DATA, two plain files compare equal, because that value matches no branch
	 * of the file comparison; only directories use create time.
	 */
	public static int sortType = SORT_FILE_DATA;
	/**
	 * Also static: false negates every comparison result at the end, true keeps it.
	 */
	public static boolean isAsc = false;
	public boolean isChecked;
	public int state;
	/**
	 * Negative markers stored in fixFolderType; ordinary folders keep 0, so in sorting these fixed
	 * folders come before ordinary ones.
	 */
	public static final int phone_folder_type = -2;
	public static final int pc_folder_type = -3;
	public static final int contacts_folder_type = -4;
	public static final int album_folder_type = -5;
	public int fixFolderType = 0; // 0 普通文件夹，phone_folder_type 手机空间，pc_folder_type PC空间，contacts_folder_type 通讯录空间，album_folder_type 相册空间
	public boolean isFixFolder = false;
	public long downLoadedLength;
	public String localPath;
	public String fileMD5;
	public String versionId;
	public Handler hd;
	public int download_status;
	public int download_progress;
	public boolean isLocalDir = false;
	public Request mRequest;
	public boolean isDirectory;
	public boolean isDownloaded;
	public boolean isDownloading;

	public FileItem(String path, String url, String createTime, String invalidationTime, String remainingTimes,
			String name, String type, String lastModifyTime, String size, String status, String objecteID) {
		this.canonicalName = path;
		this.url = url;
		this.createTime = createTime;
		this.invalidationTime = invalidationTime;
		this.remainingTimes = remainingTimes;
		this.name = name;
		this.type = type;
		this.lastModifyTime = lastModifyTime;
		this.size = size;
		this.status = status;
		this.objecteID = objecteID;
	}

	public FileItem() {
	}

	public String getCanonicalName() {
		return canonicalName;
	}

	public void setCanonicalName(String canonicalName) {
		this.canonicalName = canonicalName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getInvalidationTime() {
		return invalidationTime;
	}

	public void setInvalidationTime(String invalidationTime) {
		this.invalidationTime = invalidationTime;
	}

	public String getRemainingTimes() {
		return remainingTimes;
	}

	public void setRemainingTimes(String remainingTimes) {
		this.remainingTimes = remainingTimes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(String lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getObjecteID() {
		return objecteID;
	}

	public void setObjecteID(String objecteID) {
		this.objecteID = objecteID;
	}

	@Override
	public int compareTo(FileItem another) {
		// When the other item is a directory, fixFolderType decides first and the lower value
		// sorts first, so album (-5), contacts (-4), pc (-3) and phone (-2) folders precede
		// ordinary folders at 0. A file sorts after any directory whose fixFolderType is not above
		// its own.
		if (another.isDirectory) {
			if (another.fixFolderType > this.fixFolderType) {
				return -1;
			}
			if (another.fixFolderType >= this.fixFolderType) {
				if (!this.isDirectory) {
					return 1;
				}

				String tempName = this.getName().toLowerCase();
				String tempAnName = another.getName().toLowerCase();

				// Two directories of equal fixFolderType compare by name under SORT_FILE_NAME,
				// with operands swapped, and by create-time strings under SORT_FILE_DATA; any
				// other sortType makes them equal. With the default isAsc false, the negation
				// below turns the name case into A-to-Z order and the time case into
				// later-string-first.
				String tempCreateTime = this.getCreateTime();
				String tempAnCreateTime = another.getCreateTime();
				// SORT_FILE_NAME = 1;SORT_FILE_DATA=3
				int compare = sortType == SORT_FILE_NAME ? tempAnName.compareTo(tempName)
						: sortType == SORT_FILE_DATA ? tempCreateTime.compareTo(tempAnCreateTime) : 0;
				{
					compare = isAsc ? compare : compare * -1;
				}
				return compare;
			}
			return 1;
		} else {
			// A directory facing a file sorts first.
			if (this.isDirectory) {
				return -1;
			}
		}
		// For two files, sortType picks the key and SORT_FILE_DATA or any unknown value leaves
		// compare at 0; the time sorts compare lastModifyTime strings and treat a null on either
		// side as equal.
		int compare = 0;
		if (sortType == SORT_FILE_TYPE) { // SORT_FILE_TYPE = 0;
			// Files group by the integer FileTypeIcon returns for each name;
			// OPPOSITE_SORT_FILE_TYPE swaps the sign of the same test.
			int fType = FileTypeIcon.getIconBitmapByFileName(this.getName());
			int anfType = FileTypeIcon.getIconBitmapByFileName(another.getName());

			compare = fType == anfType ? 0 : fType < anfType ? -1 : 1;
		} else if (sortType == OPPOSITE_SORT_FILE_TYPE) { // OPPOSITE_SORT_FILE_TYPE=5;
			int fType = FileTypeIcon.getIconBitmapByFileName(this.getName());
			int anfType = FileTypeIcon.getIconBitmapByFileName(another.getName());
			compare = fType == anfType ? 0 : fType < anfType ? 1 : -1;
		} else if (sortType == SORT_FILE_NAME) { // SORT_FILE_NAME=1 按名称排序
			String tempName = this.getName().toLowerCase();
			String tempAnName = another.getName().toLowerCase();
			compare = tempAnName.compareTo(tempName);
		} else if (sortType == OPPOSITE_SORT_FILE_NAME) { // OPPOSITE_SORT_FILE_NAME=6逆序文件名排序
			String tempName = this.getName().toLowerCase();
			String tempAnName = another.getName().toLowerCase();
			compare = tempName.compareTo(tempAnName);
		} else if (sortType == OPPOSITE_SORT_FILE_TIME) {// OPPOSITE_SORT_FILE_TIME=7
			// 逆序按照修改时间排序
			if (another.getLastModifyTime() != null && this.getLastModifyTime() != null) {
				compare = another.getLastModifyTime().compareTo(this.getLastModifyTime());
			}
		} else if (sortType == SORT_FILE_TIME) { // 按修改日期排序
			if (another.getLastModifyTime() != null && this.getLastModifyTime() != null) {
				compare = this.getLastModifyTime().compareTo(another.getLastModifyTime());
			}
		}
		// Example: SORT_FILE_NAME with "a.txt" as this and "b.txt" as another gives
		// "b.txt".compareTo("a.txt") = 1, and isAsc false turns it into -1, so "a.txt" sorts
		// first.
		compare = isAsc ? compare : compare * -1; // 升序排列
		return compare;
	}

	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		// Two items with the same canonicalName are equal even if every other field differs; two
		// null names also count as equal.
		if (o == null) {
			return false;
		} else if (this == o) {
			return true;
		} else if (getClass() != o.getClass()) {
			return false;
		} else {
			FileItem other = (FileItem) o;
			if (this.canonicalName == null ? other.getCanonicalName() == null
					: this.canonicalName.equals(other.getCanonicalName())) {
				isEqual = true;
			}
			return isEqual;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(canonicalName);
		dest.writeString(url);
		dest.writeString(createTime);
		dest.writeString(invalidationTime);
		dest.writeString(remainingTimes);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(lastModifyTime);
		dest.writeString(status);
		dest.writeString(objecteID);
		dest.writeString(size);
		dest.writeString(localPath);
		dest.writeString(versionId);
		dest.writeInt(fixFolderType);
		dest.writeInt(isFixFolder ? 1 : 0);
		dest.writeInt(isDownloaded ? 1 : 0);
		dest.writeInt(isDownloading ? 1 : 0);
		dest.writeInt(isDirectory ? 1 : 0);
		dest.writeInt(fileType);
		dest.writeInt(isChecked ? 1 : 0);
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor below.
	 */
	public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
		public FileItem createFromParcel(Parcel source) {
			FileItem mFileItem = new FileItem(source);
			return mFileItem;
		}

		public FileItem[] newArray(int size) {
			return new FileItem[size];
		}
	};

	/**
	 * Must read in exactly the order writeToParcel writes, for example status before objecteID and
	 * size after them; one mismatch shifts every later field. Booleans return true only when the
	 * stored int is 1.
	 */
	public FileItem(Parcel source) {
		canonicalName = source.readString();
		url = source.readString();
		createTime = source.readString();
		invalidationTime = source.readString();
		remainingTimes = source.readString();
		name = source.readString();
		type = source.readString();
		lastModifyTime = source.readString();
		status = source.readString();
		objecteID = source.readString();
		size = source.readString();
		localPath = source.readString();
		versionId = source.readString();
		fixFolderType = source.readInt();
		isFixFolder = source.readInt() == 1;
		isDownloaded = source.readInt() == 1;
		isDownloading = source.readInt() == 1;
		isDirectory = source.readInt() == 1;
		fileType = source.readInt();
		isChecked = source.readInt() == 1;
	}
}
