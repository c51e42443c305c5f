/*
 * Posts a notification for a new friends' share that opens a given activity when tapped. The
 * caller passes that activity to showNotification, which stores it before building the tap intent.
 * The share item's id is used as the notification id, so a newer share with the same id replaces
 * the old notification.
 */
package com.huawei.osc.library.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.huawei.osc.library.R;
import com.huawei.osc.library.logic.model.ShareItem;

public class ShareNotification extends OSCNotification {
    ShareItem mShareItem;
    /**
     * Screen opened on tap; set by showNotification and read by makePendingIntent.
     */
    private Class<?> activity;

    public ShareNotification(Context context, ShareItem item) {
        super(context, item.id);
        mShareItem = item;

    }

    @Override
    protected PendingIntent makePendingIntent(Class<?> cls) {
        Intent startintent = new Intent(mContext, activity);

        startintent.putExtra("hide", true);
        startintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent giftIntent = PendingIntent.getActivity(mContext, 0,
                startintent, 0);
        return giftIntent;
    }

    /**
     * Stores the activity first, because makePendingIntent reads it. The text comes from a custom
     * layout, and FLAG_AUTO_CANCEL removes the notification once it is tapped.
     */
    public void showNotification(Class<?> cls, Class<?> activity) {
        this.activity = activity;
        mNotification = new Notification();
        mNotification.icon = R.drawable.notifation_icon;
        mNotification.tickerText = mContext.getResources().getText(
                R.string.osc004_new_friends_share);
        mNotification.when = System.currentTimeMillis();
        RemoteViews localRemoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.share_notification);
        localRemoteViews.setTextViewText(R.id.share_notification_txt,
                mContext.getResources().getText(R.string.osc004_new_friends_share));
        mNotification.contentView = localRemoteViews;
        PendingIntent pendingIntent = makePendingIntent(cls);
        mNotification.contentIntent = pendingIntent;
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(mNotifyId, mNotification);


    }

}
