/*
 * Counts Wi-Fi traffic per calendar month as a total plus upload and download parts, keeping one
 * SharedPreferences file per month whose name is the base name followed by "year.month". initFlow
 * loads the current month's file into static counters and records its key; sumFlow adds to the
 * counters only while on Wi-Fi and can call saveFlow, which zeroes the counters when the month key
 * changed since the last load or save and then writes them. The getters taking a time string read
 * any month's file, while the Cur getters return memory. The mobile limit and monitoring switch
 * live in the unsuffixed base file, the same name WifiMobileFlow uses.
 */
package com.huawei.osc.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.osc.library.OSClibraryApplication;

import java.util.Calendar;

/**
 * 流量统计
 */
public class WifiPadFlow {
    private static final String SP_WIFI_MOBILE_FLOW = "wifi_mobile_flow";

    private static final String SP_KEY_FLOW_DATE = "flow_date";

    private static final String SP_KEY_WIFI_FLOW = "wifi_flow";

    private static final String SP_KEY_WIFI_DOWLOAD_FLOW = "wifi_dowload_flow";

    private static final String SP_KEY_WIFI_UPLOAD_FLOW = "wifi_upload_flow";

    private static final String SP_KEY_MOBILE_FLOW = "mobile_flow";

    private static final String SP_KEY_IS_MONITOR_MOBILE_FLOW = "is_monitor_mobile_flow";

    private static final String SP_KEY_MOBILE_FLOW_LIMIT = "mobile_flow_limit";

    private static final Object wifiSync = new Object();

    /**
     * In-memory totals for the month named by flowTimeKey; sumFlow adds each amount to wifiFlow
     * and to exactly one of the two parts.
     */
    private static long wifiFlow;

    private static long wifiDowload;

    private static long wifiUpload;

    private static long mobileFlow;

    /**
     * Month key the counters belong to; null until initFlow or saveFlow first runs.
     */
    private static String flowTimeKey;

    /**
     * 判断当前网络类型是否为WIFI
     */
    public static boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                OSClibraryApplication.getInstance()
                        .getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.getType() ==
                ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 保存当月流量到SP
     */
    public static void saveFlow() {
        Calendar cal = Calendar.getInstance();
        int newm = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        // Month is not zero-padded, so month index 2 yields a key ending in ".3"; callers of the
        // time-string getters must build keys the same way.
        String timeKey = year + "." + newm;
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        // The name changes with the month, so a new month opens a new, empty file and earlier
        // months stay readable.
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW + timeKey, 0);
        synchronized (WifiPadFlow.wifiSync) {
            // Zeroing only when a previous key exists and differs; with a null key, counters
            // gathered before any load are kept and saved under the current month.
            if (flowTimeKey != null && !flowTimeKey.equals(timeKey)) {
                WifiPadFlow.wifiFlow = 0;
                WifiPadFlow.wifiDowload = 0;
                WifiPadFlow.wifiUpload = 0;
            }
            flowTimeKey = timeKey;
        }
        long tempWifiFlow = sp.getLong(SP_KEY_WIFI_FLOW, 0);

