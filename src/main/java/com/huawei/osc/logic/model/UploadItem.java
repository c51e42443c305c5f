/*
 * Tracks one file upload as a list row and turns upload-library callbacks into UI, database and
 * notification updates. Each callback (whole-file, part, cancel, repeat check, tags) records its
 * result in the inherited upload fields, then posts a message code to mHandler. The handler runs
 * on the Looper of the thread that built the item, changes the status, writes the record through
 * UploadManager and refreshes the notification. It touches the row views only while mIsBound is
 * true. The row's operation button drives pause, resume, retry and open, or selection in edit
 * mode.
 */
package com.huawei.osc.logic.model;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.logic.model.UploadModule;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.requestobject.OSCFileOperator;
import com.huawei.osc.library.requestobject.OSCFileUpload;
import com.huawei.osc.library.utils.FileTypeIcon;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.notification.UploadNotification;
import com.huawei.osc.ui.upload.BaseUploadActivity;
import com.huawei.osc.ui.upload.PcUploadActivity;
import com.huawei.osc.ui.upload.UploadActivity;
import com.huawei.osc.ui.upload.UploadManager;

import java.util.HashMap;

/**
 * Status values used throughout are 0 uploading, 1 failed, 2 pending, 3 paused and 4 succeeded;
 * progress, lengths, part ids, uploadId and paths live in the inherited UploadModule fields.
 */
public class UploadItem extends UploadModule implements OSCFileUpload.OnEntiretyUploadListener, OSCFileUpload.OnPartUploadListener, OSCFileUpload.OnPartUploadFileCancelListener, OSCFileUpload.OnRepeatUploadListener, OSCFileOperator.OnSetFileTagsListener
{
    private static final String TAG = "---UploadItem---";

    /**
     * Request handed back to UploadManager.addUploadTask when the repeat-upload check in
     * onRepeatUpload does not report status 200, so a normal upload runs.
     */
    public Request mRequest;

    /**
     * Tag request queued once after a successful upload; isSendRequest keeps it from being queued
     * twice.
     */
    public Request setProfileRequest;

    /**
     * The view fields stay null until the list adapter assigns them; bindData, updateByStatus and
     * setProgress dereference them, so call those only after assignment, which is what mIsBound
     * guards in the handler.
     */
    public ProgressBar barProgress;

    public TextView txtFileName;

    public TextView txtFileLength;

    public ImageView imgFileType;

    public ImageView imgOper;

    public ImageView imgStatus;

    public TextView txtStatus;

    /**
     * Null until showNotification runs; every notification helper below checks for null, so items
     * without a notification skip those updates.
     */
    protected UploadNotification mNotification;

    /**
     * Percentage shown in the bar and text, set from Util.getProgress(uploadedLength, fileLength)
     * or forced to 100 on completion.
     */
    public int mProgress;

