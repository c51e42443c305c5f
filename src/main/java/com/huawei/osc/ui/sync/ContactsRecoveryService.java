/*
 * Restores contacts by downloading a fixed-name contacts file from the cloud contacts folder and
 * handing it to a VCardReadThread for parsing, reporting progress and failures to registered
 * clients through the ContactsService helpers. A start command resets progress, sets fileName and
 * deletes old vCard files on a worker thread, which then posts MSG_START_DOWNLOAD to this
 * service's own Messenger. The base handler then calls downloadContacts, whose property reply
 * supplies the file size needed to start the download. Download callbacks raise progress, and at
 * 100 percent a MSG_START_PARSE message makes the base handler call startParse, so both steps run
 * on the handler's looper thread.
 */
package com.huawei.osc.ui.sync;

import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.DownloadModule;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.requestobject.OSCFileDirPubOperator;
import com.huawei.osc.library.requestobject.OSCFileDownload;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.util.HashMap;

/**
 * 通讯录恢复的Service
 */
public class ContactsRecoveryService extends ContactsService implements
        OSCFileDirPubOperator.OnFileDirPropertyGetListener, OSCFileDownload.OnDownloadListener {
    private static final String TAG = "---ContactsRecoveryService---";

    /**
     * Parser thread created by startParse and cancelled in onDestroy.
     */
    VCardReadThread mVCardReadThread = null;
    /**
     * Last download percentage already counted, so each callback adds only the increase; reset in
     * onDestroy.
     */
    private int lastDownloadProgress = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        LogX.trace(TAG, "ContactsRecoveryService.onCreate() ",
                2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogX.trace(TAG, "ContactsRecoveryService.onStartCommand() ",
                2);
        mProgress = 0;
        // Here fileName comes from a string resource, while the backup service receives it with
        // the start message.
        fileName = getString(R.string.osc009_contacts_filename_cloud);
        deleteVcardFile();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogX.trace(TAG, "ContactsRecoveryService.onDestroy() ",
                2);
        if (null != mVCardReadThread) {
            mVCardReadThread.cancel();
            mVCardReadThread = null;
        }
        lastDownloadProgress = 0;
    }

    @Override
    protected void downloadContacts() {
        // Asks for the cloud file's properties under event 453 with this service as listener; the
        // reply goes to onFileDirPropertyGot.
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI()
                .getFileDirProperty(
                        453,
                        getString(R.string.osc009_contacts_filepath_cloud),
                        fileName,
                        null,
                        1,
                        this);
    }
    
    @Override
    protected void startParse() {
        // Parses the downloaded file named by fileName on its own thread, keeping the reference so
        // onDestroy can cancel it.
        mVCardReadThread = new VCardReadThread(getApplicationContext(),
                this, fileName);
        mVCardReadThread.start();
    }

    /**
     * 删除联系人vcf文件，然后开始下载
     */
    private void deleteVcardFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The contacts directory is created if needed before listing; listFiles can still
                // return null, in which case nothing is deleted.
                FileHelper.createDir(FusionField.CONTACTS_FILE_PATH);
                File dir = new File(FusionField.CONTACTS_FILE_PATH);
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        // Sums the last positions of ".vcf" and ".vcard" in the name, each -1 when
                        // absent, and deletes the file only when that sum is above zero.
                        int index = files[i].getName().lastIndexOf(".vcf")
                            + files[i].getName().lastIndexOf(
                                ".vcard");

                        if (index > 0) {
                            files[i].delete();
                        }
                    }
                }

                // The download starts only after deletion has finished, through MSG_START_DOWNLOAD
                // posted to the service's own Messenger; if the send fails, clients get 9005.
                try {
                    Message msg = Message.obtain(null,
                            ContactsService.MSG_START_DOWNLOAD);
                    mMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    sendInfo(9005);
                }
            }

        }).start();
    }

    @Override
    public void onFileDirPropertyGot(int event, Object data, Error error,
            HashMap<String, String> responseHeaderMap) {
        // A successful reply adds 3 progress points and reads the size from the x-cdmi-file-size
        // header; without a size the restore fails with 9005, otherwise the download starts with
        // that size parsed as a Long.
        if (error == null && responseHeaderMap != null) {
            updateProgressBy(9004,
                3);
            String fileSize = responseHeaderMap.get("x-cdmi-file-size");
            LogX.trace(TAG, "fileSize: " + fileSize, 4);
            if (TextUtils.isEmpty(fileSize)) {
                sendInfo(9005);
            } else {
                OSClibraryApplication
                        .getOSCRestfulGeneralServiceAPI()
                        .downloadFile(
                                1,
                                FusionField.container,
                                FusionField.accessKeyId,
                                FusionField.secretKey,
                                getString(R.string.osc009_contacts_filepath_cloud),
                                fileName,
                                FusionField.CONTACTS_FILE_PATH, null,
                                Long.valueOf(fileSize),
                                true,
                                this,
                                0);
            }

        } else if (null != error && ("error_client_network_timeout".equals(error
                .getErrorCode()) || "error_client".equals(error
                .getErrorCode()))) {
            // Network-timeout and client errors are sent with their code under 9005; any other
            // error, or a missing header map, sends 9020.
            sendMsg(9005, error.getErrorCode());
        } else {
            sendInfo(9020);
        }
    }

    @Override
    public void OnDownload(int event, Object data, Error error,
            HashMap<String, String> responseHeaderMap) {
        // Any download error reports 9005; progress callbacks carry a DownloadModule with the
        // downloaded and total lengths.
        if (error == null) {
            if (data != null && data != null) {
                if (data.getClass().equals(DownloadModule.class)) {
                    DownloadModule downloadModule = (DownloadModule) data;
                    int progress = Util.getProgress(
                            downloadModule.downloadedLength,
                            downloadModule.fileLength);

                    LogX.trace(TAG, "download progress: " + progress,
                            2);
                    boolean isNetworkAvailable = Util
                            .hasConnecting(getApplicationContext());

                    // The download as a whole is worth 7 progress points: going from 40 to 70
                    // percent adds (70 - 40) * 7 / 100 = 2, and integer division drops the rest.
                    // With no network only a toast is shown and lastDownloadProgress stays put, so
                    // the next connected callback counts the whole gain.
                    if (!isNetworkAvailable) {

                        Toast.makeText(getApplicationContext(),
                                getString(R.string.osc001_net_connection_exception),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // 实现进度+_+
                        updateProgressBy(9004,
                            (progress - lastDownloadProgress) * 7 / 100);
                        lastDownloadProgress = progress;
                        // At 100 percent, parsing starts through MSG_START_PARSE posted to the
                        // service's own Messenger; a failed send reports 9005.
                        if (progress >= 100) {
                            LogX.trace(TAG, "download success!",
                                    2);
                            try {
                                Message msg = Message.obtain(null,
                                        ContactsService.MSG_START_PARSE);
                                mMessenger.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                sendInfo(9005);
                            }
                        }
                    }
                }
            }
        } else {
            LogX.trace(TAG, "download file error", 2);
            // 发送恢复失败信息
            sendInfo(9005);
        }
    }
}
