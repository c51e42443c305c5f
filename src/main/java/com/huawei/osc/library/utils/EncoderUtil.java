package com.huawei.osc.library.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名：Authorization = "OSC " + AK + ":" + Base64(HmacSHA1(SK, StringToSign))，
 * StringToSign = 方法 + "\n" + Date + "\n" + 资源路径
 */
public class EncoderUtil {

    /**
     * HTTP方法，下标为HttpRestClient的请求类型（0 GET，1 POST，2 PUT，3 DELETE）
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    /**
     * 签名算法
     */
    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * 对容器内的对象签名
     *
     * @param method      请求类型
     * @param container   容器ID
     * @param objectPath  对象路径（不含容器，未编码），容器级请求为null
     * @param date        Date头的值
     * @param accessKeyId AK
     * @param secretKey   SK
     * @return Authorization头的值
     */
    public static String getSignature(int method, String container, String objectPath, String date,
                                      String accessKeyId, String secretKey) {
        // e.g. container c1 and path /a/b.txt give the resource /c1/a/b.txt; a null path signs
        // just /c1.
        return getSignature(method, "/" + container + (objectPath == null ? "" : objectPath), date,
                accessKeyId, secretKey);
    }

    /**
     * 对资源签名
     *
     * @param method      请求类型
     * @param resource    资源路径
     * @param date        Date头的值
     * @param accessKeyId AK
     * @param secretKey   SK
     * @return Authorization头的值
     */
    public static String getSignature(int method, String resource, String date, String accessKeyId,
                                      String secretKey) {
        // method indexes METHODS, so values outside 0–3 throw. The string must match the server's
        // byte for byte, including the date and the unencoded path.
        String stringToSign = METHODS[method] + "\n" + date + "\n" + resource;
        try {
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), HMAC_SHA1));
            byte[] signature = mac.doFinal(stringToSign.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line; a newline would break the header.
            return "OSC " + accessKeyId + ":" + Base64.encodeToString(signature, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Missing HmacSHA1 or UTF-8 is not expected, so it becomes an unchecked exception.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
