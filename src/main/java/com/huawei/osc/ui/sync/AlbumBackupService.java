/*
 * Backs up the photos in the application's album upload list to a cloud folder and reports
 * progress to one bound client over a Messenger. A start command first asks for details of the
 * cloud album folder. The folder handler starts the uploads when the folder is found; when the
 * error says the folder does not exist, it creates it and starts once creation succeeds. startBack
 * queues one upload request per selected item on a TaskQueue, and each upload result arrives on
 * albumBackupHandler, which counts successes and failures, marks uploaded rows in the album
 * content provider and sends a percentage to the client. When every selected item has reported, or
 * an oversized file stopped the queue, the success total is added to a per-account count in shared
 * preferences, a completion message is sent and the counters are reset.
 */
package com.huawei.osc.ui.sync;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.logic.UploadLogic;
import com.huawei.osc.library.logic.model.UploadModule;
import com.huawei.osc.library.network.Request;
import com.huawei.osc.library.oscobject.AlbumItem;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.utils.TaskQueue;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.util.ArrayList;

public class AlbumBackupService extends Service {

    public static final int MSG_REGISTER_CLIENT = 1;

    public static final int MSG_UNREGISTER_CLIENT = 2;

    private int successCount = 0;

    /**
     * Last percentage sent to the client, reset to 0 by resetCount; being static, it is shared by
     * every instance of the class.
     */
    public static int progress;

    /**
     * Number of items queued by the latest startBack; 0 means no backup is running, and upload
     * results that arrive then are ignored.
     */
    private int selectedCount;

    private int failedCount;

    /**
     * Reply Messenger taken from the register message; a client must register before uploads
     * report, since every progress and completion message goes through it.
     */
    private Messenger client;

    private TaskQueue taskQueue;

    private static final String TAG = "---AlbumBackupService---";

    /**
     * Set when an upload fails with ObjectTooLarge; together with doFinish it ends the backup
     * early even though not every item has reported.
     */
    private boolean isException = false;

    /**
     * Set only when the oversized failure actually stopped a running queue, and cleared as soon as
     * the completion step runs.
     */
    private boolean doFinish = false;

