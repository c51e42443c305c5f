/*
 * Tracks Wi-Fi and non-Wi-Fi data usage for the current calendar month. It keeps running totals in
 * static fields and persists them to one shared preferences file. initFlow loads the stored totals
 * into memory, zeroing them first when the stored month differs from today's. sumFlow adds each
 * reported amount to the total for whichever network is active, and saveFlow writes grown totals
 * back. A mobile limit and a monitoring switch share the same file, and exceedMoblieFlowSize
 * combines them with the mobile total, so initFlow should run before counting.
 */
package com.huawei.osc.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.osc.library.OSClibraryApplication;

import java.util.Calendar;

public class WifiMobileFlow {
    private static final String SP_WIFI_MOBILE_FLOW = "wifi_mobile_flow";

    private static final String SP_KEY_FLOW_DATE = "flow_date";

    private static final String SP_KEY_WIFI_FLOW = "wifi_flow";

    private static final String SP_KEY_MOBILE_FLOW = "mobile_flow";

    private static final String SP_KEY_IS_MONITOR_MOBILE_FLOW = "is_monitor_mobile_flow";

    private static final String SP_KEY_MOBILE_FLOW_LIMIT = "mobile_flow_limit";

    /**
     * Only sumFlow locks wifiSync, around its increment of wifiFlow; the getters and saveFlow read
     * and write the field without it.
     */
    private static final Object wifiSync = new Object();

    private static final Object mobileSync = new Object();

    /**
     * In-memory monthly totals, in whatever units callers pass to sumFlow, seeded from preferences
     * by initFlow.
     */
    private static long wifiFlow;

    private static long mobileFlow;

    /**
     * 判断当前网络类型是否为WIFI
     */
    public static boolean isWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                OSClibraryApplication.getInstance()
                        .getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network this returns false, so sumFlow and saveFlow then treat the
        // traffic as mobile.
        return activeNetInfo != null && activeNetInfo.getType() ==
                ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 保存流量到SP
     */
    public static void saveFlow() {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW, 0);
        long tempWifiFlow = sp.getLong(SP_KEY_WIFI_FLOW, 0);
        long tempMobileFlow = sp.getLong(SP_KEY_MOBILE_FLOW, 0);
        // Calendar.MONTH is zero-based, so adding one gives 1 for January through 12 for December,
        // the same scale stored under flow_date.
        int newm = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // A file with no stored month is read as month 1.
        int oldm = sp.getInt(SP_KEY_FLOW_DATE, 1);

