/*
 * Runs contact backup, contact recovery and album photo backup through separately started
 * services, and shows local and cloud counts for contacts and photos. Service progress and results
 * arrive as Messages on mHandler on the main thread, through mMessenger, which each bound service
 * receives as replyTo. mHandler updates progress bars, shows dialogs or toasts, and unbinds and
 * stops the finished service. Local album scanning and cloud album listing results run on the
 * getdata HandlerThread through getDataHandler, which posts UPDATE_ALBUM_COUNT back to mHandler.
 * Cloud counts are cached in one private SharedPreferences file, and an empty progress text means
 * its operation may be started.
 */
package com.huawei.osc.ui.sync;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbUtil;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.widget.MarqueeTextView;
import com.huawei.osc.BaseActivity;
import com.huawei.osc.R;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.db.OSC.Album;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.DownloadLogic;
import com.huawei.osc.library.logic.FileDirOperatLogic;
import com.huawei.osc.library.logic.FileDirPubOperatLogic;
import com.huawei.osc.library.oscobject.FileItem;
import com.huawei.osc.library.oscobject.Files;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;
import com.huawei.osc.ui.main.MainActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Timer;

/**
 * The activity is its own click listener, so onClick tells apart the home text and the three
 * action layouts by view id.
 */
public class SyncMainActivity extends BaseActivity implements
        OnClickListener
{

    /**
     * Ids for showDialog, matched in onCreateDialog and onPrepareDialog; each dialog id must
     * differ from the others.
     */
    private final static int ALBUM_BACKUP_SUCCESS_DIALOG = 9;

    private final static int ALBUM_BACKUP_FAIL_DIALOG = 10;

    private static final int BACKUP_ALERT_DIALOG = 0;

    private static final int BACKUP_SUCCESS_DIALOG = 1;

    private static final int BACKUP_FAIL_DIALOG = 2;

    private static final int RECOVERY_ALERT_DIALOG = 3;

    private static final int RECOVERY_SUCCESS_DIALOG = 4;

    private static final int RECOVERY_FAIL_DIALOG = 5;

    private static final int NO_CONTACTS_ALERT_DIALOG = 6;

    private static final int PROGRESS_DIALOG = 7;

    private static final int CONTACTS_RECOVERY_FILE_NOT_EXIST_DIALOG = 11;

    private static final int HEART_DELAY = 20000;

    private static final int HEART_PERIOD = 20000;

    private RelativeLayout layoutContactBackup;

    private RelativeLayout layoutContactRecovery;

    private ProgressBar barContactBackup;

    private ProgressBar barContactRecovery;

    private TextView txtContactBackupProgress;

    private TextView txtContactRecoveryProgress;

    private TextView txtContactLocalCount;

    private TextView txtContactCloudCount;

    /**
     * Messenger to whichever contacts service, backup or recovery, is currently connected through
     * mConnection; null before connection and after a disconnect.
     */
    private Messenger mService = null;

    /**
     * One flag covers both contacts services because both bind through mConnection;
     * doUnbindService only acts while it is true.
     */
    private boolean mIsBound;

    /**
     * Sent from the getdata thread to mHandler so the album count texts are changed on the main
     * thread, not on the background thread.
     */
    private static final int UPDATE_ALBUM_COUNT = 8;

    private RelativeLayout layoutAlbumBackup;

    private ProgressBar barAlbumBackup;

    private TextView txtAlbumBackupProgress;

    private TextView txtAlbumLocalCount;

    private TextView txtAlbumCloudCount;

    private TextView txtHome;

    private MarqueeTextView txtTitle;

    private Timer m_oTimerNFS = null;

    /**
     * Written on the getdata thread and read on the main thread in onClick; while true, album
     * backup is refused with a toast.
     */
    private boolean isScaning = false;

    /**
     * Handler bound to getDataThread's looper, so album scanning and cloud listing results run off
     * the main thread.
     */
    private Handler getDataHandler;

    /**
     * Messenger to the album backup service; kept separate from mService so album and contacts
     * work can be bound at the same time.
     */
    private Messenger albumMessenger = null;

    /**
     * True from a bind through albumConn until unbindAlbumBackupService, which checks it to avoid
     * unbinding twice.
     */
    private boolean isAlbumServiceBound;

    /**
     * Bundle keys carrying the success and failure counts into the album failure dialog's title.
     */
    private static final String SUCCESS_COUNT = "success_count";

    private static final String FAIL_COUNT = "fail_count";

    /**
     * Connection used only for AlbumBackupService; both backupAlbum and onResume bind with it.
     */
    private ServiceConnection albumConn = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cleared so unbindAlbumBackupService does not try to send the unregister message to a
            // service that has gone away.
            albumMessenger = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // Wraps the service's binder so messages can be sent to the service.
            albumMessenger = new Messenger(service);
            try
            {
                // Passes mMessenger as replyTo in message 1, giving the service a Messenger whose
                // messages are delivered to mHandler.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                albumMessenger.send(msg);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Started in initData before getDataHandler is built on its looper, and quit in onDestroy.
     */
    HandlerThread getDataThread = new HandlerThread("getdata");

    /**
     * Handler with a public isRunning switch that onDestroy clears, so messages arriving after the
     * views are gone are ignored.
     */
    class SyncHandler extends Handler
    {

        public boolean isRunning = true;
    }

    /**
     * Runs on the main thread, because it is created during field initialization of the activity.
     * It handles every result code from the contacts services, the download and property requests,
     * and the album service.
     */
    private SyncHandler mHandler = new SyncHandler()
    {
        public void handleMessage(Message msg)
        {

            super.handleMessage(msg);


            // After onDestroy sets isRunning to false, late service or network replies stop here
            // instead of touching views or showing dialogs.
            if (!isRunning)
            {
                return;
            }

            switch (msg.what)
            {

               // contacts backup failed
               case 9001:
                    // Unbinding before stopService matters: a service that is still bound with
                    // BIND_AUTO_CREATE is not destroyed by stopService alone.
                    doUnbindService();
                    stopService(new Intent(SyncMainActivity.this,
                                    ContactsBackupService.class));
                    // A true result leads to the failure dialog or toast. A false result only
                    // resets the backup bar and empties its text, which lets another backup be
                    // started.
                    boolean isSpaceNotEnough = Util
                            .showRequestErrorMsg(msg.obj);

                    if (isSpaceNotEnough)
                    {
                        // A dialog is shown only when isCurrentActivity reports this screen;
                        // otherwise a long toast with the same message is used, and the same split
                        // recurs in the cases below.
                        if (isCurrentActivity(SyncMainActivity.class))
                        {
                            showDialog(BACKUP_FAIL_DIALOG);
                        }
                        else
                        {
                            Toast.makeText(SyncMainActivity.this,
                                    R.string.osc009_contacts_backup_dialog_message_fail,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        barContactBackup.setProgress(0);
                        txtContactBackupProgress.setText("");
                    }
                    break;
               // contacts backup progress
               case 9003:
                    // arg1 is a percentage; the non-empty "n%" text also marks contacts backup as
                    // busy for onClick.
                    barContactBackup.setProgress(msg.arg1);
                    txtContactBackupProgress.setText(msg.arg1 + "%");

                    break;
               // contacts backup succeeded
               case 9002:
                    // Stores the current local contacts count as the cloud count, both in the text
                    // and under cloud_contacts_count in preferences.
                    setCloudVcard(getContactsCount());
                    doUnbindService();
                    stopService(new Intent(SyncMainActivity.this,
                            ContactsBackupService.class));
                    if (isCurrentActivity(SyncMainActivity.class))
                    {
                        showDialog(BACKUP_SUCCESS_DIALOG);
                    }
                    else
                    {
                        Toast.makeText(SyncMainActivity.this,
                                        R.string.osc009_contacts_backup_dialog_message_success,
                                        Toast.LENGTH_LONG).show();
                    }
                   break;
               // no local contacts to back up
               case 9017:
                   doUnbindService();
                   stopService(new Intent(SyncMainActivity.this,
                           ContactsBackupService.class));
                   if (isCurrentActivity(SyncMainActivity.class))
                   {
                       showDialog(NO_CONTACTS_ALERT_DIALOG);
                   }
                   else
                   {
                       Toast.makeText(SyncMainActivity.this,
                                       R.string.osc009_no_contacts_dialog_message_alert,
                                       Toast.LENGTH_LONG).show();
                   }
                   break;
               // contacts recovery progress
               case 9004:
                   // Besides updating the bar, the local count is queried again on every progress
                   // message, so the local text follows the recovery as it runs.
                   barContactRecovery.setProgress(msg.arg1);
                   txtContactRecoveryProgress.setText(msg.arg1 + "%");

                   setLocalVcard();
                   break;
               // contacts recovery failed
               case 9005:
                   // The local count is refreshed first, so it reflects whatever was written
                   // before the failure.
                   setLocalVcard();
                   doUnbindService();
                   stopService(new Intent(SyncMainActivity.this,
                           ContactsRecoveryService.class));

                   // Same handling as the backup failure: true shows the failure message, false
                   // resets the recovery bar and text.
                   boolean parseSpaceNotEnough = Util
                           .showRequestErrorMsg(msg.obj);

                   if (parseSpaceNotEnough)
                   {
                       if (isCurrentActivity(SyncMainActivity.class))
                       {
                           showDialog(RECOVERY_FAIL_DIALOG);
                       }
                       else
                       {
                           Toast.makeText(
                                   SyncMainActivity.this,
                                   R.string.osc009_contacts_recovery_dialog_message_fail,
                                   Toast.LENGTH_LONG).show();
                       }
                   }
                   else
                   {
                       barContactRecovery.setProgress(0);
                       txtContactRecoveryProgress.setText("");
                   }

                   break;
               // contacts recovery file does not exist
               case 9020:
                   // The recovery service and its binding are released before the missing-file
                   // message is shown.
                   setLocalVcard();
                   doUnbindService();
                   stopService(new Intent(SyncMainActivity.this,
                           ContactsRecoveryService.class));

                   if (isCurrentActivity(SyncMainActivity.class))
                   {
                       showDialog(CONTACTS_RECOVERY_FILE_NOT_EXIST_DIALOG);
                   }
                   else
                   {
                       Toast.makeText(
                               SyncMainActivity.this,
                               R.string.osc009_contacts_recovery_file_not_exist_dialog_message,
                               Toast.LENGTH_LONG).show();
                   }
                   break;
              // contacts recovery succeeded
              case 9006:
                   // The local count is read again before the success dialog, so the text shows
                   // the recovered total.
                   setLocalVcard();
                   doUnbindService();
                   stopService(new Intent(SyncMainActivity.this,
                           ContactsRecoveryService.class));

                   if (isCurrentActivity(SyncMainActivity.class))
                   {
                       showDialog(RECOVERY_SUCCESS_DIALOG);
                   }
                   else
                   {
                       Toast.makeText(
                               SyncMainActivity.this,
                               R.string.osc009_contacts_recovery_dialog_message_success,
                               Toast.LENGTH_LONG).show();
                   }
                   break;

                // network error during backup
                case 9023:
                    // clearData empties both contact progress texts, which unlocks both the backup
                    // and recovery buttons after the network error.
                    doUnbindService();
                    stopService(new Intent(SyncMainActivity.this, ContactsBackupService.class));
                    Toast.makeText(SyncMainActivity.this, getString(R.string.osc001_net_connection_exception), Toast.LENGTH_SHORT).show();
                    clearData();

                    break;

                // network error during recovery
                case 9022:

                    doUnbindService();
                    stopService(new Intent(SyncMainActivity.this, ContactsRecoveryService.class));
                    Toast.makeText(SyncMainActivity.this, getString(R.string.osc001_net_connection_exception), Toast.LENGTH_SHORT).show();
                    clearData();

                    break;

               // cloud contacts file property result
               case 9021:
                   // A value of 1 in arg1 takes the download path; any other value leaves the
                   // cloud count shown as 0.
                   if (msg.arg1 == 1)
                   {
                       // The local contacts directory is created if needed before listing it, and
                       // earlier downloaded files are removed before a new copy is fetched.
                       FileHelper
                               .createDir(FusionField.CONTACTS_FILE_PATH);
                       File dir = new File(FusionField.CONTACTS_FILE_PATH);
                       File[] files = dir.listFiles();
                       if (files != null)
                       {
                           for (int i = 0; i < files.length; i++)
                           {
                               boolean matchVcf = files[i]
                               .getName()
                               .lastIndexOf(".vcf")
                               + files[i]
                                       .getName()
                                       .lastIndexOf(
                                               ".vcard") > 0;
                               if (matchVcf)
                               {
                                   files[i].delete();
                               }
                           }
                       }

                       // Here msg.obj must be the file size as a String; Long.valueOf throws
                       // NumberFormatException if it is not numeric.
                       String filesize = (String) msg.obj;
                       // The download reports back to mHandler, so its progress and failure arrive
                       // as 30016 and 30017 below.
                       DownloadLogic.getInstance().downloadFile(
                                       mHandler,
                                       getString(R.string.osc009_contacts_filepath_cloud),
                                       FusionField.CONTACTS_FILE_PATH,
                                       getString(R.string.osc009_contacts_filename_cloud),
                                       null, Long.valueOf(filesize), 0);
                   }
                   else
                   {
                       // All three branches show a cloud count of 0. Only a reply starting with
                       // "NoSuchFile" also stores 0 in preferences through setCloudVcard(-2).
                       Object tempObj = msg.obj;
                       if (tempObj != null)
                       {
                           String objStr = tempObj.toString();
                           if (objStr.startsWith("NoSuchFile"))
                           {
                               txtContactCloudCount
                                       .setText(getString(
                                                       R.string.osc009_contacts_cloud_count,
                                                       0));
                               setCloudVcard(-2);
                           }
                           else
                           {
                               txtContactCloudCount
                                       .setText(getString(
                                                       R.string.osc009_contacts_cloud_count,
                                                       0));
                           }
                       }
                       else
                       {
                           txtContactCloudCount
                                   .setText(getString(
                                                   R.string.osc009_contacts_cloud_count,
                                                   0));
                       }
                   }
                   break;

                // cloud contacts file download progress
                case 30016:

                    // Progress arrives boxed in obj, not in arg1; messages whose obj is not an
                    // Integer are ignored.
                    if (msg.obj instanceof Integer)
                    {
                        int progress = (Integer) msg.obj;
                        if (progress >= 100)
                        {
                            // The directory constant and file name are joined with no separator
                            // added, so the constant must already end in one.
                            String remoteContactsPath  = FusionField.CONTACTS_FILE_PATH + getString(R.string.osc009_contacts_filename_cloud);
                            String lastLine = readLastLine(remoteContactsPath);

                            // The count is taken from the file's last line. For example, a last
                            // line of "57" gives setCloudVcard(57), while an empty or non-numeric
                            // line gives -2, which shows and stores 0.
                            if (!TextUtils.isEmpty(lastLine) && Util.isNumeric(lastLine))
                            {
                                int count = Integer.valueOf(lastLine);
                                setCloudVcard(count);
                            }
                            else
                            {
                                setCloudVcard(-2);
                            }
                        }
                    }
                    break;

                // cloud contacts file download failed
                case 30017:

                    // A failed download leaves the stored cloud_contacts_count unchanged; only the
                    // text shows 0.
                    txtContactCloudCount
                            .setText(getString(
                                    R.string.osc009_contacts_cloud_count,
                                    0));
                    break;


                case UPDATE_ALBUM_COUNT:

                    // Reads the cloud album count cached by the getdata thread, then counts the
                    // rebuilt local album rows.
                    showAlbumCloudCount(false);
                    showAlbumLocalCount();
                    break;

                // start album backup
                case 9010:

                    // The "0%" text makes the album progress text non-empty, which blocks another
                    // album backup click until the text is cleared.
                    backupAlbum();
                    txtAlbumBackupProgress.setText("0%");
                    break;

                // album backup progress
                case 9015:

                    updateAlbumBackupProgress(msg.arg1);

                    break;
                // album backup finished
                case 9016:

                    // The progress is reset before completion handling, so the album button is
                    // usable again right away.
                    resetAlbumBackupProgress();
                    doAfterAlbumBackupComplete();
                    break;

                // album backup finished successfully
                case 9008:

                    // The bar is forced to 100 so the result is visible; the text stays "100%"
                    // until the dialog's OK, or the back key in dispatchKeyEvent, resets it.
                    updateAlbumBackupProgress(100);
                    if (isCurrentActivity(SyncMainActivity.class))
                    {
                        showDialog(ALBUM_BACKUP_SUCCESS_DIALOG);
                    }
                    else
                    {
                        Toast.makeText(SyncMainActivity.this,
                                R.string.osc009_backup_photo_success,
                                Toast.LENGTH_LONG).show();
                    }
                    doAfterAlbumBackupComplete();
                    break;

                // album backup finished with failures
                case 9009:

                    // arg1 and arg2 are the success and failure counts; for example arg1 = 8 and
                    // arg2 = 2 go into the Bundle, and onPrepareDialog formats the title from
                    // them.
                    if (isCurrentActivity(SyncMainActivity.class))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt(SUCCESS_COUNT, msg.arg1);
                        bundle.putInt(FAIL_COUNT, msg.arg2);
                        showDialog(ALBUM_BACKUP_FAIL_DIALOG, bundle);
                    }
                    else
                    {
                        Toast.makeText(
                                SyncMainActivity.this,
                                getString(
                                        R.string.osc009_backup_photo_failed,
                                        msg.arg1, msg.arg2),
                                Toast.LENGTH_SHORT).show();
                    }
                    doAfterAlbumBackupComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Field initializers run in textual order, so mHandler, declared above, already exists when
     * this Messenger wraps it.
     */
    final Messenger mMessenger = new Messenger(mHandler);

    /**
     * Sets the bar and the "n%" text together; a non-empty text marks the album backup as running
     * for onClick.
     */
    private void updateAlbumBackupProgress(int progress)
    {
        barAlbumBackup.setProgress(progress);
        txtAlbumBackupProgress.setText(progress + "%");

    }

    /**
     * Shows the cached cloud count at once, then asks for a fresh cloud listing whose result
     * arrives on getDataHandler as 9012 or 9013. After that it unbinds and stops the album
     * service.
     */
    private void doAfterAlbumBackupComplete()
    {
        showAlbumCloudCount(false);
        requestCloudAlbum();
        unbindAlbumBackupService();
        stopService(new Intent(SyncMainActivity.this,
                AlbumBackupService.class));
    }

    /**
     * Shared by ContactsBackupService and ContactsRecoveryService, so mService refers to whichever
     * of them connected last.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Wraps the service binder so this activity can send it messages.
            mService = new Messenger(service);
            try
            {
                // Message 1 carries mMessenger as replyTo, so the service's replies reach
                // mHandler.
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className)
        {
            mService = null;
        }
    };

    /**
     * Started and then bound: starting keeps the service alive after the activity unbinds, and
     * binding lets it exchange messages through albumConn.
     */
    private void backupAlbum()
    {
        Intent intent = new Intent(SyncMainActivity.this,
                AlbumBackupService.class);
        startService(intent);
        bindService(intent, albumConn, Context.BIND_AUTO_CREATE);
        isAlbumServiceBound = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        // initViews must run before initData, because clearData and the count setters write to the
        // views it looks up.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sync_main);

        initViews();

        initData();
    }

    private void initData()
    {
        // Resets the contact bars to a range of 0–100 and clears their texts before any progress
        // can arrive.
        clearData();
        setLocalVcard();
        // -1 shows the loading text until the property reply 9021 arrives from
        // getContactsCloudCount.
        setCloudVcard(-1);
        getContactsCloudCount();

        createThumbnailDirectory();

        showAlbumLocalCount();
        // The album cloud count shows the loading text until the getdata thread posts
        // UPDATE_ALBUM_COUNT.
        showAlbumCloudCount(true);

        // The thread must be started before initGetDataHandler calls getLooper, which returns null
        // for a thread that was never started.
        getDataThread.start();
        initGetDataHandler();
        // start scanning the local album
        getDataHandler.sendEmptyMessage(9014);
    }

    /**
     * Asks for the cloud contacts file's properties; the reply arrives on mHandler as 9021.
     */
    private void getContactsCloudCount()
    {
        FileDirPubOperatLogic.getInstance().getFileDirProperty(mHandler,
                getString(R.string.osc009_contacts_filepath_cloud),
                getString(R.string.osc009_contacts_filename_cloud),
                null);
    }

    /**
     * Builds the background handler on getDataThread's looper. Its messages come from initData
     * (9014) and from requestCloudAlbum's listing callbacks.
     */
    private void initGetDataHandler()
    {

        getDataHandler = new Handler(getDataThread.getLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {

                super.handleMessage(msg);

                switch (msg.what)
                {
                    // scan local album
                    case 9014:
                        // The album table is emptied, then rebuilt from disk before the cloud
                        // listing is requested, so 9012 marks freshly inserted rows.
                        isScaning = true;
                        getContentResolver().delete(OSC.Album.CONTENT_URI, null,
                                null);

                        scanLocalAlbum("/sdcard/DCIM/");
                        requestCloudAlbum();

                        break;

                    // cloud album listing received
                    case 9012:
                        // A null listing skips both the count update and the marking, but the UI
                        // refresh and the clearing of isScaning still happen below.
                        if (msg.obj != null)
                        {
                            Files files = (Files) msg.obj;
                            ArrayList<FileItem> itemList = files.getList();
                            saveCloudAlbumCount(itemList.size());

                            for (int i = 0; i < itemList.size(); i++)
                            {
                                ContentValues values = new ContentValues();
                                // Marks every local row whose picture_name equals a cloud item's
                                // name, so two local photos with the same name in different
                                // folders are both marked by one cloud item.
                                values.put("uploaded", String.valueOf(1));
                                getContentResolver()
                                        .update(
                                                Album.CONTENT_URI,
                                                values,
                                                "picture_name = ?",
                                                new String[] {
                                                    String.valueOf(itemList.get(i)
                                                            .getName()) });
                            }
                        }
                        // The count texts are views, so the refresh is posted to the main-thread
                        // handler and not done here.
                        mHandler.sendEmptyMessage(UPDATE_ALBUM_COUNT);
                        isScaning = false;
                        break;
                    // cloud album listing failed
                    case 9013:
                        // A failed listing caches a cloud album count of 0 for the current
                        // account, unless the album backup service is running.
                        saveCloudAlbumCount(0);
                        mHandler.sendEmptyMessage(UPDATE_ALBUM_COUNT);
                        // Expects msg.obj to be a non-null Error; any other object causes a
                        // ClassCastException, and null causes a NullPointerException.
                        LogX.trace(
                                TAG,
                                "get cloud album failed!"
                                        + ((com.huawei.osc.library.oscobject.Error) msg.obj).getErrorMessage(),
                                4);
                        isScaning = false;
                        break;

                    case 30003:
                        LogX.trace(TAG, "create cloud album dir success",
                                2);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * This one preferences file also holds cloud_contacts_count, which, unlike the album count, is
     * not keyed by account.
     */
    private static final String CLOUD_ALBUM_COUNT_SP_NAME = "cloud_album_count";

    /**
     * Skips the write while AlbumBackupService is running. Otherwise it stores the count under a
     * per-account key, for example "cloud_album_count_user1".
     */
    private void saveCloudAlbumCount(int count)
    {
        boolean isLoadingAlbums = Util.isServiceRunning(this,
                AlbumBackupService.class.getName());
        if (!isLoadingAlbums)
        {
            SharedPreferences sp = getSharedPreferences(
                    CLOUD_ALBUM_COUNT_SP_NAME,
                    Context.MODE_PRIVATE);
            Editor edit = sp.edit();

            edit.putInt("cloud_album_count_"
                    + OSClibraryApplication.getInstance().getAccountName(),
                    count);
            edit.commit();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The contacts may have changed while the screen was away, so the local count is read
        // again on every resume.
        setLocalVcard();
        // Reconnects to contacts services left running, so their progress messages reach this
        // instance's mHandler again.
        if (Util.isServiceRunning(this, ContactsBackupService.class.getName()))
        {
            bindService(ContactsBackupService.class);
            mIsBound = true;
        }

        if (Util.isServiceRunning(this, ContactsRecoveryService.class.getName()))
        {
            bindService(ContactsRecoveryService.class);
            mIsBound = true;
        }

        boolean isLoadingAlbums = Util.isServiceRunning(this,
                AlbumBackupService.class.getName());
        if (isLoadingAlbums)
        {
            // Restores the bar from the service's static progress field; a value of 0 leaves the
            // bar as it was.
            if (AlbumBackupService.progress != 0)
            {
                updateAlbumBackupProgress(AlbumBackupService.progress);
            }
            Intent intent = new Intent(this, AlbumBackupService.class);
            // Binding through albumConn makes onServiceConnected send message 1 with mMessenger
            // again.
            bindService(intent, albumConn, Context.BIND_AUTO_CREATE);
            isAlbumServiceBound = true;
        }
    }

    private void initViews()
    {
        // backup & recovery

        layoutContactBackup = (RelativeLayout) findViewById(R.id.osc009_layout_contact_backup);
        layoutContactRecovery = (RelativeLayout) findViewById(R.id.osc009_layout_contact_recovery);

        barContactBackup = (ProgressBar) findViewById(R.id.osc009_bar_backup);
        barContactRecovery = (ProgressBar) findViewById(R.id.osc009_bar_recovery);

        txtHome = (TextView) findViewById(R.id.osc000_txt_left);
        txtTitle = (MarqueeTextView) findViewById(R.id.osc000_txt_mid);

        txtContactBackupProgress = (TextView) findViewById(R.id.osc009_txt_contact_backup_progress);
        txtContactRecoveryProgress = (TextView) findViewById(R.id.osc009_txt_recovery_progress);

        txtContactLocalCount = (TextView) findViewById(R.id.osc009_txt_contact_local_count);
        txtContactCloudCount = (TextView) findViewById(R.id.osc009_txt_contact_cloud_count);

        txtHome.setVisibility(View.VISIBLE);
        txtHome.setText(R.string.osc000_home);
        // The title scrolls within a width of 150 dp, converted to pixels for this screen.
        txtTitle.init(getString(R.string.osc002_backup_recovery),
                Util.dpToPixel(this, 150));
        txtTitle.startScroll();

        txtHome.setOnClickListener(this);

        layoutContactBackup.setOnClickListener(this);
        layoutContactRecovery.setOnClickListener(this);

        // album backup
        layoutAlbumBackup = (RelativeLayout) findViewById(R.id.osc009_layout_album_backup);
        barAlbumBackup = (ProgressBar) findViewById(R.id.osc009_bar_album_backup);
        // The album bar starts empty; only the contact bars get an explicit maximum in clearData.
        barAlbumBackup.setProgress(0);

        txtAlbumBackupProgress = (TextView) findViewById(R.id.osc009_txt_album_backup_progress);

        txtAlbumLocalCount = (TextView) findViewById(R.id.osc009_txt_album_local_count);
        txtAlbumCloudCount = (TextView) findViewById(R.id.osc009_txt_album_cloud_count);

        layoutAlbumBackup.setOnClickListener(this);
    }

    private void clearData()
    {
        // Both contact bars use 0–100 so the percentage in arg1 can be passed to setProgress
        // directly.
        barContactBackup.setMax(100);
        barContactBackup.setProgress(0);
        barContactRecovery.setMax(100);
        barContactRecovery.setProgress(0);

        // Empty texts are what onClick reads as "no contacts operation running".
        txtContactBackupProgress.setText("");
        txtContactRecoveryProgress.setText("");
    }

    private void resetAlbumBackupProgress()
    {
        // Emptying the text unlocks the album backup button in onClick.
        barAlbumBackup.setProgress(0);
        txtAlbumBackupProgress.setText("");
    }

    private void setLocalVcard()
    {
        // Formats the count of non-deleted raw contacts into the local count text.
        txtContactLocalCount.setText(getString(
                R.string.osc009_contacts_local_count, getContactsCount()));
    }

    /**
     * -1 shows the loading text, -2 means there is no cloud contacts file.
     */
    private void setCloudVcard(int cloudCount)
    {
        // The loading text is shown without touching the stored count.
        if (cloudCount == -1)
        {
            txtContactCloudCount
                    .setText(R.string.osc009_contacts_cloud_count_loading);
        }
        else if (cloudCount == -2)
        {
            // Shows 0 and stores 0, so a later backup click skips the overwrite confirmation.
            txtContactCloudCount.setText(getString(
                    R.string.osc009_contacts_cloud_count, 0));

            SharedPreferences sp = getSharedPreferences(
                    CLOUD_ALBUM_COUNT_SP_NAME,
                    Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putInt("cloud_contacts_count", 0);
            editor.commit();
        }
        else
        {
            // A positive stored count makes the backup button ask for confirmation through
            // BACKUP_ALERT_DIALOG.
            txtContactCloudCount.setText(getString(
                    R.string.osc009_contacts_cloud_count, cloudCount));

            SharedPreferences sp = getSharedPreferences(
                    CLOUD_ALBUM_COUNT_SP_NAME,
                    Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putInt("cloud_contacts_count", cloudCount);
            editor.commit();
        }
    }

    private void showAlbumLocalCount()
    {
        int count = 0;

        // Counts rows in the album table that scanLocalAlbum filled; a null or closed cursor
        // leaves the count at 0.
        Cursor cursor = getContentResolver().query(Album.CONTENT_URI,
                new String[] { "_id" }, null, null,
                null);

        if (cursor != null && !cursor.isClosed())
        {
            count = cursor.getCount();
            cursor.close();
        }

        txtAlbumLocalCount.setText(getString(
                R.string.osc009_local_photos_number, count));
    }

    private void showAlbumCloudCount(boolean isLoading)
    {
        // true shows the loading text; false reads the count cached for the current account, which
        // defaults to 0.
        if (isLoading)
        {
            txtAlbumCloudCount
                    .setText(R.string.osc009_cloud_photos_number_loading);
        }
        else
        {
            SharedPreferences sp = getSharedPreferences(
                    CLOUD_ALBUM_COUNT_SP_NAME,
                    Context.MODE_PRIVATE);
            int count = sp.getInt("cloud_album_count_"
                    + OSClibraryApplication.getInstance().getAccountName(), 0);
            if (count == 0)
            {
                txtAlbumCloudCount.setText(getString(
                        R.string.osc009_cloud_photos_number, 0));
            }
            else
            {
                Log.e("showAlbumCloudCount", count + "");
                txtAlbumCloudCount.setText(getString(
                        R.string.osc009_cloud_photos_number, count));
            }
        }
    }

    /**
     * Counts raw contacts whose DELETED column is 0. The cursor is used without a null check, so a
     * null result from the provider would throw.
     */
    public int getContactsCount()
    {
        Cursor cursor = getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] {
                    RawContacts._ID },
                RawContacts.DELETED + "=0", null, null);

        int count = cursor.getCount();

        cursor.close();

        return count;
    }

    /**
     * Started so the backup outlives the binding, then bound through mConnection to exchange
     * progress messages.
     */
    private void backupContacts()
    {
        Intent intent = new Intent(this, ContactsBackupService.class);
        startService(intent);
        bindService(ContactsBackupService.class);
        mIsBound = true;
    }

    /**
     * Binds with the shared mConnection, so whichever contacts service connects last replaces
     * mService.
     */
    private void bindService(Class<?> cls)
    {
        Intent intent = new Intent(this, cls);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Same start-then-bind pattern as backupContacts, for the recovery service.
     */
    private void recoverContacts()
    {
        Intent intent = new Intent(this, ContactsRecoveryService.class);
        startService(intent);
        bindService(ContactsRecoveryService.class);
        mIsBound = true;
    }

    /**
     * Sends message 2 before unbinding so the service can drop mMessenger; if mService is null,
     * the message is skipped but the unbind still happens.
     */
    private void doUnbindService()
    {
        if (mIsBound)
        {
            if (mService != null)
            {
                try
                {
                    // unregister this client from the service
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                }
                catch (RemoteException e)
                {
                    // There is nothing special we need to do if the service has
                    // crashed.
                }
            }
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Dialogs built through builder get a back-key listener and are not cancelled by outside
     * touches. Cases that return directly do not pass through that code.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = null;
        Builder builder = null;
        switch (id)
        {
           // Confirmation shown before backing up when the cloud already holds contacts; OK
           // re-checks the local count before starting.
           case BACKUP_ALERT_DIALOG:
            return new Builder(this)
                    .setTitle(R.string.osc009_contacts_backup_dialog_title)
                    .setMessage(R.string.osc009_contacts_backup_dialog_message_alert)
                    .setPositiveButton(R.string.osc000_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton)
                                {
                                    clearData();
                                    dialog.dismiss();
                                    // The count is read again at click time, so an empty address
                                    // book shows NO_CONTACTS_ALERT_DIALOG instead of starting the
                                    // service.
                                    int count = getContactsCount();
                                    if (count > 0)
                                    {
                                        backupContacts();
                                    }
                                    else
                                    {
                                        showDialog(NO_CONTACTS_ALERT_DIALOG);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.osc000_dialog_cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton)
                                {
                                    dialog.dismiss();
                                }
                            }).create();

            case BACKUP_SUCCESS_DIALOG:
                builder = new Builder(this)
                        .setTitle(R.string.osc009_contacts_backup_dialog_title)
                        .setMessage(R.string.osc009_contacts_backup_dialog_message_success)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int whichButton)
                                    {
                                        dialog.dismiss();
                                        // Clearing the contact texts after the result dialog makes
                                        // the backup and recovery buttons usable again.
                                        clearData();
                                    }
                                });
                break;
               case BACKUP_FAIL_DIALOG:
                builder = new Builder(this)
                        .setTitle(R.string.osc009_contacts_backup_dialog_title)
                        .setMessage(R.string.osc009_contacts_backup_dialog_message_fail)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        clearData();
                                    }
                                });
                break;
            // Recovery always asks first; OK resets the bars and starts the recovery service.
            case RECOVERY_ALERT_DIALOG:
            return new Builder(this)
                    .setTitle(R.string.osc009_contacts_recovery_dialog_title)
                    .setMessage(
                            R.string.osc009_contacts_recovery_dialog_message_alert)
                    .setPositiveButton(R.string.osc000_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton)
                                {
                                    dialog.dismiss();
                                    clearData();
                                    recoverContacts();
                                }
                            })
                    .setNegativeButton(R.string.osc000_dialog_cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton)
                                {
                                    dialog.dismiss();
                                }
                            }).create();

               case RECOVERY_SUCCESS_DIALOG:
                builder = new Builder(this)
                        .setTitle(R.string.osc009_contacts_recovery_dialog_title)
                        .setMessage(R.string.osc009_contacts_recovery_dialog_message_success)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                           new DialogInterface.OnClickListener() {

                              public void onClick(DialogInterface dialog, int whichButton)
                              {
                                  dialog.dismiss();
                                  clearData();
                              }
                          });
                break;
               case RECOVERY_FAIL_DIALOG:
                builder = new Builder(this)
                        .setTitle(R.string.osc009_contacts_recovery_dialog_title)
                        .setMessage(R.string.osc009_contacts_recovery_dialog_message_fail)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        clearData();
                                    }
                                });
                break;

               case NO_CONTACTS_ALERT_DIALOG:
            return new Builder(this)
                    .setTitle(R.string.osc009_no_contacts_dialog_title)
                    .setMessage(
                            R.string.osc009_no_contacts_dialog_message_alert)
                    .setPositiveButton(R.string.osc000_dialog_ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton)
                                {
                                    dialog.dismiss();
                                }
                            }).create();
               case PROGRESS_DIALOG:
            // Uses FusionField's shared key listener instead of the back-key listener attached
            // further down.
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog)
                    .setMessage(getString(R.string.osc003_netdisk_list_loading_data));
            dialog.setOnKeyListener(FusionField.onKeyListener);
            return dialog;
               case ALBUM_BACKUP_SUCCESS_DIALOG:
                builder = new Builder(this)
                        .setTitle(R.string.osc009_backup_photo_success)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int whichButton)
                                    {
                                        resetAlbumBackupProgress();
                                        dialog.dismiss();
                                    }
                                });
                break;
               case ALBUM_BACKUP_FAIL_DIALOG:
                // The title depends on the counts in args. A null Bundle falls back to a fixed
                // title, and onPrepareDialog refreshes the counts on later shows.
                builder = new Builder(this)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int whichButton)
                                    {
                                        resetAlbumBackupProgress();
                                        dialog.dismiss();
                                    }
                                });
                if (args != null)
                {
                    builder.setTitle(getString(R.string.osc009_backup_photo_failed,
                            args.getInt(SUCCESS_COUNT),
                            args.getInt(FAIL_COUNT)));
                }
                else
                {
                    builder.setTitle(R.string.osc009_backup_photo_failed_title);
                }
                break;

               case CONTACTS_RECOVERY_FILE_NOT_EXIST_DIALOG:
                builder = new Builder(this)
                        .setTitle(R.string.osc009_contacts_recovery_dialog_title)
                        .setMessage(R.string.osc009_contacts_recovery_file_not_exist_dialog_message)
                        .setPositiveButton(R.string.osc000_dialog_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int whichButton)
                                    {
                                        dialog.dismiss();
                                        clearData();
                                    }
                                });
                break;
            default:
                break;
        }
        // Only builder-based dialogs reach this block; the other cases have already returned.
        if (builder != null)
        {
            builder.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(
                        DialogInterface dialog,
                        int keyCode,
                        KeyEvent event)
                {
                    // Dismisses on the first back press and ignores key repeats. Returning false
                    // leaves the event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0)
                    {
                        dialog.dismiss();

                    }
                    return false;
                }
            });

            dialog = builder.create();
            // Only the OK button or the back key closes these dialogs.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        // Reached only for ids not listed above.
        return super.onCreateDialog(id, args);
    }

    /**
     * showDialog reuses the dialog built the first time, so the failure title is re-formatted here
     * on each show with the new counts.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
        super.onPrepareDialog(id, dialog, args);
        switch (id)
        {
            case ALBUM_BACKUP_FAIL_DIALOG:
                // args is read without a null check; in this class the album failure dialog is
                // only shown with a Bundle.
                dialog.setTitle(getString(R.string.osc009_backup_photo_failed,
                        args.getInt(SUCCESS_COUNT), args.getInt(FAIL_COUNT)));
                break;
            default:
                break;
        }
    }


    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.osc000_txt_left:
                jumpToPage(MainActivity.class, null, true);
                break;

            case R.id.osc009_layout_contact_backup:
                // Backup and recovery both require both contact progress texts to be empty, so
                // only one contacts operation runs at a time.
                if (TextUtils.isEmpty(txtContactBackupProgress.getText())
                        && TextUtils
                        .isEmpty(txtContactRecoveryProgress.getText()))
                {
                    SharedPreferences sp = getSharedPreferences(
                                    CLOUD_ALBUM_COUNT_SP_NAME,
                                    Context.MODE_PRIVATE);
                    // A cached cloud count above 0 means a backup would replace existing cloud
                    // data, so confirmation is requested first.
                    int count = sp.getInt("cloud_contacts_count", 0);
                    if (count > 0)
                    {
                        showDialog(BACKUP_ALERT_DIALOG);
                    }
                    else
                    {
                        // No confirmation is needed here; the bars are reset and backup starts
                        // only if the address book has contacts.
                        clearData();
                        int contactsCount = getContactsCount();
                        if (contactsCount > 0)
                        {
                           backupContacts();
                        }
                        else
                        {
                            showDialog(NO_CONTACTS_ALERT_DIALOG);
                        }

                    }

                }
                break;
            case R.id.osc009_layout_contact_recovery:
                if (TextUtils.isEmpty(txtContactBackupProgress.getText())
                        && TextUtils
                        .isEmpty(txtContactRecoveryProgress.getText()))
                {
                    showDialog(RECOVERY_ALERT_DIALOG);
                }
                break;
            case R.id.osc009_layout_album_backup:
                // An empty album text means no album backup is running, and the scan must also
                // have finished.
                if (TextUtils.isEmpty(txtAlbumBackupProgress.getText()))
                {
                    if (!isScaning)
                    {
                        // Registers mHandler with the application object before opening the upload
                        // page.
                        OSClibraryApplication.getInstance().setBackupAlbumHandler(mHandler);
                        jumpToPage(UploadPhotoActivity.class);
                    }
                    else
                    {
                        Toast.makeText(this,
                                R.string.osc009_is_scaning_local_album,
                                Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the thumbnail directory and its parents when they are missing.
     */
    private void createThumbnailDirectory()
    {
        File thumbPic = new File(FusionField.LOCAL_THUMBNAILS_PATH);

        if (!thumbPic.exists())
        {
            thumbPic.mkdirs();
        }
    }

    /**
     * The listing reply goes to getDataHandler, arriving on the getdata thread as 9012 or 9013.
     */
    private void requestCloudAlbum()
    {
        FileDirOperatLogic.getInstance().getSingleDirDetail(getDataHandler,
                getString(R.string.osc009_album_filepath_cloud),
                null, null);
    }

    /**
     * Keeps every directory, so the scan can recurse into it, and keeps files whose lower-cased
     * suffix Util.getPhotoSupport accepts.
     */
    private class AlbumFilter implements FileFilter
    {

        @Override
        public boolean accept(File pathname)
        {
            String suffix = null;
            String filename = null;
            if (pathname.isDirectory())
            {
                return true;
            }
            else
            {
                filename = pathname.getName().toLowerCase();
                suffix = Util.getFileSuf(filename);
                return Util.getPhotoSupport(suffix);
            }
        }

    }

    /**
     * Recursive depth-first scan. Each directory's photo files are inserted with one bulkInsert,
     * after its subdirectories have been scanned.
     */
    private void scanLocalAlbum(String filepath)
    {
        File dir = new File(filepath);
        File files[] = dir.listFiles(new AlbumFilter());

        if (files != null && files.length > 0)
        {
            // The array has one slot per accepted entry. Slots for subdirectories are left null,
            // because those folders are inserted by their own recursive call.
            ContentValues[] cv = new ContentValues[files.length];
            for (int i = 0; i < files.length; i++)
            {
                File temp = files[i];

                if (temp.isFile())
                {
                    cv[i] = new ContentValues();
                    cv[i].put("picture_name", temp.getName());
                    cv[i].put("picture_path", temp.getPath());
                    cv[i].put("picture_size", temp.length());
                    cv[i].put("time_modified", temp.lastModified());
                    // album_name is the folder holding the photo, for example "DCIM" for a file
                    // directly under /sdcard/DCIM/.
                    cv[i].put("album_name", dir.getName());
                    cv[i].put("album_path", dir.getAbsolutePath());
                    cv[i].put("account", OSClibraryApplication
                            .getInstance().getAccountName());

                    // Each '/' in the photo path becomes '_'; for example /sdcard/DCIM/a.jpg maps
                    // to "_sdcard_DCIM_a.jpg" appended to the thumbnail directory.
                    String thumbnailPath = FusionField.LOCAL_THUMBNAILS_PATH
                            + temp.getPath().replaceAll("/", "_");
                    cv[i].put("thumb_path", thumbnailPath);
                }
                else
                {
                    // 默认以 . 开头的目录是隐藏目录
                    if (!temp.getName().startsWith("."))
                    {
                        scanLocalAlbum(temp.getPath());
                    }
                }
            }
            // Runs only when the folder listing was non-null and non-empty; an unreadable or empty
            // folder inserts nothing.
            getContentResolver().bulkInsert(Album.CONTENT_URI, cv);
        }
    }

    /**
     * An existing thumbnail file counts as success without regenerating it. Otherwise a thumbnail
     * is made from the picture and written as JPEG by saveBitmap2file.
     */
    private boolean createThumbnails(String picPath, String thumbnailPath)
    {
        boolean isCreated = false;

        File thumbFile = new File(thumbnailPath);
        if (thumbFile != null && thumbFile.exists())
        {
            isCreated = true;
        }
        else
        {
            Bitmap bitmap = ThumbUtil.createImageThumbnail(picPath, 3);
            isCreated = saveBitmap2file(bitmap, thumbnailPath);
        }

        return isCreated;
    }

    @Override
    protected void onDestroy()
    {
        LogX.trace(TAG, "onDestroy()", 2);

        // Both service bindings are released before the handler is switched off, so the unregister
        // messages carry mMessenger while it is still in use.
        doUnbindService();
        unbindAlbumBackupService();
        // Any message still queued for mHandler is dropped after this.
        mHandler.isRunning = false;
        // Stops the getdata looper; messages still queued on getDataHandler are not processed.
        getDataThread.quit();

        super.onDestroy();
    }

    /**
     * Mirrors doUnbindService for the album service: message 2 with replyTo, then unbind, guarded
     * by isAlbumServiceBound.
     */
    private void unbindAlbumBackupService()
    {
        if (isAlbumServiceBound)
        {
            if (albumMessenger != null)
            {
                try
                {
                    // unregister this client from the service
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mMessenger;
                    albumMessenger.send(msg);
                }
                catch (RemoteException e)
                {

                }
            }
            unbindService(albumConn);
            isAlbumServiceBound = false;
        }
    }

    /**
     * Creates the file and its parent folder when missing, then compresses the bitmap to it as
     * JPEG at quality 100. It returns false when bmp is null.
     */
    public boolean saveBitmap2file(Bitmap bmp, String picPath)
    {
        boolean isCreated = false;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        File file = new File(picPath);
        try
        {
            if (!file.exists())
            {
                // The folder is everything up to and including the last '/'; for example
                // "/a/b/c.jpg" gives "/a/b/".
                String folderPath = picPath.substring(0,
                        picPath.lastIndexOf("/") + 1);
                File folderFile = new File(folderPath);
                if (!folderFile.exists())
                {
                    folderFile.mkdirs();
                }
                file.createNewFile();
            }
            stream = new FileOutputStream(picPath);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (bmp != null)
        {
            // The result is whatever Bitmap.compress reports.
            isCreated = bmp.compress(format, quality, stream);
        }
        return isCreated;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {

        // Runs for both the press and the release of the back key, before normal key handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // A bar at 100 means the run has finished; resetting it empties the progress text and
            // unlocks the album button.
            if (barAlbumBackup.getProgress() == 100)
            {
                resetAlbumBackupProgress();
            }
            // Either contact bar at 100 clears both contact texts, unlocking backup and recovery.
            if (barContactBackup.getProgress() == 100
                    || barContactRecovery.getProgress() == 100)
            {
                clearData();
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Reads the file backwards from its end and returns the last non-empty
     * line that follows a line break, trimmed, or null.
     */
    public String readLastLine(String fileName)
    {
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(fileName, "r");
            long len = raf.length();
            // Right after opening, the file pointer is 0, so nextend starts at the last byte,
            // index len − 1.
            long start = raf.getFilePointer();
            long nextend = start + len - 1;
            raf.seek(nextend);
            // Index 0 itself is never read. For "a\n12\n" (5 bytes), index 4 is a break whose
            // readLine returns null; the scan then steps to index 2, reads '1', moves to index 1,
            // finds a break, and readLine returns "12".
            while (nextend > start)
            {
                int c = raf.read();
                if (c == '\n' || c == '\r')
                {
                    // readLine starts just after the break byte that read consumed, so it returns
                    // the text that follows the break, or null at the end of the file.
                    String line = raf.readLine();
                    if (!TextUtils.isEmpty(line))
                    {
                        return line.trim();
                    }
                    // An empty line makes the scan step back two bytes in total: this decrement
                    // plus the one below.
                    nextend--;
                }
                nextend--;
                raf.seek(nextend);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
                e.printStackTrace();

        }
        finally
        {
            if (raf != null)
            {
                try
                {
                    raf.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
