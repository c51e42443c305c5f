package com.huawei.osc.library.utils.weibo;

/**
 * 腾讯微博
 */
public class QQWeibo {

    private static QQWeibo instance;

    public static synchronized QQWeibo getInstance() {
        if (instance == null) {
            instance = new QQWeibo();
        }
        return instance;
    }

    /**
     * 发一条带图片的腾讯微博。腾讯微博服务不可达，总是返回失败。
     *
     * @return 0 成功，其它为失败
     */
    public int addWithPic(String accessToken, String accessTokenSecret, String format, String content,
                          String clientIp, String picPath) {
        return -1;
    }
}