        if (newm == oldm) {
            if (isWifi()) {
                // Writes only when memory has grown past the stored total: stored 500 and memory
                // 800 writes 800, while memory 300 writes nothing. Only the active network's total
                // is written here.
                if (WifiMobileFlow.wifiFlow > tempWifiFlow) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(SP_KEY_WIFI_FLOW, WifiMobileFlow.wifiFlow);
                    editor.putInt(SP_KEY_FLOW_DATE, newm);
                    editor.commit();
                }
            } else {
                if (WifiMobileFlow.mobileFlow > tempMobileFlow) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(SP_KEY_MOBILE_FLOW, WifiMobileFlow.mobileFlow);
                    editor.putInt(SP_KEY_FLOW_DATE, newm);
                    editor.commit();
                }
            }
        } else {
            // When the months differ, the stored totals are subtracted from memory before writing.
            // For example, wifi memory 900 with 600 stored and mobile memory 400 with 100 stored
            // writes 300 and 300 and the new month. Only the active network's total is compared,
            // but both are written.
            if (isWifi()) {
                if (WifiMobileFlow.wifiFlow > tempWifiFlow) {
                    WifiMobileFlow.wifiFlow = (WifiMobileFlow.wifiFlow - tempWifiFlow);
                    WifiMobileFlow.mobileFlow = WifiMobileFlow.mobileFlow - tempMobileFlow;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(SP_KEY_WIFI_FLOW, WifiMobileFlow.wifiFlow);
                    editor.putLong(SP_KEY_MOBILE_FLOW, WifiMobileFlow.mobileFlow);
                    editor.putInt(SP_KEY_FLOW_DATE, newm);
                    editor.commit();
                }
            } else {
                if (WifiMobileFlow.mobileFlow > tempMobileFlow) {
                    WifiMobileFlow.mobileFlow = WifiMobileFlow.mobileFlow - tempMobileFlow;
                    WifiMobileFlow.wifiFlow = (WifiMobileFlow.wifiFlow - tempWifiFlow);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(SP_KEY_MOBILE_FLOW, WifiMobileFlow.mobileFlow);
                    editor.putLong(SP_KEY_WIFI_FLOW, WifiMobileFlow.wifiFlow);
                    editor.putInt(SP_KEY_FLOW_DATE, newm);
                    editor.commit();
                }
            }
        }
    }

    /**
     * 初始化获取当月流量信息到内存
     */
    public static void initFlow() {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW, 0);

        if (sp != null) {
            int newm = Calendar.getInstance().get(Calendar.MONTH) + 1;
            // Defaulting to the current month means a file with no stored month is not treated as
            // a month change.
            int oldm = sp.getInt(SP_KEY_FLOW_DATE, newm);

            // Both branches write the same three values, so the isWifi result does not change the
            // outcome.
            if (newm != oldm) {
                // 如果是新的月份，将WIFI和手机流量都清零并更新月份
                if (isWifi()) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(SP_KEY_WIFI_FLOW, 0);
                    editor.putLong(SP_KEY_MOBILE_FLOW, 0);
                    editor.putInt(SP_KEY_FLOW_DATE, newm);
                    editor.commit();
                } else {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(SP_KEY_MOBILE_FLOW, 0);
                    editor.putLong(SP_KEY_WIFI_FLOW, 0);
                    editor.putInt(SP_KEY_FLOW_DATE, newm);
                    editor.commit();
                }
            }

            // 从SP中获取当月的WIFI流量和手机流量
            WifiMobileFlow.wifiFlow = sp.getLong(SP_KEY_WIFI_FLOW, 0);
            WifiMobileFlow.mobileFlow = sp.getLong(SP_KEY_MOBILE_FLOW, 0);
        }
    }

    /**
     * 计算手机流量限额的剩余值，未开启监控或未设置限额时返回1
     */
    public static long exceedMoblieFlowSize(long fileSize) {
        // With a limit of 1000, a mobile total of 700 and a fileSize of 200, this returns 100. A
        // negative result means the transfer would pass the limit. The fallback 1 is positive,
        // like a result with room remaining.
        if (isMonitorMobileFlow() && getMobleFlowLimit() > 0) {
            long limitSize = getMobleFlowLimit();
            return (limitSize - mobileFlow - fileSize);
        }

        return 1;
    }

    /**
     * 统计流量
     */
    public static void sumFlow(long flow, boolean isSaveNow) {
        // The network is checked at the time of the call, so the whole amount counts toward
        // whichever network is active then.
        if (isWifi()) {
            synchronized (wifiSync) {
                WifiMobileFlow.wifiFlow += flow;
            }
        } else {
            synchronized (WifiMobileFlow.mobileSync) {
                WifiMobileFlow.mobileFlow += flow;
            }
        }
        // Without isSaveNow, the addition stays in memory until a later saveFlow call.
        if (isSaveNow) {
            saveFlow();
        }
    }

    public static long getWifiFlow() {
        return WifiMobileFlow.wifiFlow;
    }

    public static long getMobileFlow() {
        return WifiMobileFlow.mobileFlow;
    }

    /**
     * Returns 0 when no limit has been set, which exceedMoblieFlowSize treats as no limit.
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

    /**
     * Defaults to false, so monitoring stays off until setMonitorMobileFlow(true) is called.
     */
    public static boolean isMonitorMobileFlow() {
        Context context = OSClibraryApplication.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(SP_WIFI_MOBILE_FLOW, 0);
        return sp.getBoolean(SP_KEY_IS_MONITOR_MOBILE_FLOW, false);
    }
}
