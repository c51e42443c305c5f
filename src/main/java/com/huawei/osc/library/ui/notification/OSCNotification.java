/*
 * Shows and cancels status-bar notifications under numeric ids. One NotificationManager and the
 * list of every id ever created are static, so cancelAll can clear all notifications at once.
 * Subclasses supply the tap action by overriding makePendingIntent.
 */
package com.huawei.osc.library.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

public class OSCNotification {
    /**
     * Every id passed to the constructor is added here and never removed; a repeated id is added
     * again.
     */
    protected static ArrayList<Integer> mNotifyIdList = new ArrayList<Integer>();
    protected static NotificationManager mNotificationManager;
    protected Context mContext;
    protected Notification mNotification;
    protected int mNotifyId;
    
    /**
     * Fetches the manager once from the first context given; later instances reuse it.
     */
    public OSCNotification(Context context, int notifyId) {
        if (null == mContext) {
            mContext = context;
        }
        if (null == mNotificationManager) {
            mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        this.mNotifyId = notifyId;
        mNotifyIdList.add(mNotifyId);
    }
    
    /**
     * Default tap action is none; subclasses override this to open a screen.
     */
    protected PendingIntent makePendingIntent(Class<?> cls) {
        return null;
    }
    
    public void showNotification(int iconId, String ticker, String title, String content, Class<?> cls) {
        // Posting under the same id replaces the notification already shown with that id.
        mNotification = new Notification(iconId, ticker, System.currentTimeMillis());
        PendingIntent contentIntent = makePendingIntent(cls);
        mNotification.setLatestEventInfo(mContext, title, content, contentIntent);
        mNotificationManager.notify(mNotifyId, mNotification);
    }
    
    public void cancel() {
        mNotificationManager.cancel(mNotifyId);
    }
    
    /**
     * Gets the manager from the given context if no instance has been made yet, then cancels each
     * recorded id.
     */
    public static void cancelAll(Context context) {
        if (null == mNotificationManager) {
            mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        for (int i = 0; i < mNotifyIdList.size(); i++ ) {
            mNotificationManager.cancel(mNotifyIdList.get(i));
        }
    }
    
}
