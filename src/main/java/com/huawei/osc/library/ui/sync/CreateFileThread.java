/*
 * Backs up the device's contacts to a vCard file on a worker thread, then hands the file to the
 * backup service for upload. run checks connectivity, clears old vCard files from the backup
 * directory, and writes every non-deleted raw contact as a vCard while reporting progress to the
 * service. It then posts the file name to the service's messenger. Progress is spread over the
 * contacts by the interval fields, which getIntervalProgress must fill before the write loop
 * starts. cancel only sets a flag that the write loop and run check, so a cancelled backup still
 * closes its file but skips the upload.
 */
package com.huawei.osc.library.ui.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.lorvitro.vcard.ContactStruct;
import com.lorvitro.vcard.ContactsQueryHelper;
import com.lorvitro.vcard.Exception.NoContactsException;
import com.lorvitro.vcard.Exception.VCardException;
import com.lorvitro.vcard.VCardComposer;
import com.huawei.osc.library.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class CreateFileThread extends Thread {
    private static final String TAG = "---CreateFileThread---";
    private Context mContext;
    private ContactsBackupService mService;
    private boolean mCanceled = false;
    /**
     * Set by createFile and read by startUpload, so the upload message carries a name only after
     * the backup file has been created.
     */
    private String fileName;

    /**
     * interval1 and leavingP1 apply when contacts outnumber progress points, interval2 and
     * leavingP2 otherwise; interval1 stays zero in the second case, which is how the write loop
     * picks its branch.
     */
    private int interval1 = 0;
    private int interval2 = 0;
    private int leavingP1 = 0;
    private int leavingP2 = 0;

    public CreateFileThread(Context context, ContactsBackupService service) {
        mContext = context;
        mService = service;
    }

    @Override
    public void run() {

        try {
            LogX.trace(TAG, "***new backup thread start! ", 2);
            //Check network
            if (!Util.hasConnecting(mContext)) {
                mService.sendMsg(9001,
                        "error_client_network_timeout");
                return;
            }
            deleteVcardFile();
            File contactList = createBackupFile();
            long contactsFileLength = contactList.length();
            // An empty file ends the backup with code 9017 instead of an upload.
            if (contactsFileLength <= 0) {
                mService.sendInfo(9017);
                return;
            }
            //Hand the file over for upload
            if(!mCanceled) {
            	startUpload();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            mService.sendInfo(9001);
        } catch (VCardException e1) {
            e1.printStackTrace();
            mService.sendInfo(9001);
        } catch (NoContactsException e1) {
            e1.printStackTrace();
            mService.sendInfo(9001);
        } catch (Exception e1) {
            e1.printStackTrace();
            mService.sendInfo(9001);
        }
    }

    private void startUpload() {
        try {
            // Message what 3 carries the file name to the service's handler, which performs the
            // upload.
            Message msg = Message.obtain(null, 3, fileName);
            mService.mMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            mService.sendInfo(9001);
        }
    }

    private void deleteVcardFile() {
        File delFile = new File(FusionField.CONTACTS_FILE_PATH);
        File[] files = delFile.listFiles();
        // The directory may not exist yet; it is created later by createFile().
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {

            // The sum of the two lastIndexOf results is positive when an extension appears far
            // enough into the name; for example "backup.vcf" gives 6 + (-1) = 5 and is deleted,
            // while a name with neither gives -2 and is kept.
            if ((files[i].getName().lastIndexOf(".vcf") +
                    files[i].getName().lastIndexOf(".vcard")) > 0 ) {
                files[i].delete();
            }
        }
    }

    private File createBackupFile() throws IOException, VCardException,
            NoContactsException {
        final ContentResolver resolver = mContext.getContentResolver();
        // Only the _ID column of raw contacts not flagged deleted is read; each contact's details
        // are queried separately inside the loop.
        final Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.DELETED + "=0",
                null, null);
        int contactsCount = cursor.getCount();
        if (contactsCount <= 0) {
            throw new NoContactsException("no contacts has been found!");
        }
        // The mid value chosen from the count is the total progress this backup hands out through
        // updateProgressBy.
        int midProgress = getMiddleProgress(contactsCount);
        getIntervalProgress(contactsCount, midProgress);


        int count = 0;
        int intervalCount = 0;

        File vcardFile = createFile();
        final OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(vcardFile), "UTF-8");
        final VCardComposer composer = new VCardComposer();
        // The loop also stops as soon as cancel sets mCanceled; the partial file is still closed
        // and returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast() && !mCanceled; cursor.moveToNext()) {
            final ContactStruct contactStruct = new ContactStruct();
            final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
            ContactsQueryHelper.getContactName(resolver, contactId, contactStruct);
            ContactsQueryHelper.getPhones(resolver, contactId, contactStruct);
            ContactsQueryHelper.getEmails(resolver, contactId, contactStruct);
            ContactsQueryHelper.getIMs(resolver, contactId, contactStruct);
            ContactsQueryHelper.getPostalAddress(resolver, contactId, contactStruct);
            ContactsQueryHelper.getOrgs(resolver, contactId, contactStruct);
            ContactsQueryHelper.getNotes(resolver, contactId, contactStruct);
            ContactsQueryHelper.getNickNames(resolver, contactId, contactStruct);
            ContactsQueryHelper.getWebSites(resolver, contactId, contactStruct);
            final String vcardString = composer.createVCard(contactStruct, 1);
            // Contacts the composer produced no content for are neither counted nor reported, so
            // the progress handed out can end below the mid value.
            if (!composer.hasContent()) {
                continue;
            }

            writer.write(vcardString);
            count ++;
            if (interval1 != 0) {
                // One step every interval1 contacts; the first leavingP1 steps count double.
                if (count % interval1 == 0) {
                    intervalCount++;
                    int backupProgress = leavingP1 >= intervalCount ? 2 : 1;
                    mService.updateProgressBy(9003, backupProgress);
                }
            } else {
                // With no more contacts than progress points, each contact adds interval2 and the
                // first leavingP2 add one more; for example 10 contacts and 85 points give 9 each
                // for five contacts and 8 each for five, 85 in total.
                int backupProgress = leavingP2 >= count ?  interval2 + 1 : interval2;
                mService.updateProgressBy(9003, backupProgress);
            }
        }
        // The number of written cards follows the last card after a line break.
        writer.write("\r\n" + count);
        writer.close();
        cursor.close();

        return vcardFile;
    }

    /**
     * 创建文件
     */
    private File createFile() throws IOException {
        FileHelper.createDir(FusionField.CONTACTS_FILE_PATH);
        // The name comes from a string resource rather than from the contacts, and startUpload
        // sends it on.
        fileName =  mContext.getString(R.string.osc009_contacts_filename_cloud);
        File vcardFile = new File(FusionField.CONTACTS_FILE_PATH + fileName);
        // createNewFile leaves an existing file in place; the FileOutputStream opened later
        // truncates it anyway.
        vcardFile.createNewFile();
        return vcardFile;
    }

    private int getMiddleProgress(int entryCount) {


        // Fewer contacts give a lower mid value: under 50 gives 85, under 100 gives 87, under 150
        // gives 89, otherwise 90; the value is read back from the service.
        if (entryCount < 50) {
            mService.setMidProgress(85);
        } else if (entryCount < 100) {
            mService.setMidProgress(87);
        } else if (entryCount < 150) {
            mService.setMidProgress(89);
        } else {
            mService.setMidProgress(90);
        }

        return mService.getMidProgress();
    }

    private void getIntervalProgress(int contactsCount, int midProgress) {
        LogX.trace(TAG, "***contacts count: " + contactsCount, 2);
        int p = midProgress;
        int c = contactsCount;
        // With more contacts than points, interval1 is the ceiling of c/p and leavingP1 the points
        // the plain steps fall short by; for example 120 contacts with p 89 give interval1 2, 60
        // steps and leavingP1 29, so 29 double steps plus 31 single ones add up to 89.
        if (p < c) {
            interval1 = (p + c - 1) / p;
            leavingP1 = p - c / interval1;
        } else {
            interval2 = p / c;
            leavingP2 = p % c;
        }
    }

    /**
     * Only raises the flag; the write loop sees it before its next contact.
     */
    public void cancel() {
        LogX.trace(TAG, "***CreateFileThread cancel!", 2);
        mCanceled = true;
    }

}
