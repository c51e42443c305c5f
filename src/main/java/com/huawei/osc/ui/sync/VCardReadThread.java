/*
 * Restores contacts from the vCard files found in FusionField.CONTACTS_FILE_PATH on a background
 * thread while a wake lock is held. Each file whose name passes the suffix check is read twice: a
 * first pass counts entries and estimates the charset, and a second pass commits the entries to
 * the contacts provider through EntryCommitter while a ProgressShower reports progress to the
 * service. All raw contacts are deleted once, after the first file passes its first read. A static
 * lock lets only one instance run its import at a time, and cancel() may be called from another
 * thread to stop the current parse.
 */
package com.huawei.osc.ui.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.lorvitro.vcard.EntryCommitter;
import com.lorvitro.vcard.Exception.VCardException;
import com.lorvitro.vcard.Exception.VCardNestedException;
import com.lorvitro.vcard.Exception.VCardNotSupportedException;
import com.lorvitro.vcard.Exception.VCardVersionException;
import com.lorvitro.vcard.VCardBuilder;
import com.lorvitro.vcard.VCardBuilderCollection;
import com.lorvitro.vcard.VCardConfig;
import com.lorvitro.vcard.VCardDataBuilder;
import com.lorvitro.vcard.VCardEntryCounter;
import com.lorvitro.vcard.VCardParser_V21;
import com.lorvitro.vcard.VCardParser_V30;
import com.lorvitro.vcard.VCardSourceDetector;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class VCardReadThread extends Thread implements ProgressShower.OnUpdateProgressByListener {
    private static final String TAG = "---VCardReadThread---";
    /**
     * Static, so it serializes run() across every instance, not only within one thread object.
     */
    private static Object syncObectj = new Object();
    private Context mContext;
    private ContentResolver mResolver;
    private PowerManager.WakeLock mWakeLock;
    private ProgressShower progressShower;
    private VCardParser_V21 mVCardParser;
    private ContactsRecoveryService mService;
    private boolean mCanceled = false;
    private List<String> mErrorFileNameList;
    private String mRawFile = null;
    /**
     * Running progress total: it starts from the service's value, gains 2 after the directory is
     * listed and 5 after each first pass, and seeds each ProgressShower.
     */
    private int mProgress = 0;


    public VCardReadThread(Context context, ContactsRecoveryService service, String rawfile) {

        init(context, service, rawfile);

    }

    /**
     * An empty or null rawfile falls back to a name from string resources; only startDownload()
     * uses mRawFile beyond logging.
     */
    private void init(Context context, ContactsRecoveryService service, String rawfile) {
        mService = service;
        mContext = context;
        mResolver = context.getContentResolver();
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);

        mRawFile = rawfile;
        if (TextUtils.isEmpty(mRawFile)) {
            mRawFile = mContext.getString(R.string.osc009_contacts_filename_cloud);
        }

    }

    /**
     * Releases the wake lock if the thread object is collected while the lock is still held.
     */
    @Override
    public void finalize() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void run() {

        boolean last = false;
        boolean deleted = false;
        long startTime = System.currentTimeMillis();
        synchronized (syncObectj) {
            try {

                LogX.trace(TAG, "***new recover thread start! file name: " + mRawFile, 2);

                // It is released in the finally block, so every early return below also frees it.
                mWakeLock.acquire();
                if (mCanceled) {
                    return;
                }

                mProgress = mService.getProgress();
                if (mCanceled) {
                    return;
                }

                //read from file dir
                File[] vcList = new File(FusionField.CONTACTS_FILE_PATH).listFiles();
                // listFiles() returns null when the path is not a readable directory; last stays
                // false, so the finally block sends 9005.
                if (vcList == null) {
                    return;
                }

                mProgress += 2;
                mService.updateProgressBy(9004, 2);

                for (int i = 0; i < vcList.length; i++) {
                    if (mCanceled) {
                        return;
                    }
                    // The sum of the two indexes must be positive: for "contacts.vcf" it is 8 +
                    // (-1) = 7, so the file is read, while a name containing neither suffix gives
                    // -2 and is skipped.
                    if ((vcList[i].getName().lastIndexOf(".vcf") +
                            vcList[i].getName().lastIndexOf(".vcard")) > 0) {


                        final VCardEntryCounter counter = new VCardEntryCounter();
                        final VCardSourceDetector detector = new VCardSourceDetector();
                        final List<VCardBuilder> para = Arrays.asList(counter, detector);
                        final VCardBuilderCollection builder = new VCardBuilderCollection(para);
                        try {
                            // The first pass only counts and detects. Passing true lets a nested
                            // vCard surface as VCardNestedException, and the retry then feeds the
                            // counter alone, with the detector attached to the parser.
                            last = readOneVCardFile(vcList[i], "UTF-8", builder, null, true);
                            mProgress += 5;
                            mService.updateProgressBy(9004, 5);
                        } catch (VCardNestedException e) {
                            try {
                                last = readOneVCardFile(vcList[i], "UTF-8", counter, detector, false);
                            } catch (VCardNestedException e2) {
                                last = false;
                                LogX.trace(TAG, "Must not reach here. " + e2, 4);
                            }
                        }

                        // Returning here ends the import with 9005. Contacts deleted and files
                        // imported before this one stay as they are.
                        if (!last) {
                            return;
                        }
                        // 备份文件可读后才删除手机联系人（只删一次）
                        if (!deleted) {
                            deleteContacts();
                            deleted = true;
                        }

                        final int contactsCount = counter.getCount();
                        LogX.trace(TAG, "contacts count :" + contactsCount, 2);

                        final String estimatedCharset = detector.getEstimatedCharset();
                        // The file's result overwrites last, so after the loop it reflects only
                        // the final matching file. If no file matched, it stays false.
                        last = doActuallyReadOneVCard(vcList[i], null, estimatedCharset, true, detector,
                                mErrorFileNameList, contactsCount);

                    }
                }

            } finally {
                mWakeLock.release();
                // A cancel during the import, or a failure on the last file, reports 9005 instead
                // of the final +5 and 9006.
                if (last && !mCanceled) {
                    long endTime = System.currentTimeMillis();
                    LogX.trace(TAG, "***recover contacts use time(s): " + (endTime - startTime) / 1000, 2);
                    mService.updateProgressBy(9004, 5);
                    mService.sendInfo(9006);
                } else {
                    mService.sendInfo(9005);
                }
            }
        }

    }

    /**
     * With CALLER_IS_SYNCADAPTER set, the provider removes the raw contact rows outright instead
     * of only flagging them deleted. No selection is given, so every raw contact is targeted.
     */
    private void deleteContacts() {
        Uri uri = ContactsContract.RawContacts.CONTENT_URI;
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");

        int count = mContext.getContentResolver().delete(builder.build(), null, null);
        LogX.trace(TAG, "deleteContacts().count :" + count, 2);

    }

    /**
     * Asks the service's messenger to handle message 4 with the file name as its object. A
     * RemoteException is reported as 9005.
     */
    private void startDownload() {
        try {
            Message msg = Message.obtain(null, 4, mRawFile);
            mService.mMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            mService.sendInfo(9005);
        }
    }

    /**
     * The total reported by ProgressShower comes from the contactsCount of the first pass. The
     * result is false only when readOneVCardFile fails.
     */
    private boolean doActuallyReadOneVCard(final File file, final Account account,
                                           final String estimatedCharset,
                                           final boolean showEntryParseProgress,
                                           final VCardSourceDetector detector,
                                           final List<String>errorFileNameList, int contactsCount) {
        final VCardDataBuilder builder = getVCardDataBuilder(estimatedCharset);
        progressShower = new ProgressShower(contactsCount, mProgress, this);
        builder.addEntryHandler(progressShower);

        try {
            // Passing false means a nested vCard is handled inside readOneVCardFile and returns
            // false instead of throwing.
            if (!readOneVCardFile(file, estimatedCharset, builder, detector, false)) {
                return false;
            }
        } catch (VCardNestedException e) {
            // Never reach here
            LogX.trace(TAG, "Never reach here.", 4);
        }
        return true;
    }

    /**
     * The vCard type comes from a configuration string. A detected charset is used as both of the
     * first two arguments, and otherwise both are null.
     */
    private VCardDataBuilder getVCardDataBuilder(final String estimatedCharset) {
        int estimatedVCardType = VCardConfig.getVCardTypeFromString
                (mContext.getString(R.string.osc009_config_import_vcard_type));

        final VCardDataBuilder builder;
        if (estimatedCharset != null) {
            builder = new VCardDataBuilder(estimatedCharset, estimatedCharset, false, estimatedVCardType, null);
        } else {
            builder = new VCardDataBuilder(null, null, false, estimatedVCardType, null);
        }
        builder.addEntryHandler(new EntryCommitter(mResolver));
        return builder;
    }

    /**
     * Returns true on a full parse and false on any caught error, after sending 9005. A
     * VCardNestedException leaves only when canHandleNestedException is true.
     */
    private boolean readOneVCardFile(final File file, final String charset,
                                     final VCardBuilder builder,
                                     final VCardSourceDetector detector,
                                     final boolean canHandleNestedException) throws VCardNestedException {
        boolean duri = true;
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            mVCardParser = new VCardParser_V21(detector);
            try {
                // mCanceled is passed by value, so a later cancel() reaches the parser only
                // through mVCardParser.cancel().
                mVCardParser.parse(in, charset, builder, mCanceled);
            } catch (final VCardVersionException e1) {
                // Not a vCard 2.1 file: reopen it and parse it as vCard 3.0.
                try {
                    // The stream was partly consumed by the 2.1 attempt, so it is closed and
                    // reopened before parsing again as 3.0.
                    in.close();
                } catch (IOException e) {
                }
                in = new FileInputStream(file);
                try {
                    mVCardParser = new VCardParser_V30();
                    mVCardParser.parse(in, charset, builder, mCanceled);
                } catch (final VCardVersionException e2) {
                    // This throw is still inside the outer try, so the VCardException catch below
                    // turns it into a false result.
                    throw new VCardException("vCard with unspported version.");
                }
            }
        } catch (IOException e) {
            LogX.trace(TAG, "IOException was emitted: " + e.getMessage(), 4);
            mService.sendInfo(9005);
            duri = false;
        } catch (VCardNotSupportedException e) {
            LogX.trace(TAG, "VCardNotSupportedException was emitted: " + e.getMessage(), 4);
            mService.sendInfo(9005);
            // 9005 has already been sent by this point, even when the exception is rethrown for
            // the caller to retry.
            if (e instanceof VCardNestedException && canHandleNestedException) {
                throw (VCardNestedException) e;
            }
            duri = false;
        } catch (VCardException e) {
            LogX.trace(TAG, "VCardException was emitted: " + e.getMessage(), 4);
            mService.sendInfo(9005);
            duri = false;
        } catch (Exception e) {
            LogX.trace(TAG, "Exception was emitted: " + e.getMessage(), 4);
            mService.sendInfo(9005);
            duri = false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return duri;
    }

    /**
     * Meant to be called from another thread. The flag is checked between files and steps of
     * run(), while the parser call stops a parse already in progress.
     */
    public void cancel() {
        LogX.trace(TAG, "***VCardReadThread cancel!", 2);
        mCanceled = true;
        if (mVCardParser != null) {
            mVCardParser.cancel();
        }
    }

    /**
     * Called back by ProgressShower during the second pass and forwarded to the service as a 9004
     * update.
     */
    @Override
    public void onUpdateProgressBy(int progress) {
        mService.updateProgressBy(9004, progress);
    }
}