    /**
     * Handles both client registration and upload results (7003 success, 7004 failure), bound to
     * the looper of the thread that constructs the service.
     */
    private Handler albumBackupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Message message = null;
            switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                client = msg.replyTo;
                break;
            case 7003:
                // While selectedCount is 0 the handler returns at once, so the division below
                // never divides by zero and the completion check is skipped.
                if (selectedCount != 0) {
                    successCount++;
                    updateAlbum((UploadModule) msg.obj);
                    // Example: with 8 selected items, 3 successes and 1 failure, progress is 4 *
                    // 100 / 8 = 50; multiplying before dividing keeps integer division from
                    // turning every partial value into 0.
                    progress = (successCount + failedCount) * 100 / selectedCount;
                    message = new Message();
                    message.what = 9015;
                    message.arg1 = progress;
                    try {
                        client.send(message);
                    } catch (RemoteException e) {
                        LogX.trace(TAG, e.getMessage(), 4);
                    }
                } else {
                    return;
                }
                break;
            case 7004:
                LogX.trace(TAG, "upload fail................", 4);
                if (selectedCount == 0) {
                    return;
                }
                failedCount++;
                // An ObjectTooLarge failure shows a toast over the current activity, stops the
                // queue if it is still running and skips the progress update, leaving the
                // completion check below to end the backup through isException and doFinish.
                if (msg.obj != null && msg.obj.equals("ObjectTooLarge")) {
                    Toast.makeText(FusionField.currentActivity,
                        R.string.osc007_upload_exceed_max_allowed, Toast.LENGTH_SHORT)
                        .show();
                    isException = true;
                    if (taskQueue.isRunning()) {
                        taskQueue.stop();
                        doFinish = true;
                    }
                    break;
                }
                progress = (successCount + failedCount) * 100 / selectedCount;
                message = new Message();
                message.what = 9015;
                message.arg1 = progress;
                try {
                    client.send(message);
                } catch (RemoteException e) {
                    LogX.trace(TAG, e.getMessage(), 4);
                }
                break;
            default:
                break;
            }

            LogX.trace(
                TAG,
                "successCount  " + successCount + "  failedCount   " + failedCount
                    + "  selectedCount   " + selectedCount, 2);
            // Completion runs once when every queued item has reported or when an oversized file
            // stopped the queue; resetCount then sets selectedCount to 0, so later results are
            // ignored.
            if ((selectedCount != 0 && successCount + failedCount == selectedCount)
                || (isException && doFinish)) {
                doFinish = false;
                Log.e("albumBackupHandler", successCount + "");
                // Saving and reporting must come before resetCount, because both read successCount
                // and failedCount.
                saveSuccessCount();
                sendMsgAfterBackupComplete(msg);
                resetCount();
            }
        }

    };

    /**
     * Adds this run's successCount to a total stored per account name in the cloud_album_count
     * preferences file, for example a stored 10 plus 4 new successes gives 14; commit writes on
     * the calling thread.
     */
    private void saveSuccessCount() {
        SharedPreferences sp = getSharedPreferences("cloud_album_count", Context.MODE_PRIVATE);
        int cloudCount =
            sp.getInt("cloud_album_count_"
                + OSClibraryApplication.getInstance().getAccountName(), 0);
        cloudCount += successCount;
        sp.edit()
            .putInt("cloud_album_count_" + OSClibraryApplication.getInstance().getAccountName(),
                cloudCount).commit();
    }

    /**
     * 备份完成后向客户端发送结果消息
     */
    private void sendMsgAfterBackupComplete(Message msg) {
        Message mess = new Message();
        // When anything failed, Util.showRequestErrorMsg on the last result's obj picks 9009,
        // which carries the success and failure counts in arg1 and arg2, or else 9016; a run with
        // no failures sends 9008.
        if (failedCount > 0) {
            if (Util.showRequestErrorMsg(msg.obj)) {
                mess.what = 9009;
                mess.arg1 = successCount;
                mess.arg2 = failedCount;
            } else {
                mess.what = 9016;
            }
        } else {
            mess.what = 9008;
        }

        try {
            client.send(mess);
        } catch (RemoteException e) {
            LogX.trace(TAG, e.getMessage(), 4);
        } catch (Exception e) {
            LogX.trace(TAG, "exception", 4);
        }
    }

    /**
     * Returns every counter and the shared progress to zero, which also marks the service as idle
     * for albumBackupHandler.
     */
    protected void resetCount() {
        selectedCount = 0;
        successCount = 0;
        failedCount = 0;
        progress = 0;
    }

    /**
     * Exposes albumBackupHandler to bound clients, so registration messages and upload results
     * share one handler.
     */
    final Messenger mMessenger = new Messenger(albumBackupHandler);

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command begins a new round with a folder-detail request whose reply comes
        // back on handler.
        requestCloudAlbum();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles replies to the cloud-folder requests: 30003 after the folder was created, and 9012
     * when details were fetched with a non-null result, both start the uploads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 30003:
                LogX.trace(TAG, "create cloud album dir success", 2);
                startBack();
                break;
            case 9012:
                if (msg.obj != null) {
                    startBack();
                }
                break;

            case 9013:
                LogX.trace(TAG,
                    "get cloud album failed!" + ((Error) msg.obj).getErrorMessage(),
                    4);
                Error error = (Error) msg.obj;
                // A missing-folder error creates the directory with this same handler, so its
                // success reply (30003) resumes at startBack; any other error sends 9016 to the
                // client and then shows a timeout toast.
                if (error.getErrorCode().indexOf("The folder does not exist") != -1) {
                    FileDirOperatLogic.getInstance().createDirectory(handler,
                        getString(R.string.osc009_album_filepath_cloud), null);
                } else {
                    Message message = new Message();
                    message.what = 9016;
                    try {
                        client.send(message);
                        Toast.makeText(AlbumBackupService.this,
                            R.string.osc000_net_connection_time_out_exception, Toast.LENGTH_SHORT)
                            .show();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
            }
        }

    };

    /**
     * Builds a TaskQueue(3, false) with one upload request per item in the application's album
     * upload list, each reporting to albumBackupHandler; selectedCount is set first because
     * results are ignored while it is 0, and a null list leaves the count and the queue unchanged.
     */
    private void startBack() {
        ArrayList<AlbumItem> selectedList =
            OSClibraryApplication.getInstance().getAlbumUploadList();
        if (selectedList != null) {
            selectedCount = selectedList.size();
            taskQueue = new TaskQueue(3, false);
            Request task;
            for (int i = 0; i < selectedCount; i++) {
                task =
                    UploadLogic.getInstance().fileUpload(albumBackupHandler,
                        getString(R.string.osc009_album_filepath_cloud),
                        selectedList.get(i).getPictureName(),
                        selectedList.get(i).getPicturePath(), false);
                taskQueue.addTask(task);
            }
        }
    }

    private void requestCloudAlbum() {
        FileDirOperatLogic.getInstance().getSingleDirDetail(handler,
            getString(R.string.osc009_album_filepath_cloud), null, null);
    }

    /**
     * Sets uploaded to 1 on every album row whose picture_path equals the module's localPath.
     */
    private void updateAlbum(UploadModule module) {
        ContentValues values = new ContentValues();
        values.put("uploaded", 1);
        ContentResolver cr = getContentResolver();
        if (cr == null || values == null) {
            LogX.trace(TAG, "cr == " + cr + " values == " + values, 4);
            return;
        }
        cr.update(OSC.Album.CONTENT_URI, values,
            "picture_path = ?", new String[] {module.localPath});
    }

    @Override
    public void onDestroy() {
        // Drops the client reference so the destroyed service no longer holds the bound client's
        // Messenger.
        client = null;
        super.onDestroy();
    }

}
