/*
 * Keeps shared Weibo sharing settings in static fields and posts Sina Weibo status updates with a
 * picture. The key, secret and callback constants also configure the Tencent client in QQWeibo.
 * currentWeibo and the picture fields are plain mutable statics that any caller may set and read.
 */
package com.huawei.osc.library.utils.weibo;

import android.content.Context;
import android.util.Base64;

import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

/**
 * 微博分享：当前绑定的微博及待分享的图片
 */
public class WeiboUtility {

    /**
     * 当前微博：1 新浪，2 腾讯，3 Twitter
     */
    public static int currentWeibo;

    /**
     * 客户端在新浪、腾讯微博开放平台登记的应用key、secret（发布时换成平台分配的值）及授权回调地址
     */
    public static final String SINA_APP_KEY = "osc_sina_app_key";

    public static final String SINA_APP_SECRET = "osc_sina_app_secret";

    public static final String TENCENT_APP_KEY = "osc_tencent_app_key";

    public static final String TENCENT_APP_SECRET = "osc_tencent_app_secret";

    public static final String SINA_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /** 腾讯OAuth1.0a带外（out-of-band）授权 */
    public static final String TENCENT_CALLBACK = "null";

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
     * 发一条带图片的新浪微博（statuses/upload），结果通过listener报告。
     */
    public static void upload(Context context, String content, String picPath, String lat, String lon,
                              AsyncWeiboRunner.RequestListener listener) {
        // source carries the app key, pic carries the local picture path, and status carries the
        // text.
        WeiboParameters params = new WeiboParameters();
        params.add("source", SINA_APP_KEY);
        params.add("pic", picPath);
        params.add("status", content);
        // Latitude and longitude are added only when non-empty, so a null value leaves out that
        // coordinate; the API parameter name for longitude is long.
        if (!TextUtil.isEmpty(lat)) {
            params.add("lat", lat);
        }
        if (!TextUtil.isEmpty(lon)) {
            params.add("long", lon);
        }
        // Weibo.SERVER supplies the API base URL, and the endpoint path is appended to it.
        new AsyncWeiboRunner(Weibo.getInstance()).request(context, Weibo.SERVER + "statuses/upload.json",
                params, "POST", listener);
    }

    /**
     * @return Base64编码后的字符
     */
    public static char[] base64Encode(byte[] data) {
        // NO_WRAP keeps the encoded output on a single line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }
}
