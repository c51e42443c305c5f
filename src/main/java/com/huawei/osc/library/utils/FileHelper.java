/*
 * Static helpers for files on external storage: mount and free-space checks, hashing, recursive
 * size and delete, ranged reads and writes, listing and name validation. The write helpers call
 * checkSD before touching the file. They throw SDUnavailableException when storage is unmounted
 * and SDNotEnouchSpaceException when it has fewer free bytes than the write needs.
 */
package com.huawei.osc.library.utils;

import android.os.Environment;
import android.os.StatFs;

import com.huawei.osc.library.exception.SDNotEnouchSpaceException;
import com.huawei.osc.library.exception.SDUnavailableException;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.oscobject.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 本地文件操作
 */
public class FileHelper {

    /**
     * 文件名中不允许的字符
     */
    private static final String ILLEGAL_NAME_CHARS = "\\/?\"<>|*:";

    /**
     * @return SD卡剩余空间（字节）
     */
    public static long getFreeSD() {
        // Reports 0 without querying StatFs when storage is not mounted.
        if (!isSDExist()) {
            return 0;
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Casting to long before multiplying avoids int overflow: 2,000,000 free blocks of 4096
        // bytes give 8,192,000,000, beyond the int range.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    /**
     * @return SD卡是否可用
     */
    public static boolean isSDExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isFileExist(File file) {
        return file.exists();
    }

    /**
     * @return 文件存在且不为空
     */
    public static boolean isFileExistAndSize(File file) {
        return file.exists() && file.length() > 0;
    }

    /**
     * @return 文件的MD5（小写十六进制），读取失败时为空串
     */
    public static String getMD5(File file) {
        // An unreadable file yields an empty string instead of an exception, unlike getFileSha1.
        try {
            return digest(file, "MD5");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * @return 文件的SHA-1（小写十六进制）
     */
    public static String getFileSha1(String path) throws IOException {
        return digest(new File(path), "SHA-1");
    }

    private static String digest(File file, String algorithm) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        // Reads in 8 KB chunks so large files are hashed without loading them whole, and closes
        // the stream even if a read fails.
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                md.update(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest()) {
            // Masking with 0xff keeps each byte non-negative, so it prints as exactly two hex
            // digits; -1 becomes ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    /**
     * @return 文件或目录（递归）的大小
     */
    public static long getFileSize(File file) {
        // A plain file returns its length directly, and a nonexistent path gives 0 because
        // File.length does.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable directory or on an I/O error, which then counts
        // as size 0.
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 递归删除目录
     */
    public static void delDir(File dir) {
        // Children go first because File.delete fails on a non-empty directory. For a plain file
        // listFiles is null, so it is deleted directly.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delDir(child);
            }
        }
        dir.delete();
    }

    /**
     * 读取文件的[start, end]字节，end超过文件末尾时读到末尾
     */
    public static byte[] getLocalFileContent(File file, long start, long end) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // Both ends are inclusive, and end is clamped to the last byte. Start 100 and end 999
            // on a 500-byte file read bytes 100 to 499, which is 400 bytes.
            long last = Math.min(end, raf.length() - 1);
            byte[] data = new byte[(int) (last - start + 1)];
            raf.seek(start);
            raf.readFully(data);
            return data;
        } finally {
            raf.close();
        }
    }

    /**
     * 把data写到dir+name的start位置（最多end-start个字节）
     */
    public static void writePositionFile(String dir, String name, long start, long end, byte[] data)
            throws IOException, SDUnavailableException, SDNotEnouchSpaceException {
        // Here end is exclusive, unlike getLocalFileContent. Start 0, end 4096 with 5000 bytes of
        // data writes 4096, and the free-space check uses that trimmed length.
        int length = (int) Math.min(data.length, end - start);
        checkSD(length);
        new File(dir).mkdirs();
        // Mode rw keeps existing content, so chunks can be written out of order into the same
        // file.
        RandomAccessFile raf = new RandomAccessFile(new File(dir, name), "rw");
        try {
            raf.seek(start);
            raf.write(data, 0, length);
        } finally {
            raf.close();
        }
    }

    /**
     * 列出本地目录
     */
    public static ArrayList<FileItem> getLocalSingleDir(String path) throws SDUnavailableException {
        if (!isSDExist()) {
            throw new SDUnavailableException("SD card is unavailable");
        }
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        // A path that is missing or not a directory gives null here, which yields an empty list.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                FileItem item = new FileItem();
                // The last-modified time fills both creation and modification time, since
                // java.io.File exposes no creation time.
                String time = DateTools.parseDate2Str(new Date(file.lastModified()),
                        DateTools.YYYY_MM_DD_HH_MM_SS);
                item.setName(file.getName());
                item.setCanonicalName(file.getAbsolutePath());
                item.isDirectory = file.isDirectory();
                item.fileType = item.isDirectory ? Files.DIR_1 : Files.FILE_2;
                item.setSize(String.valueOf(file.length()));
                item.setCreateTime(time);
                item.setLastModifyTime(time);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 创建文件（含上级目录）
     */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        // getParentFile is null for a bare name, which has no directories to create.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // createNewFile leaves an existing file untouched and just returns false, so the same File
        // is returned either way.
        file.createNewFile();
        return file;
    }

    /**
     * 在文件末尾追加data
     *
     * @return 写入的字节数，失败为-1
     */
    public static int writeFile(RandomAccessFile file, byte[] data)
            throws SDUnavailableException, SDNotEnouchSpaceException {
        checkSD(data.length);
        try {
            // Seeking to the current length makes every call append, wherever the file pointer
            // was.
            file.seek(file.length());
            file.write(data);
            return data.length;
        } catch (IOException e) {
            // Write failures become -1, while storage problems found by checkSD are thrown.
            return -1;
        }
    }

    /**
     * Mount state is checked first, so an unmounted card is reported as unavailable rather than as
     * full.
     */
    private static void checkSD(long length) throws SDUnavailableException, SDNotEnouchSpaceException {
        if (!isSDExist()) {
            throw new SDUnavailableException("SD card is unavailable");
        }
        if (getFreeSD() < length) {
            throw new SDNotEnouchSpaceException("SD card has not enough space");
        }
    }

    /**
     * @return 文件名不含 \ / ? " < > | * :
     */
    public static boolean isLegitName(String name) {
        // Rejects a name containing any of the nine characters, such as a/b or what?; an empty
        // name passes.
        for (int i = 0; i < ILLEGAL_NAME_CHARS.length(); i++) {
            if (name.indexOf(ILLEGAL_NAME_CHARS.charAt(i)) >= 0) {
                return false;
            }
        }
        return true;
    }
}
