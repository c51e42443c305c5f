/*
 * Posts a Tencent Weibo message with a picture through the Tencent OAuth 1.0a API client. The app
 * credentials and callback come from WeiboUtility, and the caller passes the user's access token
 * and secret. The singleton keeps no state of its own.
 */
package com.huawei.osc.library.utils.weibo;

import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.constants.OAuthConstants;
import com.tencent.weibo.oauthv1.OAuthV1;

import org.json.JSONObject;

/**
 * 腾讯微博
 */
public class QQWeibo {

    private static QQWeibo instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized QQWeibo getInstance() {
        if (instance == null) {
            instance = new QQWeibo();
        }
        return instance;
    }

    /**
     * 发一条带图片的腾讯微博（t/add_pic）。
     *
     * @return 服务返回的ret：0 成功，其它为失败
     */
    public int addWithPic(String accessToken, String accessTokenSecret, String format, String content,
                          String clientIp, String picPath) throws Exception {
        // The consumer key and secret identify the app, and the token pair identifies the user.
        // All four go into the OAuth 1.0a request built for addPic.
        OAuthV1 oAuth = new OAuthV1(WeiboUtility.TENCENT_CALLBACK);
        oAuth.setOauthConsumerKey(WeiboUtility.TENCENT_APP_KEY);
        oAuth.setOauthConsumerSecret(WeiboUtility.TENCENT_APP_SECRET);
        oAuth.setOauthToken(accessToken);
        oAuth.setOauthTokenSecret(accessTokenSecret);
        String response = new TAPI(OAuthConstants.OAUTH_VERSION_1).addPic(oAuth, format, content, clientIp, picPath);
        // A reply that is not a JSON object, or that has no ret field, throws JSONException, which
        // reaches the caller through throws Exception.
        return new JSONObject(response).getInt("ret");
    }
}
