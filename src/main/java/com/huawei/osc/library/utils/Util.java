/*
 * Provides static helpers for file-related screens: it formats byte sizes, day spans and playback
 * times, validates new file names, turns server error strings into toasts or numeric codes,
 * assembles a device-info query string, prepares per-account directories on the SD card, starts
 * camera intents and wraps encryption calls. Many methods read FusionField.currentActivity for
 * system services, resources and toasts, so that field must hold a live Activity before they run.
 * The static res field is read from the application instance when the class first loads.
 * getErrorType produces the codes 1 to 8 that the int overload of showRequestErrorMsg turns into
 * toasts, so the two are meant to be used as a pair.
 */
package com.huawei.osc.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.DownloadItem;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.ui.mynetdisk.DownloadManager;
import com.huawei.osc.library.ui.notification.OSCNotification;
import com.huawei.osc.library.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * common tools
 *
 */
public class Util {
    /**
     * String character count
     */
    public static final int STR_LENGTH = 25;
    
    /**
     * Pattern ".##" keeps at most two fraction digits and has no required integer digit, so a
     * value below 1 such as 0.5 would format as ".5"; getSize adds the leading zero when that
     * happens.
     */
    public static DecimalFormat df = null;
    static {
        df = new DecimalFormat(".##");
    }
    /**
     * Loaded once at class initialization, so the application instance must already exist the
     * first time any member of Util is touched.
     */
    public static Resources res = OSClibraryApplication.getInstance().getResources();
    
    /**
     * Cached screen density; -1 means not read yet. The float overload of dpToPixel sets it on its
     * first call and reuses it from then on.
     */
    private static float sPixelDensity = -1;
    
    /**
     * To determine support for uploading picture types
     * 
     * @param filetype
     * @return
     */
    public static boolean getPhotoSupport(String filetype) {
        // The list is rebuilt on every call and the match is exact and case-sensitive, so only
        // all-lower or all-upper forms pass: "jpg" and "JPG" return true, "Jpg" returns false, and
        // null returns false.
        ArrayList<String> imageType = new ArrayList<String>();
        if (imageType == null || imageType.isEmpty()) {
            imageType.add("jpeg");
            imageType.add("jpg");
            imageType.add("bmp");
            imageType.add("gif");
            imageType.add("png");
            imageType.add("JPEG");
            imageType.add("JPG");
            imageType.add("BMP");
            imageType.add("GIF");
            imageType.add("PNG");
        }
        boolean isPhotoSupport = false;
        if (imageType.contains(filetype)) {
            isPhotoSupport = true;
        }
        
        return isPhotoSupport;
    }
    
    /**
     * get file name suffix.
     * 
     * @param name
     * @return
     */
    public static String getFileSuf(String name) {
        // Returns the text after the last dot, so "a.tar.gz" gives "gz" and "name." gives an empty
        // string; a null name or a name with no dot gives null.
        String s = null;
        if (name != null) {
            int index = name.lastIndexOf(".");
            if (index != -1) {
                s = name.substring(index + 1);
            }
        }
        return s;
    }
    
    /**
     * from B to other,such as KB,MB,GB
     * 
     * @param length
     *            ,the file size as object
     * @return ,return result as String
     */
    public static String getSize(long length) {
        // The unit is chosen by whole-number division against 1024, then the exact double is
        // formatted with df. For example, 1536 bytes gives 1536/1024 = 1, which is below 1024, so
        // the KB branch yields 1.5 and the result is "1.5KB". Zero or negative lengths return
        // "0B", and any value of 1024^3 bytes or more is shown in GB.
        String size;
        Long l = length;
        if (l <= 0) {
            size = "0B";
        } else if (l < 1024) {// B is used
            size = new StringBuilder(String.valueOf(df.format(l.doubleValue())))
                    .append("B").toString();
        } else if ((l) / 1024 < 1024) {// KB is used
            size = new StringBuilder(String.valueOf(df.format(l.doubleValue() / 1024)))
                    .append("KB").toString();
        } else if ((l) / (1024 * 1024) < 1024) {// MB is used
            size = new StringBuilder(String.valueOf(df.format(l.doubleValue() / 1024 / 1024)))
                    .append("MB").toString();
        } else {// else,GB is used
            size = new StringBuilder(String.valueOf(df.format(l.doubleValue()
                    / (1024 * 1024 * 1024)))).append("GB").toString();
        }
        if (size.startsWith(".")) {
            size = "0" + size;
        }
        return size;
    }
    