    /**
     * Callbacks may arrive off the UI thread, so they only post codes here: 7001 init done, 7002
     * part done, 7003 finished, 7004 failed, 7005 and 7006 cancel result, 7007 pause saved, 30003
     * and 30004 from folder creation.
     */
    public Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            super.handleMessage(msg);
            switch (msg.what)
            {
            // upload init success
                case 7001:
                    // A completed init puts the row back into the uploading state before any part
                    // reports arrive.
                    setStatus(0);
                    if (mIsBound)
                    {
                        updateByStatus();
                    }

                    break;
                // part upload success
                case 7002:
                    setStatus(0);
                    if (mIsBound)
                    {
                        updateByStatus();
                    }
                    // Progress is recomputed from the lengths stored by onPartUpload, and the
                    // notification is refreshed even when no row is bound.
                    mProgress = Util.getProgress(uploadedLength, fileLength);
                    updateNotification();
                    LogX.trace("---UploadItem---", "partIds: " + partIds, Log.VERBOSE);
                    // update UI
                    if (mIsBound)
                    {
                        setProgress(mProgress);
                    }

                    break;
                // upload success
                case 7003:
                    // Forcing 100 and uploadedLength to fileLength makes the stored record and the
                    // row show completion whatever the last part report said.
                    mProgress = 100;
                    // update UI
                    if (mIsBound)
                    {
                        setProgress(mProgress);
                    }
                    uploadedLength = fileLength;
                    setStatus(4);
                    // The record is written after status 4 is set, so the database keeps the
                    // success state.
                    UploadManager.getInstance().updateUploadToDB(UploadItem.this);
                    // send success broadcast to refresh listview
                    Intent it = new Intent("com.huawei.osc.upload.success.refresh");
                    it.putExtra("cloudPath", cloudPath);
                    // The broadcast carries the cloud folder so a receiver can refresh that
                    // listing; FusionField.currentActivity must be non-null here.
                    FusionField.currentActivity.sendBroadcast(it);
                    // update UI
                    if (mIsBound)
                    {
                        updateByStatus();
                    }
                    cancelNotifactionImgStatus();
                    break;
                // cancel success
                case 7005:
                    // A completed cancel removes the notification and deletes the stored record.
                    // The bound activity then gets 7005 with this item so it can drop the row.
                    cancelNotifactionImgStatus();
                    // delete from DB
                    UploadManager.getInstance().deleteUploadFromDB(UploadItem.this);
                    // update UI
                    if (mIsBound)
                    {
                        // pass the result on to the upload activity
                        if (FusionField.currentActivity instanceof BaseUploadActivity)
                        {
                            LogX.trace("---UploadItem---", "***cancel upload success!", Log.VERBOSE);
                            ((BaseUploadActivity) FusionField.currentActivity).mHandler.sendMessage(((BaseUploadActivity) FusionField.currentActivity).mHandler.obtainMessage(7005, UploadItem.this));
                        }
                    }
                    break;
                // cancel fail
                case 7006:
                    // update UI
                    if (mIsBound)
                    {
                        // pass the result on to the upload activity
                        if (FusionField.currentActivity instanceof BaseUploadActivity)
                        {
                            // A failed cancel keeps the record and forwards 7006 with this item so
                            // the activity can restore the row.
                            LogX.trace("---UploadItem---", "***cancel upload fail!", Log.INFO);
                            ((BaseUploadActivity) FusionField.currentActivity).mHandler.sendMessage(((BaseUploadActivity) FusionField.currentActivity).mHandler.obtainMessage(7006, UploadItem.this));
                        }
                    }

                    break;
                // upload fail
                case 7004:
                {
                    // missing cloud folder: create it, then the upload is restarted
                    if (errorCode != null && ("NoSuchFolder").equals(errorCode))
                    {
                        // Passing mHandler makes the folder-creation result come back to this same
                        // handler as 30003 or 30004.
                        FileDirOperatLogic.getInstance().createDirectory(mHandler, cloudPath, null);
                    }
                    else
                    {
                        // Any other error marks the item failed, stores it, switches the
                        // notification icon and, when bound, re-sorts the list.
                        setStatus(1);
                        // update DB
                        UploadManager.getInstance().updateUploadToDB(UploadItem.this);
                        updateNotifactionImgStatus();
                        // update UI
                        if (mIsBound)
                        {
                            updateByStatus();
                            // sort
                            UploadManager.getInstance().sortUploadItemList();
                        }
                    }
                }
                    break;
                // create folder success
                case 30003:
                    // The upload is rerun after the folder exists; errorCode still holds the
                    // folder error until the next successful callback or bindData clears it.
                    UploadManager.getInstance().reStartUploadTask(UploadItem.this);
                    LogX.trace("---UploadItem---", "create cloud dir success", Log.VERBOSE);
                    break;
                // create folder fail
                case 30004:
                {
                    // The failure reason becomes the folder-creation error text, or null when none
                    // was given, so the stored error reflects the folder step.
                    errorCode = msg.obj != null ? msg.obj.toString() : null;
                    setStatus(1);
                    // update DB
                    UploadManager.getInstance().updateUploadToDB(UploadItem.this);
                    updateNotifactionImgStatus();
                    // update UI
                    if (mIsBound)
                    {
                        updateByStatus();
                        // sort
                        UploadManager.getInstance().sortUploadItemList();
                    }
                    LogX.trace("---UploadItem---", "create cloud dir failed", Log.VERBOSE);
                }
                    break;
                // upload cancel
                case 7007:
                    // update DB
                    UploadManager.getInstance().updateUploadToDB(UploadItem.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * In edit mode the row is in selection mode: a click toggles isChecked, and imgOper shows a
     * check box that status updates leave untouched.
     */
    public boolean mIsEdit;

    /**
     * True only while row views are attached; the handler skips every view update when false.
     */
    public boolean mIsBound = false;

    public Request repeatRequest;

    /**
     * Set after the tag request is queued; the shown code never resets it, so each item queues
     * tags at most once even if several success paths run.
     */
    private boolean isSendRequest;

    /**
     * Last server error code; null means none. "NoSuchFolder" triggers folder creation in case
     * 7004 and "ObjectTooLarge" shows a size toast.
     */
    public String errorCode = null;

    /**
     * Requires the view fields to be assigned; it clears any old error and installs the click
     * listener before laying out the row for the current status.
     */
    public void bindData()
    {
        errorCode = null;
        setImgFileType();
        txtFileName.setText(fileName);
        imgOper.setOnClickListener(click);
        updateByStatus();
    }

    /**
     * Changes only the status and the icons, not the size text or progress bar; the click handler
     * uses it for pause and resume.
     */
    public void updateImgByStatus(int status)
    {
        setStatus(status);
        setImgStatusAndImgOper();
    }

    /**
     * Succeeded and failed rows show size plus upload time and a status word; pending rows show
     * size and time only. Uploading and paused rows fall through to the progress bar.
     */
    public void updateByStatus()
    {
        setImgStatusAndImgOper();
        // success or fail
        if (4 == status
                || 1 == status)
        {
            txtFileLength.setVisibility(View.VISIBLE);
            txtStatus.setVisibility(View.VISIBLE);
            barProgress.setVisibility(View.GONE);
            txtStatus.setText(FusionField.currentActivity.getResources().getString(getTxtStatus()));
            String fileInfo = Util.getSize(fileLength) + " " + uploadTime;
            txtFileLength.setText(fileInfo);
        }
        // pending
        else if (2 == status)
        {
            txtFileLength.setVisibility(View.VISIBLE);
            txtStatus.setVisibility(View.GONE);
            barProgress.setVisibility(View.GONE);
            String fileInfo = Util.getSize(fileLength) + " " + uploadTime;
            txtFileLength.setText(fileInfo);
        }
        else
        {
            txtFileLength.setVisibility(View.GONE);
            txtStatus.setVisibility(View.VISIBLE);
            barProgress.setVisibility(View.VISIBLE);
            // Paused rows reach this branch too, so they keep showing partial progress computed
            // from the stored lengths.
            setProgress(Util.getProgress(uploadedLength, fileLength));
        }
    }

    public void setImgFileType()
    {
        imgFileType.setImageBitmap(FileTypeIcon.getIconBitmap(fileType));
    }

    /**
     * imgOper is changed only outside edit mode because in edit mode it holds the selection check
     * box.
     */
    public void setImgStatusAndImgOper()
    {
        switch (status)
        {
            // uploading
            case 0:
                imgStatus.setImageResource(R.drawable.osc007_running);
                if (!mIsEdit)
                {
                    imgOper.setVisibility(View.VISIBLE);
                    imgOper.setImageResource(R.drawable.osc007_btn_oper_pause_selector);
                }
                break;
            // fail
            case 1:
                imgStatus.setImageResource(R.drawable.osc007_failed);
                if (!mIsEdit)
                {
                    imgOper.setVisibility(View.VISIBLE);
                    imgOper.setImageResource(R.drawable.osc007_btn_oper_running_selector);
                }
                break;
            // pending
            case 2:
                imgStatus.setImageResource(R.drawable.osc007_pending);
                if (!mIsEdit)
                {
                    imgOper.setVisibility(View.GONE);
                }
                break;
            // pause
            case 3:
                imgStatus.setImageResource(R.drawable.osc007_pause);
                if (!mIsEdit)
                {
                    imgOper.setVisibility(View.VISIBLE);
                    imgOper.setImageResource(R.drawable.osc007_btn_oper_start_selector);
                }
                break;
            // success
            case 4:
                imgStatus.setImageResource(R.drawable.osc007_successed);
                if (!mIsEdit)
                {
                    // The open button appears only for files in the current container; a null or
                    // different containerID hides it while keeping its layout space.
                    if (containerID != null && containerID.equals(FusionField.container))
                    {
                        imgOper.setVisibility(View.VISIBLE);
                        imgOper.setImageResource(R.drawable.osc007_btn_oper_open_selector);
                    }
                    else
                    {
                        imgOper.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the failure string only for status 1 and the success string otherwise;
     * updateByStatus calls it only for statuses 1 and 4.
     */
    protected int getTxtStatus()
    {
        int status = R.string.osc007_upload_successful;
        switch (this.status)
        {
            case 1:
                status = R.string.osc007_upload_fail;
                break;

            default:
                break;
        }

        return status;
    }

    /**
     * Builds a new notification on each call. The exact class comparison means only PCUploadItem
     * itself, not a subclass, opens PcUploadActivity from the notification.
     */
    public void showNotification()
    {
        mNotification = new UploadNotification(FusionField.currentActivity, this);
        if (this.getClass().equals(PCUploadItem.class))
        {
            mNotification.showNotification(PcUploadActivity.class);
        }
        else
        {
            mNotification.showNotification(UploadActivity.class);
        }
    }

    private void updateNotification()
    {
        if (mNotification != null)
        {
            mNotification.updateNotification();
        }
    }

    private void updateNotifactionImgStatus()
    {
        if (mNotification != null)
        {
            mNotification.updateNotifactionImgStatus();
        }
    }

    public void cancelNotifactionImgStatus()
    {
        if (mNotification != null)
        {
            mNotification.cancel();
        }
    }

    /**
     * Updates the bar and the percent text together; the 0–100 value matches ProgressBar's default
     * maximum of 100.
     */
    protected void setProgress(int progress)
    {
        mProgress = progress;
        barProgress.setProgress(mProgress);
        txtStatus.setText(mProgress + "%");
    }

    /**
     * Does nothing unless the current activity is a BaseUploadActivity.
     */
    protected void notifyDataSetChanted()
    {
        if (FusionField.currentActivity instanceof BaseUploadActivity)
        {
            ((BaseUploadActivity) FusionField.currentActivity).notifyDataSetChanged();
        }
    }

    /**
     * In edit mode a click toggles selection and keeps the activity's selectedItemList and delete
     * button in step. Otherwise it acts on status: pause when uploading, retry when failed, resume
     * when paused, open when succeeded, and nothing when pending.
     */
    private View.OnClickListener click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            LogX.trace("---UploadItem---", "***UploadItem.click()", Log.VERBOSE);
            if (mIsEdit)
            {
                // select status
                isChecked = !isChecked;
                if (isChecked)
                {
                    imgOper.setImageResource(R.drawable.osc003_btn_check_on);
                    ((BaseUploadActivity) FusionField.currentActivity).selectedItemList.add(UploadItem.this);
                }
                else
                {
                    imgOper.setImageResource(R.drawable.osc003_btn_check_off);
                    ((BaseUploadActivity) FusionField.currentActivity).selectedItemList.remove(UploadItem.this);
                }
                // update delete button status
                ((BaseUploadActivity) FusionField.currentActivity).setDelBtnStatus();

            }
            else
            {
                // not editMode
                switch (status)
                {
                    case 0:
                        // The icon flips to paused before the manager pauses the task, so the row
                        // responds at once.
                        updateImgByStatus(3);
                        // pause upload
                        UploadManager.getInstance().pauseUploadTask(UploadItem.this);
                        break;
                    case 1:
                        // Retry sets the status directly and calls updateByStatus, so the progress
                        // bar replaces the failure text; pause and resume only swap icons.
                        setStatus(0);
                        updateByStatus();
                        // retry upload
                        UploadManager.getInstance().reStartUploadTask(UploadItem.this);
                        break;
                    case 3:
                        updateImgByStatus(0);
                        // start upload task
                        UploadManager.getInstance().reStartUploadTask(UploadItem.this);

                        break;
                    case 4:
                        updateImgByStatus(4);
                        // The open request is broadcast with the folder and file name rather than
                        // handled here.
                        Intent it = new Intent("com.huawei.osc.upload.success.open");
                        it.putExtra("open_cloud_dir", cloudPath);
                        it.putExtra("open_cloud_name", cloudName);
                        FusionField.currentActivity.sendBroadcast(it);
                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * Result of a single-request upload. Success clears the error, logs the action with type 9 for
     * PCUploadItem and 0 otherwise and result flag 0, posts 7003, and queues tags once. Failure
     * logs flag 1, stores the error code and posts 7004.
     */
    @Override
    public void onEntiretyUpload(int requestId, com.huawei.osc.library.oscobject.Error error,
            HashMap<String, String> responseHeaderMap)
    {
        // single upload success
        if (null == error)
        {
            errorCode = null;
            if (this instanceof PCUploadItem)
            {
                LogX.insertUserLogInfo(9, cloudPath + fileName, "", 0);

            }
            else
            {
                LogX.insertUserLogInfo(0, cloudPath + fileName, "", 0);

            }
            mHandler.sendEmptyMessage(7003);

            // set file tags
            if (!isSendRequest)
            {
                UploadManager.getInstance().addSetTagsTask(setProfileRequest);
                isSendRequest = true;

            }

        }
        else
        {
            if (this instanceof PCUploadItem)
            {
                LogX.insertUserLogInfo(9, cloudPath + fileName, "", 1);

            }
            else
            {
                LogX.insertUserLogInfo(0, cloudPath + fileName, "", 1);

            }

            errorCode = error.getErrorCode();
            if (errorCode.equals("ObjectTooLarge"))
            {
                Toast.makeText(FusionField.currentActivity, R.string.osc007_upload_exceed_max_allowed,
                        Toast.LENGTH_SHORT).show();
            }

            // The handler decides whether this failure means creating a missing folder or marking
            // the item failed.
            mHandler.sendEmptyMessage(7004);
        }
    }

    @Override
    public void onSetFileTags(int requestId, com.huawei.osc.library.oscobject.Error error)
    {

    }

    /**
     * Multipart results are dispatched by requestId: 441 init, 443 part finished, 444 parts
     * merged, 7007 pause saved. Result data is used only when its class is exactly UploadModule,
     * so subclasses are ignored.
     */
    @Override
    public void onPartUpload(int requestId, Object resultData,
            com.huawei.osc.library.oscobject.Error error,
            HashMap<String, String> responseHeaderMap)
    {
        // success
        if (null == error)
        {
            errorCode = null;
            // init upload
            if (441 == requestId)
            {
                if (resultData != null && resultData.getClass().equals(UploadModule.class))
                {
                    UploadModule uploadModule = (UploadModule) resultData;
                    // The uploadId from init is kept so later part and merge requests and a
                    // resumed task refer to the same multipart session.
                    uploadId = uploadModule.uploadId;
                    LogX.trace("---UploadItem---", "upload init uploadId: " + uploadId, Log.INFO);
                    mHandler.sendMessage(mHandler.obtainMessage(7001,
                            resultData));
                }
            }
            // part upload finish
            else if (443 == requestId)
            {
                if (resultData != null && resultData.getClass().equals(UploadModule.class))
                {
                    UploadModule uploadModule = (UploadModule) resultData;
                    uploadedLength = uploadModule.uploadedLength;
                    partIds = uploadModule.partIds;
                    mHandler.sendMessage(mHandler.obtainMessage(7002,
                            resultData));
                    // The record is written on the callback thread right after each part, so a
                    // restart can resume from the saved partIds and length, while the UI update
                    // waits in the handler queue.
                    UploadManager.getInstance().updateUploadToDB(UploadItem.this);
                }
            }
            // merge partIds
            else if (444 == requestId)
            {
                if (resultData != null && resultData.getClass().equals(UploadModule.class))
                {
                    UploadModule uploadModule = (UploadModule) resultData;
                    LogX.trace("---UploadItem---", "upload finish  ", Log.INFO);
                    partIds = uploadModule.partIds;
                }
                else
                {
                    // The merge step counts as finished even without UploadModule data; only this
                    // branch writes the success user log.
                    if (this instanceof PCUploadItem)
                    {
                        LogX.insertUserLogInfo(9, cloudPath + fileName,
                                "", 0);

                    }
                    else
                    {
                        LogX.insertUserLogInfo(0, cloudPath
                                + fileName, "", 0);
                    }
                }
                // Completion is posted whether or not merge data arrived.
                mHandler.sendMessage(mHandler.obtainMessage(7003, resultData));

                // set file tags
                if (!isSendRequest)
                {
                    UploadManager.getInstance().addSetTagsTask(setProfileRequest);
                    isSendRequest = true;

                }

            }
            // upload canceled, keep the progress in DB
            else if (7007 == requestId)
            {
                if (resultData != null && resultData.getClass().equals(UploadModule.class))
                {
                    UploadModule uploadModule = (UploadModule) resultData;
                    LogX.trace("---UploadItem---", "upload cancel ", Log.INFO);
                    partIds = uploadModule.partIds;
                    uploadId = uploadModule.uploadId;
                    uploadedLength = uploadModule.uploadedLength;
                    // Pause keeps partIds, uploadId and uploadedLength from the result and only
                    // persists them through 7007; the status is left unchanged.
                    mHandler.sendEmptyMessage(7007);
                }
            }
        }
        else
        {
            // Part failures follow the same path as whole-file failures: user log with flag 1,
            // error stored, size toast for ObjectTooLarge, then 7004.
            if (this instanceof PCUploadItem)
            {
                LogX.insertUserLogInfo(9, cloudPath + fileName, "",
                        1);

            }
            else
            {
                LogX.insertUserLogInfo(0, cloudPath + fileName,
                        "", 1);
            }
            errorCode = error.getErrorCode();
            if (errorCode.equals("ObjectTooLarge"))
            {
                Toast.makeText(FusionField.currentActivity, R.string.osc007_upload_exceed_max_allowed,
                        Toast.LENGTH_SHORT).show();
            }
            LogX.trace("---UploadItem---", "upload fail!", Log.INFO);
            mHandler.sendEmptyMessage(7004);
        }
    }

    /**
     * Only the two client-side error codes report a failed cancel (7006). A null error or any
     * other error code is treated as cancelled (7005), which deletes the stored record.
     */
    @Override
    public void onPartUploadCanceled(int requestId, com.huawei.osc.library.oscobject.Error error)
    {

        if (null == error)
        {
            mHandler.sendEmptyMessage(7005);
        }
        else
        {
            // only client side errors count as a failed cancel
            if ("error_client_network_timeout".equals(error.getErrorCode())
                    || "error_client".equals(error.getErrorCode()))
            {
                mHandler.sendEmptyMessage(7006);
            }
            else
            {
                mHandler.sendEmptyMessage(7005);
            }
        }

    }

    /**
     * Single-method callback that receives the UploadNotification created for an item.
     */
    public interface UploadNotificationIpl
    {
        public void setNotificationTo(UploadNotification notification);
    }

    private UploadNotificationIpl listener;

    /**
     * The decision rests only on the response headers, not on error. A "statusCode" of "200"
     * completes the item at once with a success log and 7003 but no tag request. Any other result
     * queues mRequest as a normal upload.
     */
    @Override
    public void onRepeatUpload(int requestId, com.huawei.osc.library.oscobject.Error error,
            HashMap<String, String> responseHeaderMap)
    {
        if (responseHeaderMap != null
                && responseHeaderMap.get("statusCode").equals("200"))
        {
            errorCode = null;
            if (this instanceof PCUploadItem)
            {
                LogX.insertUserLogInfo(9, cloudPath + fileName, "", 0);

            }
            else
            {
                LogX.insertUserLogInfo(0, cloudPath + fileName, "", 0);

            }
            mHandler.sendEmptyMessage(7003);
        }
        else
        {
            UploadManager.getInstance().addUploadTask(mRequest);
        }
    }

}
