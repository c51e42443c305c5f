package com.huawei.osc.library.utils.weibo;

import android.content.Context;
import android.util.Base64;

import com.weibo.net.AsyncWeiboRunner;

import java.io.IOException;

/**
 * 微博分享：当前绑定的微博及待分享的图片
 */
public class WeiboUtility {

    /**
     * 当前微博：1 新浪，2 腾讯，3 Twitter
     */
    public static int currentWeibo;

    /**
     * 分享到新浪微博的图片路径、文件名
     */
    public static String sinaPictPath;

    public static String sinaPictName;

    /**
     * 分享到腾讯微博的图片路径、文件名
     */
    public static String tencentPictPath;

    public static String tencentPictName;

    /**
     * 发一条带图片的新浪微博。新浪微博服务不可达，通过listener报告失败。
     */
    public static void upload(Context context, String content, String picPath, String lat, String lon,
                              AsyncWeiboRunner.RequestListener listener) {
        listener.onIOException(new IOException("Sina Weibo service is not reachable"));
    }

    /**
     * @return Base64编码后的字符
     */
    public static char[] base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }
}