        // An empty date means this month's file was never written, so all three counters and the
        // key are written at once, even when they are zero.
        if (sp.getString(SP_KEY_FLOW_DATE, "").equals("")) {
            // 当月首次保存，同时写入月份
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(SP_KEY_WIFI_FLOW, WifiPadFlow.wifiFlow);
            editor.putLong(SP_KEY_WIFI_DOWLOAD_FLOW, WifiPadFlow.wifiDowload);
            editor.putLong(SP_KEY_WIFI_UPLOAD_FLOW, WifiPadFlow.wifiUpload);
            editor.putString(SP_KEY_FLOW_DATE, timeKey);
            editor.commit();
        } else {
            // Later saves write only when the total grew, e.g. memory 300 and stored 500 writes
            // nothing; the parts are saved only together with the total.
            if (WifiPadFlow.wifiFlow > tempWifiFlow) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong(SP_KEY_WIFI_FLOW, WifiPadFlow.wifiFlow);
                editor.putLong(SP_KEY_WIFI_DOWLOAD_FLOW, WifiPadFlow.wifiDowload);
                editor.putLong(SP_KEY_WIFI_UPLOAD_FLOW, WifiPadFlow.wifiUpload);
                editor.commit();
            }
        }
    }

    /**
     * 初始化获取当月流量信息到内存
     */
    public static void initFlow() {
        Calendar cal = Calendar.getInstance();
        int newm = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        String timeKey = year + "." + newm;
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW + timeKey, 0);

        // The key is recorded here so the next saveFlow can tell whether the month has turned
        // since loading.
        if (sp != null) {
            // 从SP中获取当月的WIFI流量
            WifiPadFlow.wifiFlow = sp.getLong(SP_KEY_WIFI_FLOW, 0);
            WifiPadFlow.wifiDowload = sp.getLong(SP_KEY_WIFI_DOWLOAD_FLOW, 0);
            WifiPadFlow.wifiUpload = sp.getLong(SP_KEY_WIFI_UPLOAD_FLOW, 0);
            flowTimeKey = timeKey;
        }
    }

    /**
     * 计算手机流量限额的剩余值，未开启监控或未设置限额时返回1
     */
    public static long exceedMoblieFlowSize(long fileSize) {
        // Same rule as in WifiMobileFlow: no monitoring or a limit of 0 or less gives 1, otherwise
        // limit minus mobileFlow minus fileSize, where a negative result means the file would
        // exceed the limit.
        if (isMonitorMobileFlow() && getMobleFlowLimit() > 0) {
            long limitSize = getMobleFlowLimit();
            return (limitSize - mobileFlow - fileSize);
        }

        return 1;
    }

    /**
     * Calls made off Wi-Fi add nothing, yet isSaveNow still triggers saveFlow, which can zero the
     * counters if the month changed.
     */
    public static void sumFlow(long flow, boolean isSaveNow, boolean upload) {
        if (isWifi()) {
            synchronized (WifiPadFlow.wifiSync) {
                WifiPadFlow.wifiFlow += flow;
                if (upload) {
                    WifiPadFlow.wifiUpload += flow;
                } else {
                    WifiPadFlow.wifiDowload += flow;
                }

            }
        }
        if (isSaveNow) {
            saveFlow();
        }
    }

    /**
     * time must match the "year.month" form built by saveFlow; a month with no saved data reads as
     * 0.
     */
    public static long getWifiFlow(String time) {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();

        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW + time, 0);
        if (sp != null) {
            return sp.getLong(SP_KEY_WIFI_FLOW, 0);
        }
        return 0;
    }

    public static long getWifiDowloadFlow(String time) {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW + time, 0);
        if (sp != null) {
            return sp.getLong(SP_KEY_WIFI_DOWLOAD_FLOW, 0);
        }
        return 0;
    }

    public static long getWifiuploadFlow(String time) {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW + time, 0);
        if (sp != null) {
            return sp.getLong(SP_KEY_WIFI_UPLOAD_FLOW, 0);
        }
        return 0;
    }

    /**
     * Return the in-memory counters without taking wifiSync, so a concurrent sumFlow may not be
     * reflected yet.
     */
    public static long getWifiCurFlow() {
        return WifiPadFlow.wifiFlow;
    }

    public static long getWifiDowloadCurFlow() {
        return WifiPadFlow.wifiDowload;
    }

    public static long getWifiuploadCurFlow() {
        return WifiPadFlow.wifiUpload;
    }

    public static long getMobileFlow() {
        return WifiPadFlow.mobileFlow;
    }

    /**
     * Kept in the unsuffixed file, so the limit and the monitoring switch carry over from month to
     * month.
     */
    public static long getMobleFlowLimit() {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW, 0);
        return sp.getLong(SP_KEY_MOBILE_FLOW_LIMIT, 0);
    }

    public static void setMobleFlowLimit(long limit) {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(SP_KEY_MOBILE_FLOW_LIMIT, limit);
        editor.commit();
    }

    public static void setMonitorMobileFlow(boolean isMonitor) {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(SP_KEY_IS_MONITOR_MOBILE_FLOW, isMonitor);
        editor.commit();
    }

    public static boolean isMonitorMobileFlow() {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW, 0);
        return sp.getBoolean(SP_KEY_IS_MONITOR_MOBILE_FLOW, false);
    }
}
