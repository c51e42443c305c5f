/*
 * Formats and parses dates for HTTP-style header strings and for caller-chosen patterns. Three
 * shared SimpleDateFormat instances for RFC 1123, RFC 1036 and asctime are pinned to GMT in a
 * static block, so the three format methods print GMT time whatever the JVM zone is. parseStr2Date
 * tries those patterns and a caller pattern in a fixed order and returns null if none matches.
 * parseStr2Str builds on parseStr2Date to rewrite a string in the caller's pattern.
 */
package com.huawei.osc.library.utils;

import com.huawei.osc.library.utils.log.LogX;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>Description: 时间处理工具类</p>
 */
public class DateTools {
    /**
     * 区域
     */
    public static final Locale LOCALE_US = Locale.US;

    /**
     * 格林威治时区
     */
    public static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    /**
     * RFC1123格式
     */
    public static final String RFC1123_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z";

    /**
     * RFC1036格式
     */
    private static final String rfc1036Pattern = "EEEEEEEEE, dd-MMM-yy HH:mm:ss z";

    /**
     * asctime格式
     */
    private static final String asctimePattern = "EEE MMM d HH:mm:ss yyyy";

    /**
     * RFC1123格式
     */
    public static final DateFormat rfc1123Format = new SimpleDateFormat(RFC1123_PATTERN, LOCALE_US);

    /**
     * RFC1036格式
     */
    public static final DateFormat rfc1036Format = new SimpleDateFormat(rfc1036Pattern, LOCALE_US);

    /**
     * asctime格式
     */
    public static final DateFormat asctimeFormat = new SimpleDateFormat(asctimePattern, LOCALE_US);

    /**
     * yyyy-MM-dd HH:mm:ss格式
     */
    public static String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * yyyy-MM-dd HH:mm格式
     */
    public static String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";

    /**
     * yyyy-MM格式
     */
    public static String YYYY_MM = "yyyy-MM";

    /**
     * 时间格式化
     */
    static {
        // Without these calls the formats would use the JVM default zone, and the "z" in the RFC
        // patterns would print that zone instead of GMT.
        rfc1123Format.setTimeZone(GMT_ZONE);
        rfc1036Format.setTimeZone(GMT_ZONE);
        asctimeFormat.setTimeZone(GMT_ZONE);
    }

    /**
     * 时间转RFC1123格式
     *
     * @param date 时间
     * @return RFC1123格式时间
     */
    public static String getRFC1123Format(Date date) {
        // Uses the shared static formatter, so day and month names are in English and the time is
        // shown in GMT.
        return rfc1123Format.format(date);
    }

    /**
     * <p>Description: 时间转RFC1036格式</p>
     *
     * @param date 时间
     * @return RFC1036格式时间
     */
    public static String getRFC1036Format(Date date) {
        return rfc1036Format.format(date);
    }

    /**
     * <p>Description: 时间转asctime格式</p>
     *
     * @param date 时间
     * @return asctime格式时间
     */
    public static String getASCTimeFormat(Date date) {
        return asctimeFormat.format(date);
    }

    /**
     * <p>Description: 时间字符串转时间</p>
     *
     * @param tempDate 时间字符串
     * @param format   时间格式
     * @return 时间
     */
    public static Date parseStr2Date(String tempDate, String format) {
        // The caller's pattern uses the JVM default locale and zone, unlike the three shared GMT
        // formats.
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date = null;
        try {
            // RFC 1123 is tried before the caller's pattern, so a string that matches both is read
            // as RFC 1123.
            date = rfc1123Format.parse(tempDate);
            // The parsed instant is moved back by the default zone's raw offset, which leaves out
            // daylight saving: with a default zone of UTC+8, the result is 8 hours before the
            // parsed GMT instant.
            date = new Date(rfc1123Format.parse(tempDate).getTime() - TimeZone.getDefault().getRawOffset());
        } catch (ParseException e) {
            LogX.trace("===DateTools===", "rfc1123Format.parse(tempDate) : " + e.getMessage(), 4);
            try {
                // Second attempt, using the caller's format; unlike the other three branches, its
                // result is not shifted by any offset.
                date = df.parse(tempDate);
            } catch (ParseException e1) {
                LogX.trace("===DateTools===", "df.parse(tempDate) : " + e1.getMessage(), 4);
                try {
                    // RFC 1036 is tried only after both earlier parses fail, and it gets the same
                    // raw-offset shift as RFC 1123.
                    date = rfc1036Format.parse(tempDate);
                    date = new Date(rfc1036Format.parse(tempDate).getTime() - TimeZone.getDefault().getRawOffset());
                } catch (ParseException e2) {
                    LogX.trace("===DateTools===", "rfc1036Format.parse(tempDate) : " + e2.getMessage(), 4);
                    try {
                        // Last fallback; if it also fails, date keeps its null value and is
                        // returned that way.
                        date = asctimeFormat.parse(tempDate);
                        date = new Date(asctimeFormat.parse(tempDate).getTime() - TimeZone.getDefault().getRawOffset());
                    } catch (ParseException e3) {
                        LogX.trace("===DateTools===", "asctimeFormat(tempDate) : " + e3.getMessage(), 4);
                    }
                }
            }
        }
        // Null only when all four parses have failed.
        return date;
    }

    /**
     * <p>Description: 时间转字符串</p>
     *
     * @param date   时间
     * @param format 时间格式
     * @return 时间字符串
     */
    public static synchronized String parseDate2Str(Date date, String format) {
        // A new formatter is built on each call and uses the default zone and locale; an invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * <p>Description: 时间字符串转字符串</p>
     *
     * @param date   时间字符串
     * @param format 时间格式
     * @return 时间字符串
     */
    public static synchronized String parseStr2Str(String date, String format) {
        // Null or empty input returns an empty string without any parsing.
        if (date == null || "".equals(date)) {
            return "";
        } else {
            Date parsed = DateTools.parseStr2Date(date, format);
            // The result is written in the same pattern that served as the second parse attempt,
            // so an RFC 1123 string comes back in the caller's pattern, and unparseable input
            // gives an empty string. The nested call to synchronized parseDate2Str takes the same
            // class lock again, which Java permits because its monitors are reentrant.
            return parsed == null ? "" : parseDate2Str(parsed, format);
        }
    }

}
