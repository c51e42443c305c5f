/*
 * Holds process-wide mutable state as public static fields: login credentials and container, the
 * credentials of a friend's share being browsed, storage paths, user and device details, and a few
 * UI helpers. Fields are read and written directly from anywhere. The only synchronization is the
 * volatile upload-overwrite choice, so each value is whatever the last writer left. The user and
 * share download directories start as null and have to be assigned before they are joined into
 * paths.
 */
package com.huawei.osc.library.fusion;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.huawei.osc.library.oscobject.FileItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局共享数据
 */
public class FusionField {

    /**
     * 当前显示的Activity
     */
    public static Activity currentActivity = null;

    /**
     * 登录返回的容器ID、AK、SK
     */
    public static String container = null;

    public static String accessKeyId = null;

    public static String secretKey = null;

    /**
     * 公共资源库的AK、SK
     */
    public static String commonResLibAccessKey = null;

    public static String commonResLibSecretKey = null;

    /**
     * 用户真实姓名
     */
    public static String userRealName = "";

    /**
     * 用户类型：0 个人用户，1 企业用户
     */
    public static int userType = 0;

    /**
     * 是否企业版
     */
    public static boolean isEnterPrise = false;

    /**
     * 当前资源库类型："0" 企业资源，"1" 部门资源，"2" 群组资源
     */
    public static String library_type = "0";

    /**
     * 用户下载根目录（/sdcard/OSC/DownLoad/用户名/，Util.initUserFiles设置）
     */
    public static String DOWNLOAD_PATH = null;

    /**
     * 网盘文件下载目录（登录时设置）
     */
    public static String DOWNLOAD_NET_DISK_PATH = null;

    /**
     * 共享文件下载目录（登录时设置）
     */
    public static String DOWNLOAD_SHARE_FILE_PATH = null;

    /**
     * 通讯录备份文件目录
     */
    public static final String CONTACTS_FILE_PATH = "/sdcard/OSC/Contacts/";

    /**
     * 错误日志目录
     */
    public static final String LOG_PATH = "/sdcard/OSC/Log/";

    /**
     * PC上传文件的暂存目录
     */
    public static final String PC_UPLOAD_PATH = "/sdcard/OSC/PCUpload/";

    /**
     * 本地相册缩略图目录
     */
    public static final String LOCAL_THUMBNAILS_PATH = "/sdcard/OSC/Thumbnails/";

    /**
     * 容器已用空间、总空间（显示文字）
     */
    public static String LOCAL_CONTAINOR_USED = "0";

    /**
     * Display text, like LOCAL_CONTAINOR_USED, not a number; starts as "0".
     */
    public static String LOCAL_CONTAINOR_REMAIN = "0";

    /**
     * 本地缓存上限（MB）
     */
    public static int localCacheThreshold = 100;

    /**
     * PC上传同名文件处理：0 未选择，1 覆盖，2 不覆盖
     */
    public static volatile int isReplaceUpload = 0;

    /**
     * 正在浏览的好友共享的容器ID、AK、SK、用户名、共享目录
     */
    public static String SHARE_CONTAINER_ID = null;

    public static String SHARE_ACCESS_KEY = null;

    public static String SHARE_SECRET_KEY = null;

    public static String SHARE_USER_NAME = null;

    public static String shareUserPath = null;

    /**
     * 好友名
     */
    public static String friendName = null;

    /**
     * 共享页签：12 好友共享，13 我的共享
     */
    public static int SHARE_FLAG = 13;

    /**
     * 设备IMEI、设备信息、客户端版本
     */
    public static String deviceImei = null;

    public static String deviceInfo = null;

    public static String versionName = null;

    /**
     * 跑马灯文字的滚动位置
     */
    public static float marqueeX = 0f;

    /**
     * 进度框的按键监听：屏蔽搜索键，以免关闭进度框
     */
    public static DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        // Returning true consumes the event, so the search key is swallowed while every other key
        // is left to the dialog's default handling.
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return keyCode == KeyEvent.KEYCODE_SEARCH;
        }
    };

    /**
     * 移动/复制时选中的源目录（key 为 CanonicalName）
     */
    public static Map<String, FileItem> SELECTED_FILEITEM_MAP = new HashMap<String, FileItem>();
}
