/*
 * Uploads a contacts file from the local contacts directory to a cloud contacts folder and reports
 * progress and results to all registered clients through the ContactsService helpers. A start
 * command resets progress, starts a CreateFileThread bound to this service and starts a one-second
 * network watchdog. uploadContacts runs when the base handler receives a start-upload message that
 * sets fileName, and again from onDirectoryCreated. Files of at most 5 MiB go up in a single
 * request and larger ones in parts; a NoSuchFolder error from either path creates the cloud
 * folder, and the upload is then retried. onDestroy cancels the thread and the timer.
 */
package com.huawei.osc.ui.sync;

import android.content.Intent;
import android.widget.Toast;

import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.model.UploadModule;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.requestobject.OSCFileDirOperator;
import com.huawei.osc.library.requestobject.OSCFileUpload;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ContactsBackupService extends ContactsService implements
        OSCFileDirOperator.OnDirectoryCreateListener {
    private static final String TAG = "---ContactsBackupService---";

    /**
     * Thread started with this service on each start command; cancelled and dropped in onDestroy.
     */
    CreateFileThread mCreateFileThread = null;
    /**
     * Daemon timer that polls network availability; it is replaced by each startTimerNFS call and
     * cancelled in onDestroy or once the network is found down.
     */
    private Timer m_oTimerNFS = null;

    /**
     * The first check runs one second after scheduling, then one runs every second.
     */
    private static final int HEART_DELAY = 1000;
    private static final int HEART_PERIOD = 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        LogX.trace(TAG, "ContactsBackupService.onCreate() ",
                2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Progress restarts from 0 before the file thread and watchdog begin, so updateProgressBy
        // accumulates from a clean start in each round.
        mProgress = 0;
        LogX.trace(TAG, "ContactsBackupService.onStartCommand() ",
                2);
        mCreateFileThread = new CreateFileThread(getApplicationContext(), this);
        mCreateFileThread.start();
        startTimerNFS();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogX.trace(TAG, "ContactsBackupService.onDestroy() ",
                2);
        if (null != mCreateFileThread) {
            mCreateFileThread.cancel();
            mCreateFileThread = null;
        }
        if (null != m_oTimerNFS) {
            m_oTimerNFS.cancel();
            m_oTimerNFS = null;
        }
    }

    /**
     * Requests creation of the cloud contacts folder with event code 432 and this service as
     * listener, so the reply lands in onDirectoryCreated.
     */
    private void makeCloudDir() {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().createDirectory(
                432,
                getString(R.string.osc009_contacts_filepath_cloud), null, this);
    }

    /**
     * Any earlier timer is cancelled before a new one is scheduled, so only one watchdog runs; new
     * Timer(true) runs on a daemon thread.
     */
    public void startTimerNFS() {
        if (null != m_oTimerNFS) {
            m_oTimerNFS.cancel();
        }
        m_oTimerNFS = new Timer(true);
        m_oTimerNFS.schedule(new TimerTask() {
            @Override
            public void run() {
                boolean isNetworkAvailable = Util
                        .hasConnecting(getApplicationContext());

                // When no connection is found, clients get 9023 once and the timer cancels itself,
                // so checking stops for the rest of the round.
                if (!isNetworkAvailable) {
                    sendInfo(9023);
                    m_oTimerNFS.cancel();
                }
            }

        }, HEART_DELAY, HEART_PERIOD);
    }

    @Override
    protected void uploadContacts() {
        // The local path is the contacts directory joined with fileName; a file that does not
        // exist has length 0 and so takes the single-request path.
        File file = new File(FusionField.CONTACTS_FILE_PATH + fileName);

        // The limit 5 * 1024 * 1024 is 5 MiB, so a 3 MiB file is sent in one request and a 6 MiB
        // file in parts.
        if (file.length() <= 5 * 1024 * 1024) {
            OSClibraryApplication
                    .getOSCRestfulGeneralServiceAPI()
                    .entiretyUpload(
                            getString(R.string.osc009_contacts_filepath_cloud),
                            fileName,
                            FusionField.CONTACTS_FILE_PATH + fileName,
                            null,
                            "true",
                            true,
                            new OSCFileUpload.OnEntiretyUploadListener() {
                                @Override
                                public void onEntiretyUpload(
                                        int event,
                                        Error error,
                                        HashMap<String, String> responseHeaderMap) {
                                    // On success a connection check decides the outcome: with no
                                    // network only a toast is shown and no result is sent;
                                    // otherwise progress is raised to 100, where updateProgressBy
                                    // caps it, and 9002 is sent.
                                    if (null == error) {
                                        boolean isNetworkAvailable = Util
                                                .hasConnecting(getApplicationContext());

                                        if (!isNetworkAvailable) {
                                            Toast
                                                    .makeText(
                                                            getApplicationContext(),
                                                            getString(R.string.osc001_net_connection_exception),
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            updateProgressBy(
                                                    9003, 100);
                                            sendInfo(9002);
                                        }
                                    } else {
                                        // NoSuchFolder creates the cloud folder and the upload is
                                        // retried from onDirectoryCreated with the same fileName;
                                        // any other error code is sent to clients under 9001.
                                        if ("NoSuchFolder"
                                                .equals(error.getErrorCode())) {
                                            makeCloudDir();
                                        } else {
                                            sendMsg(9001,
                                                    error.getErrorCode());
                                        }

                                    }
                                }
                            }, null);
        } else {
            OSClibraryApplication.getOSCRestfulGeneralServiceAPI()
                    .partUpload(
                            getString(R.string.osc009_contacts_filepath_cloud),
                            fileName,
                            FusionField.CONTACTS_FILE_PATH + fileName,
                            "true",
                            true,
                            new OSCFileUpload.OnPartUploadListener() {
                                @Override
                                public void onPartUpload(int event,
                                        Object data, Error error,
                                        HashMap<String, String> responseHeaderMap) {
                                    if (error == null) {
                                        // Part events: 441 adds 1 progress point, 443 adds a share
                                        // computed from the UploadModule and getMidProgress, and
                                        // 444 completes with progress 100 and 9002.
                                        if (441 == event) {
                                            updateProgressBy(
                                                    9003, 1);
                                        } else if (443 == event) {
                                            if (data != null) {
                                                if (data.getClass().equals(
                                                    UploadModule.class)) {
                                                    UploadModule uploadModule = (UploadModule) data;
                                                    int progress =
                                                        (int) ((100 - getMidProgress())
                                                            / uploadModule.fileLength * 5L * 1024 * 1024);
                                                    updateProgressBy(
                                                        9003,
                                                        progress);

                                                }
                                            }
                                        } else if (444 == event) {
                                            updateProgressBy(
                                                    9003, 100);
                                            sendInfo(9002);
                                        }
                                    } else {
                                        // Same folder-recovery rule as the single-request path.
                                        if ("NoSuchFolder"
                                                .equals(error.getErrorCode())) {
                                            makeCloudDir();
                                        } else {
                                            sendMsg(9001,
                                                    error.getErrorCode());
                                        }
                                    }

                                }
                            }, null);
        }
    }

    /**
     * After the folder is created, uploadContacts runs again for the current fileName; a creation
     * error sends 9001 without an error code.
     */
    @Override
    public void onDirectoryCreated(int event, Object data, Error error,
            HashMap<String, String> responseHeaderMap) {
        if (error == null) {
            uploadContacts();
        } else {
            sendInfo(9001);
        }
    }
}