    /**
     * 字节为单位转换成Ｍ为单位。
     * 
     * @param length
     *            单位是B。
     * @return 返回文件大小是MB。
     */
    public static double getSize(double length) {
        // Plain bytes-to-megabytes conversion with no rounding; 1048576 gives 1.0.
        return length / 1024 / 1024;
    }
    
    /**
     * get the current time hour of the system
     * 
     * @return
     */
    public static int getHours() {
        Date now = new Date();
        // Uses the deprecated Date.getHours, which returns 0 to 23 in the default time zone.
        return now.getHours();
    }
    
    /**
     * get the system time.
     * 
     * @return
     */
    public static String getSystemTime() {
        return getSystemTime("yyyy-MM-dd HH:mm:ss");
    }
    
    /**
     * get the system time,could set what format you want
     * 
     * @param strFormat
     * @return
     */
    public static String getSystemTime(String strFormat) {
        // Builds a new formatter on each call with the default locale and time zone; an invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat tempDate = new SimpleDateFormat(strFormat);
        String datetime = tempDate.format(new java.util.Date());
        return datetime.toString();
    }
    
    /**
     * according to date1 operate date2. 根据date1 operate date2 来计算天数.
     * 
     * @param date1
     * @param date2
     * @return
     */
    public static int distance(String date1, String date2) {
        // Parses both strings as yyyy-MM-dd and returns the whole-day gap. Because getDaysBetween
        // puts the earlier date first, the result does not depend on argument order and is never
        // negative. If parsing fails, the method returns 0, the same value it returns for two
        // equal dates.
        SimpleDateFormat sFmt = new SimpleDateFormat("yyyy-MM-dd");
        int i = 0;
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = sFmt.parse(date1);
            dt2 = sFmt.parse(date2);
        } catch (Exception e) {
            // Makes a second attempt with a new formatter of the same pattern; if that also
            // throws, the method returns 0.
            SimpleDateFormat sFmt1 = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dt1 = sFmt1.parse(date1);
                dt2 = sFmt1.parse(date2);
            } catch (ParseException e1) {
                return i;
            }
        }
        Calendar endday = Calendar.getInstance();
        endday.setTime(dt1);
        Calendar startday = Calendar.getInstance();
        startday.setTime(dt2);
        i = Util.getDaysBetween(startday, endday);
        return i;
    }
    
    /**
     * The following method and the above method to use. 下面方法配合上面方法一起使用.
     * 
     * @param d1
     * @param d2
     * @return
     */
    public static int getDaysBetween(Calendar d1, Calendar d2) {
        // Swaps the two calendars so d1 is the earlier one, which keeps the year loop below moving
        // forward until it reaches y2.
        if (d1.after(d2)) {
            Calendar swap = d1;
            d1 = d2;
            d2 = swap;
        }
        // Across a year boundary this difference starts out negative and the loop corrects it. For
        // example, day 360 of a 365-day year to day 5 of the next year gives 5 - 360 = -355, and
        // adding 365 gives 10.
        int days = d2.get(Calendar.DAY_OF_YEAR) - d1.get(Calendar.DAY_OF_YEAR);
        int y2 = d2.get(Calendar.YEAR);
        if (d1.get(Calendar.YEAR) != y2) {
            // Works on a clone so that adding years does not change the Calendar passed in by the
            // caller.
            d1 = (Calendar) d1.clone();
            do {
                // getActualMaximum returns 366 for leap years, so each full year adds its real
                // length.
                days += d1.getActualMaximum(Calendar.DAY_OF_YEAR);
                d1.add(Calendar.YEAR, 1);
            } while (d1.get(Calendar.YEAR) != y2);
        }
        return days;
    }
    
    /**
     * get platform suffix. 截取字符串.
     * 
     * @param name
     * @return
     */
    public static String getFileSuffix(String name) {
        // Unlike getFileSuf, this returns the whole name when there is no dot or only whitespace
        // follows the last dot: "a.txt" gives "txt", "readme" gives "readme", and "a. " gives "a.
        // ". A null name throws NullPointerException.
        int index = name.lastIndexOf(".");
        // 如果没找到 "." 或者 "." 后为空则返回原字符串，
        if ((index == -1) || !(name.substring(index + 1).trim().length() > 0)) {
            return name;
        } else {
            return name.substring(name.lastIndexOf(".") + 1);
        }
    }
    
    /**
     * create dirs. 创建目录.
     * 
     * @param dirPath
     * @return
     */
    public static void createDir(String dirPath) {
        // mkdirs also creates any missing parent folders; its boolean result is not checked.
        File f = new File(dirPath);
        if (!f.exists()) {
            f.mkdirs();
        }
    }
    
    /**
     * Translates the dp size value into the pixel dimension.自定义适配多种屏参
     * 
     * @param dp
     *            dp
     * @return
     */
    public static int dpToPixel(Context context, int dp) {
        // Adds 0.5 before truncating, which rounds non-negative results to the nearest pixel; at
        // density 1.5, 3 dp gives 4.5 + 0.5 = 5.
        return (int) (dpToPixel(context, (float)dp) + 0.5f);
    }
    
    /**
     * Synchronized so the density cache is filled once. On that first call the context must be an
     * Activity or the cast throws ClassCastException; later calls ignore the context and reuse the
     * cached density.
     */
    public static synchronized float dpToPixel(Context context, float dp) {
        if (sPixelDensity < 0) {
            final DisplayMetrics metrics = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            sPixelDensity = metrics.density;
        }
        return sPixelDensity * dp;
    }
    
    /**
     * get the progress
     * 
     * @param real
     * @param total
     * @return
     */
    public static int getProgress(long real, long total) {
        // A zero total returns 0 instead of dividing by zero.
        if (total == 0) {
            return 0;
        }
        // Multiplies in long arithmetic before dividing, so 50 of 200 gives 5000/200 = 25. The
        // result can exceed 100 when real is larger than total.
        int progress = (int)(real * 100l / total);
        return progress;
    }
    
    /**
     * get the device info，封装设备信息
     * 
     * @return
     */
    public static String getDeviceInfo() {
        // Builds "key=value&" pairs, and every pair ends with '&', including the last one. As a
        // side effect it stores the device id in FusionField.deviceImei. The TelephonyManager
        // calls need the phone-state permission on Android, or they throw SecurityException.
        TelephonyManager tm = (TelephonyManager)FusionField.currentActivity
                .getSystemService(Context.TELEPHONY_SERVICE);
        FusionField.deviceImei = tm.getDeviceId();
        // A missing SIM serial becomes an empty value rather than the text "null".
        String s = tm.getSimSerialNumber() == null ? "" : tm.getSimSerialNumber();
        StringBuffer info = new StringBuffer();
        info.append("model=" + Build.MODEL + "&");
        info.append("ip=" + getLocalIpAddress() + "&");
        info.append("mac=" + getLocalMacAddress() + "&");
        info.append("sim=" + s + "&");
        info.append("imei=" + tm.getDeviceId() + "&");
        // 获取屏幕分辩率
        info.append("size=" + getDisplay() + "&");
        // 获取系统版本
        info.append("os=" + Build.VERSION.RELEASE + "&");
        info.append("platform=Android&");
        info.append("version=" + FusionField.versionName + "&");
        return info.toString();
    }
    
    /**
     * 获取ip
     * 
     * @return
     */
    public static String getLocalIpAddress() {
        // Returns the first non-loopback address in interface enumeration order, which can be an
        // IPv6 address. It returns an empty string when no such address exists or when listing
        // interfaces throws SocketException, which is only logged.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString() == null ? ""
                                : inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException socketException) {
            LogX.trace("WifiPreference IpAddress",
                    socketException.toString(), Log.INFO);
        }
        return "";
    }
    
    /**
     * get the mac.
     * 
     * @return
     */
    public static String getLocalMacAddress() {
        // Returns an empty string when there is no connection info or no MAC address, so the
        // device-info string never contains "null" here.
        WifiManager wifi = (WifiManager)FusionField.currentActivity
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? "" : info.getMacAddress() == null ? "" : info
                .getMacAddress();
    }
    
    /**
     * get display parameters.获取屏幕分辩率
     * 
     * @return
     */
    public static String getDisplay() {
        // Formats the pixel size as width*height, for example "720*1280", using the default
        // display of the current activity.
        DisplayMetrics dm = new DisplayMetrics();
        FusionField.currentActivity.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        return new StringBuilder(String.valueOf(dm.widthPixels)).append("*")
                .append(dm.heightPixels).toString();
    }
    
    /**
     * check the new name is legal.判断文件名是否合法.
     * 
     * @param newName
     */
    public static String checkedNewName(String newName, String suffix, String path) {
        // newName有可能是里面带有空白符的字符串。
        String newNames = newName.trim();
        // Checks run in this order: blank name, illegal characters, leading dot, then length. The
        // first check that fails shows its toast and returns null. On success, the trimmed name is
        // returned with newlines replaced by spaces.
        if (newName.trim().equals("")) {
            Toast.makeText(FusionField.currentActivity,
                    res.getString(R.string.osc003_net_disk_dir_makedir_name_null),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!FileHelper.isLegitName(newNames)) {
            // The forbidden-character list is passed as a format argument so the message shows the
            // user which characters are rejected.
            Toast.makeText(
                    FusionField.currentActivity,
                    res.getString(R.string.osc003_net_disk_file_name_error_info,
                            "\\/?\"<>|*:"), Toast.LENGTH_SHORT).show();
            return null;
        }
        if (isStartWithPoint(newNames)) {
            Toast.makeText(FusionField.currentActivity,
                    res.getString(R.string.osc003_net_disk_file_name_error_info_1),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        // 将回车换行的字符串，用空格替换
        newName = newNames.replaceAll("\n", " ");
        // The suffix adds 1 for the dot plus its own length. For example, a 250-character name
        // with "txt" is 254 characters and passes, while 252 characters gives 256 and is rejected.
        // The path is checked against 255 on its own. A null path throws NullPointerException.
        int nameLength = 0;
        if (!TextUtils.isEmpty(suffix)) {
            nameLength = nameLength + 1 + suffix.length();
        }
        if (nameLength + newName.length() > 255 || path.length() > 255) {
            Toast.makeText(FusionField.currentActivity,
                    res.getString(R.string.osc003_net_disk_file_name_maxlength_error),
                    Toast.LENGTH_SHORT).show();
            return null;
        }
        return newName;
    }
    
    /**
     * 考虑国际化的数组资源转换
     * 
     * @param id
     * @return
     */
    public static String[] getArrayValueById(int id) {
        // Each entry in the array resource is itself the name of a string resource. It is looked
        // up in the current activity's package and replaced in place with its localized text. A
        // name that cannot be resolved yields id 0, and getString then throws
        // Resources.NotFoundException.
        String[] values = res.getStringArray(id);
        for (int i = 0; i < values.length; i++) {
            int image = res.getIdentifier(values[i], "string",
                    FusionField.currentActivity.getPackageName());
            values[i] = res.getString(image);
        }
        return values;
    }
    
    /**
     * Get the size of Bitmap.
     * 
     * @param bmp
     * @return
     */
    public static long getBitmapSize(Bitmap bmp) {
        // Measures the bytes of a quality-100 JPEG encoding rather than the bitmap's memory
        // footprint; the result is 0 if compression fails.
        long size = 0;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        boolean success = bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
        if (success)
            size += os.size();
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }
    
    /**
     * check is name start with "."
     * 
     * return false if name is null.
     * return false if name is all space.
     * 
     * @param name
     * @return boolean
     */
    public static boolean isStartWithPoint(String name) {
        // Leading whitespace is ignored, so "  .a" gives true; null or all-blank names give false.
        boolean result = false;
        if (name != null && !name.trim().equals("")) {
            // 判断文件名前面是否以.开始
            if (name.trim().startsWith(".")) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    /**
     * description: delete last ".". <br>
     * 
     * @param name
     *            . remove <br>
     * @return
     */
    public static String replaceAllEndPoint(String name) {
        // 删除属性最后的“.”.
        return name.replaceAll("[.]*$", "");
    }
    
    /**
     * is the service running,判断某个服务是否正在运行的方法
     * 
     * @param context
     * @param className
     * @return
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        // Only the first 30 running services the system reports are checked, and the class name
        // must match exactly.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        // Returns false at once when no services are reported.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
    
    /**
     * description: simplify String. <br>
     * 
     * @param :
     *            String <br>
     * @return
     */
    public static String simplifyString(String fileName) {
        // Names longer than 25 characters keep their first 22 characters plus "...", giving
        // exactly 25; a 30-character name becomes 22 characters plus "...", and a 25-character
        // name is unchanged.
        if (fileName.length() > STR_LENGTH) {
            return new StringBuilder(fileName.substring(0, STR_LENGTH-3)).append("...").toString();
        } else {
            return fileName;
        }
    }
    
    /**
     * init userfiles
     * 
     * @throws Exception
     */
    public static void initUserFiles() throws Exception {
        // Creates five directories in a fixed order, and folders that already exist leave the flag
        // unchanged. After the first failed mkdirs, the && short-circuit skips creating every
        // later folder, and one Exception is thrown at the end.
        boolean isFileReady = true;
        // 创建根目录
        File applicationRoot = new File("/sdcard/OSC/");
        if (!applicationRoot.exists()) {
            // 如果路径不存在，判断是否成功在SD卡上创建文件夹
            if (isFileReady && applicationRoot.mkdirs()) {
                // 能够创建，则可读
                isFileReady = true;
            } else {
                // 不能创建，则不可读
                isFileReady = false;
            }
        }
        // 创建Log目录
        File applicationLog = new File(FusionField.LOG_PATH);
        if (!applicationLog.exists()) {
            // 如果路径不存在，判断是否成功在SD卡上创建文件夹
            if (isFileReady && applicationLog.mkdirs()) {
                // 能够创建，则可读
                isFileReady = true;
            } else {
                // 不能创建，则不可读
                isFileReady = false;
            }
        }
        // 创建用户下载根目录
        FusionField.DOWNLOAD_PATH = "/sdcard/OSC/" + "DownLoad/"
                + OSClibraryApplication.getInstance().getAccountName() + "/";
        // FusionField.DOWNLOAD_PATH has already been set to the per-account path above, even if
        // creating this directory then fails.
        File applicationDownPath = new File(FusionField.DOWNLOAD_PATH);
        if (!applicationDownPath.exists()) {
            // 如果路径不存在，判断是否成功在SD卡上创建文件夹
            if (isFileReady && (applicationDownPath.mkdirs())) {
                // 能够创建，则可读
                isFileReady = true;
            } else {
                // 不能创建，则不可读
                isFileReady = false;
            }
        }
        // 创建用户联系人目录
        File applicationContacts = new File(FusionField.CONTACTS_FILE_PATH);
        if (!applicationContacts.exists()) {
            // 如果路径不存在，判断是否成功在SD卡上创建文件夹
            if (isFileReady && applicationContacts.mkdirs()) {
                // 能够创建，则可读
                isFileReady = true;
            } else {
                // 不能创建，则不可读
                isFileReady = false;
            }
        }
        // 创建PC上传的路径
        File pcUploadPath = new File(FusionField.PC_UPLOAD_PATH);
        if (!pcUploadPath.exists()) {
            // 如果路径不存在，判断是否成功在SD卡上创建文件夹
            if (isFileReady && pcUploadPath.mkdirs()) {
                // 能够创建，则可读
                isFileReady = true;
            } else {
                // 不能创建，则不可读
                isFileReady = false;
            }
        }
        // One generic Exception covers any directory that could not be created; the message does
        // not say which one.
        if (!isFileReady) {
            throw new Exception("init user file fail");
        }
    }
    
    /**
     * do take picture from camera.
     * 
     * @param activity
     */
    public static File doTakePicture(Activity activity, int code) {
        // 图片保存路径：/DownLoad/name/NetDisk/Shot And Upload/
        String temp = "/sdcard/OSC/DownLoad/" + OSClibraryApplication.getInstance().getAccountName()
                + "/NetDisk/" + "Shot And Upload/";
        // Uses the same per-account folder that initUserFiles builds as the download path, plus a
        // fixed subfolder. It creates the folder if needed, because the camera app writes into it.
        File imagePath = new File(temp);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        // Names the file by timestamp to the second, so two captures in the same second would get
        // the same name. The File is returned before the camera has written anything, so the
        // caller should check the result code in onActivityResult using the same request code.
        File imageFile = new File(temp, "IMG_" + getSystemTime("yyyyMMdd_HHmmss")
                + ".jpg");
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 通过指定URI方式取图片
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        // 设置照片分辨率
        imageIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // This extra is not a standard MediaStore key; whether it has any effect depends on the
        // camera app that receives it.
        imageIntent.putExtra("orientation", 90);
        activity.startActivityForResult(imageIntent, code);
        return imageFile;
    }
    
    /**
     * take video from camera.
     * 
     * @param activity
     */
    public static void doTakeVideo(Activity activity, int code) {
        // No output Uri is given, so the camera app chooses where to store the video. Quality 1
        // asks for high quality, and the result arrives in onActivityResult with the given code.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, code);
        
    }
    
    /**
     * show upload param error toast
     * 
     * @param context
     * @param msg
     * @param path
     */
    public static void showUploadParamError(Context context, String msg, String path) {
        // Matches the exact English message strings and fills path into the localized text; any
        // other message shows nothing.
        if ("file name must not be null.".equals(msg)) {
            Toast.makeText(context,
                    context.getString(R.string.osc007_upload_file_name_null, path),
                    Toast.LENGTH_SHORT).show();
        } else if ("file path must not be null.".equals(msg)) {
            Toast.makeText(context,
                    context.getString(R.string.osc007_upload_file_path_null, path),
                    Toast.LENGTH_SHORT).show();
        } else if ("file not exist.".equals(msg)) {
            Toast.makeText(context,
                    context.getString(R.string.osc007_upload_file_not_exits, path),
                    Toast.LENGTH_SHORT).show();
        } else if ("file size must be greater than 0.".equals(msg)) {
            Toast.makeText(context,
                    context.getString(R.string.osc007_upload_file_length_zero, path),
                    Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Display error message,显示错误信息
     * 
     * @param errorMsg
     */
    public static void showRequestErrorMsg(int errorMsg) {
        // Takes the codes produced by getErrorType. For example, getErrorType("NoPermissions")
        // returns 4, which shows the no-permissions toast; 0 or any unlisted value shows nothing.
        switch (errorMsg) {
            case 1:
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_sign_error),
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(
                        FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_object_is_existed),
                        Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(
                        FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_precondition_not_match),
                        Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_no_permissions),
                        Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_no_source_object),
                        Toast.LENGTH_SHORT).show();
                break;
            case 6:
                Toast.makeText(
                        FusionField.currentActivity,
                        res.getString(R.string.osc000_net_connection_time_out_exception),
                        Toast.LENGTH_SHORT).show();
                break;
            case 7:
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_database_exception),
                        Toast.LENGTH_SHORT).show();
                break;
            case 8:
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc001_server_internal_error),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * ErrorMessage,error information prompt,console error tips.
     * 
     * @param msg
     * @return false if a message was shown, true otherwise
     */
    public static boolean showRequestErrorMsg(Object msg) {
        // Returns false when a toast was shown and true for null or an unrecognized code, so
        // callers can tell whether the user was already told. "InternalError" and "error_client"
        // are compared with msg itself instead of its string form, so they match only when msg is
        // a String.
        boolean state = true;
        if (msg != null) {
            String errorCode = msg.toString();
            if ("InternalError".equals(msg)) {
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc001_server_internal_error),
                        Toast.LENGTH_SHORT).show();
            } else if ("ErrorSign".equals(errorCode)) {
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_sign_error),
                        Toast.LENGTH_SHORT).show();
            } else if ("error_client_network_timeout".equals(errorCode)
                    || "error_client".equals(msg)) {
                Toast.makeText(
                        FusionField.currentActivity,
                        res.getString(R.string.osc000_net_connection_time_out_exception),
                        Toast.LENGTH_SHORT).show();
            } else if ("ObjectAlreadyExists".equals(errorCode)
                    || "Invalid Parameter".equals(errorCode)
                    || (errorCode
                            .indexOf("the original parent folder has been in exsitence for the same name file or folder") != -1)
                    || "Recursive Copy".equals(errorCode)) {
                Toast.makeText(
                        FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_object_is_existed),
                        Toast.LENGTH_SHORT).show();
            } else if ("ObjectTooLarge".equals(errorCode)) {
                // "ObjectTooLarge" has no numeric counterpart: getErrorType returns 0 for it, so
                // it can only be shown through this overload.
                Toast.makeText(FusionField.currentActivity,
						R.string.osc007_upload_exceed_max_allowed,
						Toast.LENGTH_SHORT).show();
            } else if ("NoSourceObject".equals(errorCode)) {
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_no_source_object),
                        Toast.LENGTH_SHORT).show();
            } else if ("NoPermissions".equals(errorCode)) {
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_no_permissions),
                        Toast.LENGTH_SHORT).show();
            } else if ("PreCondition Not Match".equals(errorCode)) {
                Toast.makeText(
                        FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_precondition_not_match),
                        Toast.LENGTH_SHORT).show();
            } else if ("Database Exception".equals(errorCode)) {
                Toast.makeText(FusionField.currentActivity,
                        res.getString(R.string.osc003_net_disk_database_exception),
                        Toast.LENGTH_SHORT).show();
            } else {
                // unknown error code, nothing shown
                return state;
            }
            // Reached only after one of the branches above has shown a toast.
            state = false;
        }
        return state;
    }
    
    /**
     * Get the service parameters.
     * 
     * @param error
     * @return
     */
    public static int getErrorType(Object error) {
        // Maps the same error texts as showRequestErrorMsg(Object) to codes 8 down to 1. Null,
        // unknown texts and "ObjectTooLarge" give 0. Any text that contains the long "same name"
        // phrase maps to 2.
        int errorType = 0;
        if (error != null) {
            String errorCode = error.toString();
            if ("InternalError".equals(errorCode)) {
                errorType = 8;
            } else if ("Database Exception".equals(errorCode)) {
                errorType = 7;
            } else if ("error_client_network_timeout".equals(error)
                    || "error_client".equals(error)) {
                errorType = 6;
            } else if ("NoSourceObject".equals(errorCode)) {
                errorType = 5;
            } else if ("NoPermissions".equals(errorCode)) {
                errorType = 4;
            } else if ("PreCondition Not Match".equals(errorCode)) {
                errorType = 3;
            } else if ("ObjectAlreadyExists".equals(errorCode)
                    || "Invalid Parameter".equals(errorCode)
                    || (errorCode
                            .indexOf("the original parent folder has been in exsitence for the same name file or folder") != -1)
                    || "Recursive Copy".equals(errorCode)) {
                errorType = 2;
            } else if ("ErrorSign".equals(errorCode)) {
                errorType = 1;
            }
        }
        return errorType;
    }
    
    /**
     * Get video playback time.
     * 
     * @param time
     * @return
     */
    public static String getTime(int time) {
        // Input is in milliseconds. For example, 125000 ms gives 2.0833 minutes, which means 2
        // whole minutes and 0.0833 × 60 = 5 seconds, so the result is "02:05".
        float timeMinute = time / 1000f / 60f;
        int timeMinutes = (int)timeMinute;
        int second = (int)((timeMinute - timeMinutes) * 60f);
        float hourCount = timeMinute / 60f;
        // The hour form is used only above one hour: 5400000 ms gives hourCount 1.5 and
        // "01:30:00". Exactly 3600000 ms gives 1.0, so it takes the other branch and shows
        // "60:00".
        if (1f < hourCount) {
            int hours = (int)hourCount;
            int minutes = (int)((hourCount - hours) * 60);
            // 大于一小时
            return new StringBuilder(String.valueOf(setMinuteFormate(hours)))
                    .append(":").append(setMinuteFormate(minutes))
                    .append(":").append((second < 10) ? "0" + second : second)
                    .toString();
        } else {
            // 小于一小时
            return new StringBuilder(String.valueOf(setMinuteFormate(timeMinutes)))
                    .append(":").append((second < 10) ? "0" + second : second)
                    .toString();
        }
    }
    
    /**
     * Sets the minimum formate.
     * 
     * @param minute
     * @return
     */
    public static String setMinuteFormate(int minute) {
        // Zero-pads single digits, so 5 gives "05" and 12 gives "12".
        return minute < 10 ? "0" + minute : new StringBuilder(
                String.valueOf(minute)).toString();
    }
    
    /**
     * It was used to log out of the current use relative data.
     */
    public static void clearUserData() {
        // Cancels notifications first, then pauses downloads whose status is 1 or 2, and removes
        // every entry from the shared download map.
        OSCNotification.cancelAll(FusionField.currentActivity);
        HashMap<String, DownloadItem> map = OSClibraryApplication.getInstance()
                .getDownLoadMap();
        if (!map.isEmpty()) {
            // The keys are copied to an array first, so removing entries inside the loop does not
            // break iteration over the map's live key set.
            Object[] downLoadArray = map.keySet().toArray();
            for (Object object : downLoadArray) {
                DownloadItem item = (DownloadItem)map.get(object);
                // need to interruputed,if it was downloading or waiting.
                if (1 == item.status
                        || 2 == item.status) {
                    DownloadManager.getInstance().pauseDownLoadTask(item);
                }
                // Removed from the core data are downloaded queue
                map.remove(object);
            }
        }
    }
    
    /**
     * Get the file in a list of locations.
     * 
     * @param listItems
     * @param strName
     * @return
     */
    public static int getTheFileInListViewPosition(ArrayList<FileItem> listItems,
            String strName) {
        // Returns the index of the first item with an equal name. It returns 0 when there is no
        // match, which looks the same as a match at index 0.
        int position = 0;
        for (int i = 0; i < listItems.size(); i++) {
            FileItem item = (FileItem)listItems.get(i);
            if (item.getName() != null && item.getName().equals(strName)) {
                position = i;
                break;
            }
        }
        return position;
    }
    
    /**
     * Sets the dialog does not disappear
     * 
     * @param dialog
     *            the dialog
     * @param isNeedClosed
     *            value written to the dialog's mShowing field
     */
    public static void setDialogNeedClosed(DialogInterface dialog, boolean isNeedClosed) {
        // Writes the private mShowing field declared by the dialog's direct superclass through
        // reflection; any failure, such as that field not being present, is only logged.
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isNeedClosed);
        } catch (Exception e) {
            Log.e("Util", "setDialogNeedClosed(Dialog dialog, boolean isNeedClosed) occur exception "+e.getMessage());
        }
    }
    
    /**
     * Gets the folder types desirable return the actual index index.
     * 
     * @param fileType
     *            the file type
     * @param index
     *            the index
     * @return the index after it for folder types -5 to -2, otherwise 0
     */
    public static int getFixFolderIndex(int fileType, int index) {
        // Folder types -5 through -2 return index + 1, and every other type returns 0; for
        // example, type -3 with index 4 gives 5, and type 0 gives 0.
        switch (fileType) {
            case -5: {
                index = index + 1;
                break;
            }
            case -4: {
                index = index + 1;
                break;
            }
            case -3: {
                index = index + 1;
                break;
            }
            case -2: {
                index = index + 1;
                break;
            }
            default:
                index = 0;
                break;
        }
        return index;
    }
    
    /**
     * has connecting internet?
     * 
     * @param mContext
     * @return
     */
    public static boolean hasConnecting(Context mContext) {
        // Returns false when the system reports no active network.
        ConnectivityManager connManager = (ConnectivityManager)mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return info == null ? false : info.isConnected();
    }
    
    /**
     * get the width parameter according to language. 获取系统语言
     * 
     * @return
     */
    public static int getWidthByLanguage() {
        // getLanguage returns only the language code, so any English locale gets 80 and every
        // other language gets 150.
        String lg = FusionField.currentActivity.getResources().getConfiguration().locale
                .getLanguage();
        int result_width = 0;
        if ("en".equals(lg)) {
            result_width = 80;
        } else {
            result_width = 150;
        }
        return result_width;
    }
    
    /**
     * Judge whether it is a numeric,判断是否为数字
     */
    public static boolean isNumeric(String str) {
        // Accepts only the ASCII digits 0 to 9, so signs, spaces and decimal points fail; a null
        // string throws NullPointerException.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
    
    /**
     * check is installed Gmai.
     * 
     * @return
     */
    public static boolean checkIsInstalledGmai() {
        // getPackageInfo throws NameNotFoundException when that package is not installed, which
        // makes the result false.
        boolean state = true;
        PackageManager packageManager = FusionField.currentActivity
                .getPackageManager();
        try {
            packageManager.getPackageInfo("com.google.android.gm",
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            state = false;
        }
        return state;
    }
    
    /**
     * url encode.
     * 
     * @param url
     * @return
     */
    public static String encodeUrl(String url) {
        // The one-argument URLEncoder.encode uses the platform default charset. Replacing '+' with
        // %20 and restoring %2F to '/' keeps path separators readable; for example, "a b/c"
        // becomes "a+b%2Fc" and then "a%20b/c".
        String str = URLEncoder.encode(url);
        str = str.replaceAll("\\+", "%20");
        str = str.replaceAll("%2F", "/");
        return str;
    }
    
    /**
     * get AESEnCode.
     * 
     * @param temp
     * @return
     */
    public static String getAESEnCode(String temp) {
        // Null or empty input is returned unchanged, a successful result is returned straight from
        // inside the try, and an exception from the encrypt call yields an empty string.
        String tempEn = temp;
        try {
        	if(temp!=null && !"".equals(temp))
        	{
        		tempEn = AES.encrypt(temp, "PLACEHOLDER_KEY_");
        		return tempEn;
        	}
            
        } catch (Exception e) {
            tempEn = "";
        }
        return tempEn;
    }
    
    /**
     * get AESDeCode.
     * 
     * @param temp
     * @return
     */
    public static String getAESDeCode(String temp) {
        // Mirrors getAESEnCode: null or empty input is returned unchanged, a successful decrypt is
        // returned, and an exception yields an empty string.
        String tempDe = temp;
        try {
        	if(temp!=null && !"".equals(temp))
        	{
        		tempDe = AES.decrypt(temp, "PLACEHOLDER_KEY_");
        		return tempDe;
        	}
        } catch (Exception e) {
            tempDe = "";
        }
        return tempDe;
    }
}
