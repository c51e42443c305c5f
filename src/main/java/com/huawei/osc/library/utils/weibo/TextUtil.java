/*
 * Holds a null-safe emptiness check for strings; a string of spaces counts as non-empty.
 */
package com.huawei.osc.library.utils.weibo;

/**
 * 字符串工具
 */
public class TextUtil {

    /**
     * @return 字符串为null或长度为0
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
