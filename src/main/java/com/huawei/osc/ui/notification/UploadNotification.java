/*
 * Shows and refreshes one status-bar notification for a single upload item, built from custom
 * RemoteViews layouts. showNotification must run first: it creates mNotification with a waiting
 * ticker, a file-type icon, the file name and a 0% bar. updateNotification and
 * updateNotifactionImgStatus then edit that same content view and re-post it, and do nothing while
 * mNotification is still null. successNotification keeps the same Notification object but swaps in
 * a success layout. Every post uses mNotifyId, so each call replaces the earlier notification
 * rather than adding another.
 */
package com.huawei.osc.ui.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.huawei.osc.R;
import com.huawei.osc.library.ui.notification.OSCNotification;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.logic.model.UploadItem;

import java.io.Serializable;

public class UploadNotification extends OSCNotification implements Serializable {
	private static final long serialVersionUID = -7060210544600464481L;

	/**
	 * 上传任务
	 */
	UploadItem mUploadItem;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            context
	 * @param uploadTask
	 *            任务
	 */
	public UploadNotification(Context context, UploadItem uploadTask) {
		// The item's id goes to the base constructor along with the context; the item itself is
		// kept for the later name, type, status and progress lookups.
		super(context, uploadTask.id);
		this.mUploadItem = uploadTask;
	}

	/**
	 * 通知栏点击事件
	 */
	@SuppressWarnings("rawtypes")
	@Override
	protected PendingIntent makePendingIntent(Class className) {
		Intent intent = new Intent(mContext, className);
		// NEW_TASK is needed to start an activity from a notification, outside any existing
		// activity task; CLEAR_TOP brings back an existing instance of the target and drops the
		// activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With request code 0 and no flags, a later call for the same target class matches and
		// reuses the existing PendingIntent instead of creating a distinct one.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		return contentIntent;
	}

	/**
	 * 上传开始显示
	 * 
	 * @param className
	 *            className
	 */
	@SuppressWarnings("rawtypes")
	public void showNotification(Class className) {
		mNotification = new Notification();
		mNotification.icon = R.drawable.osc000_upload_task;
		// The ticker is the waiting text followed by the file name as shortened by
		// Util.simplifyString.
		mNotification.tickerText = mContext.getResources().getText(
				R.string.osc007_upload_notification_waiting)
				+ Util.simplifyString(mUploadItem.fileName);
		mNotification.when = System.currentTimeMillis();

		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.upload_notification);
		contentView.setImageViewBitmap(
				R.id.osc000_img_upload_noti_file_type,
				FileTypeIcon.getIconBitmap(mUploadItem.fileType));
		contentView.setTextViewText(R.id.osc000_txt_upload_noti_file_name,
				mUploadItem.fileName);
		// Max 100 in determinate mode, so the progress value is read as a percentage that starts
		// at 0.
		contentView.setProgressBar(R.id.osc000_bar_upload_noti_progress, 100,
				0, false);
		contentView.setTextViewText(R.id.osc000_txt_upload_noti_progress,
				" 0% ");
		mNotification.contentView = contentView;
		mNotification.contentIntent = makePendingIntent(className);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(mNotifyId, mNotification);
	}

	/**
	 * 上传进度更新
	 */
	public void updateNotification() {
		if (mNotification != null) {
			mNotification.contentView.setImageViewResource(
					R.id.oosc000_img_upload_noti_status, setImgStatus());
			// mProgress is drawn against a max of 100, so it is expected as a percentage; e.g. 42
			// fills 42% of the bar and the label becomes " 42% ".
			mNotification.contentView.setProgressBar(
					R.id.osc000_bar_upload_noti_progress, 100,
					mUploadItem.mProgress, false);
			mNotification.contentView.setTextViewText(
					R.id.osc000_txt_upload_noti_progress, " "
							+ mUploadItem.mProgress + "% ");
			// Re-posting under the same id is what makes the edited RemoteViews appear; changing
			// the views alone does not update the status bar.
			mNotificationManager.notify(mNotifyId, mNotification);
		}
	}

	/**
	 * 上传成功显示
	 * 
	 * @param className
	 *            className
	 */
	@SuppressWarnings("rawtypes")
	public void successNotification(Class className) {
		// There is no null check here: this writes into the Notification created by
		// showNotification, so it must be called after that.
		mNotification.icon = R.drawable.osc000_upload_task_success;
		mNotification.tickerText = mContext.getResources().getText(
				R.string.osc007_upload_notification_success)
				+ Util.simplifyString(mUploadItem.fileName);
		mNotification.when = System.currentTimeMillis();
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.upload_notification_success);
		contentView.setImageViewBitmap(
				R.id.osc000_img_upload_noti_sucfile_type,
				FileTypeIcon.getIconBitmap(mUploadItem.fileType));
		contentView.setTextViewText(R.id.osc000_txt_upload_noti_sucsuc_file_name, mUploadItem.fileName);
		mNotification.contentView = contentView;
		mNotification.contentIntent = makePendingIntent(className);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(mNotifyId, mNotification);
	}

	/**
	 * 设置前端显示
	 */
	public void updateNotifactionImgStatus() {
		// Only the status icon changes; the progress bar and its text stay as last set.
		if (mNotification != null) {
			mNotification.contentView.setImageViewResource(
					R.id.oosc000_img_upload_noti_status, setImgStatus());
			mNotificationManager.notify(mNotifyId, mNotification);
		}

	}

	/**
	 * 根据状态码，来显示图标
	 */
	private int setImgStatus() {
		// Any status outside 1 to 4 falls through to the running drawable.
		int statuscode = R.drawable.osc007_running;
		// Codes map to drawables as 1 failed, 2 pending, 3 pause and 4 successed; e.g. status 3
		// yields R.drawable.osc007_pause.
		switch (mUploadItem.status) {
		case 2:
			statuscode = R.drawable.osc007_pending;
			break;
		case 3:
			statuscode = R.drawable.osc007_pause;
			break;
		case 4:
			statuscode = R.drawable.osc007_successed;
			break;
		case 1:
			statuscode = R.drawable.osc007_failed;
			break;
		default:
			break;
		}
		return statuscode;
	}

}
