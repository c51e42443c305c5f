/*
 * Backs up the device's contacts on a worker thread. After a network check it deletes old vCard
 * files in the contacts folder and writes each non-deleted raw contact as a vCard into one UTF-8
 * file. It then hands that file's name to the backup service for upload. While writing, it spreads
 * the service's middle progress value over the contacts, so the progress reports of a full pass
 * add up to that value. Results and failures go back to the service as numeric codes, and cancel()
 * sets a flag that stops both the writing loop and the upload.
 */
package com.huawei.osc.ui.sync;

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
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.library.utils.log.LogX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class CreateFileThread extends Thread
{

    private static final String TAG = "---CreateFileThread---";

    private Context mContext;

    /**
     * Set by cancel() from another thread; read once per contact in the writing loop and again
     * before the upload.
     */
    private boolean mCanceled = false;

    private ContactsBackupService mService;

    /**
     * Set by createFile() and read by startUpload(), so the upload message carries a name only
     * after a backup file exists.
     */
    private String fileName;

    /**
     * Used when contacts outnumber progress steps: the number of written contacts between two
     * reports. Zero selects the per-contact mode driven by interval2.
     */
    private int interval1 = 0;

    /**
     * Per-contact progress increment, used when contacts do not outnumber the progress steps.
     */
    private int interval2 = 0;

    /**
     * Number of the first reports that add 2 instead of 1, so the reports still sum to the middle
     * value.
     */
    private int leavingP1 = 0;

    /**
     * Number of the first contacts that get one extra step on top of interval2.
     */
    private int leavingP2 = 0;

    public CreateFileThread(Context context, ContactsBackupService service)
    {
        mContext = context;
        mService = service;
    }

    public void run()
    {
        try
        {
            LogX.trace(TAG, "***new backup thread start! ",
                    2);
            // 要进行备份，首先要判断网络是否连接
            if (!Util.hasConnecting(mContext))
            {
                // With no connection, nothing is deleted or written; the service gets code 9001
                // with an error key.
                mService.sendMsg(9001, "error_client_network_timeout");
            } else
            {
                // 通讯录创建一个Vcard文件就备份一个文件，先删除上次创建的文件
                deleteVcardFile();
                // 创建vcard文件
                File contactFile = createBackupFile();
                // A zero-length file is reported as 9017 instead of being uploaded.
                if (contactFile.length() > 0)
                {
                    // A cancel during writing leaves a partial file, which is then never uploaded.
                    if (!mCanceled)
                    {
                        // 向服务发送上传数据
                        startUpload();
                    }
                } else
                {
                    mService.sendInfo(9017);
                }

            }
        }
        catch (IOException e)
        {
            // Every failure type below is reported to the service with the same code, 9001.
            e.printStackTrace();
            mService.sendInfo(9001);
        }
        catch (VCardException e)
        {
            e.printStackTrace();
            mService.sendInfo(9001);
        }
        catch (NoContactsException e)
        {
            e.printStackTrace();
            mService.sendInfo(9001);
        }catch (Exception e)
        {
            e.printStackTrace();
            mService.sendInfo(9001);
        }

    }

    /**
     * 
     * <p>
     * 将创建的文件名发送给服务，开始上传
     * </p>
     */
    private void startUpload()
    {
        Message msg;
        try
        {
            // 3,开始上传文件
            msg = Message.obtain(null, 3,
                    fileName);
            // Code 3 carries fileName as its payload through the service's Messenger; a failed
            // send is reported as 9001.
            mService.mMessenger.send(msg);
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            mService.sendInfo(9001);
        }
    }

    /**
     * 
     * <p>
     * 备份通讯录前，先删除之前创建的vcard文件
     * </p>
     */
    private void deleteVcardFile()
    {
        File dir = new File(FusionField.CONTACTS_FILE_PATH);

        File[] files = dir.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, so there is
        // nothing to delete.
        if (files == null)
        {
            return;
        }
        for (int i = 0; i < files.length; i++)
        {
            // Adds both suffix positions together, so a name with neither suffix gives -1 + -1 =
            // -2 and is kept. For "contacts.vcf" it gives 8 + -1 = 7, so that file is deleted.
            int index = files[i].getName().lastIndexOf(".vcf")
                    + files[i].getName().lastIndexOf(".vcard");
            if (index > 0)
            {
                files[i].delete();
            }
        }
    }

    private File createBackupFile() throws IOException, VCardException,
            NoContactsException
    {
        ContentResolver resolver = mContext.getContentResolver();
        // Fetches only the IDs of raw contacts whose deleted flag is 0; each ID is then used below
        // to query that contact's details one group at a time.
        Cursor cursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]
                { ContactsContract.RawContacts._ID }, "deleted=0", null, null);
        int contactsCount = cursor.getCount();
        // An empty result throws, which run() reports as 9001; this also keeps a zero count out of
        // the progress divisions.
        if (contactsCount <= 0)
            throw new NoContactsException("no contacts has been found!");
        // The middle value must be set before getIntervalProgress splits it, and both must run
        // before the loop reads the interval fields.
        int midProgress = getMiddleProgress(contactsCount);
        getIntervalProgress(contactsCount, midProgress);
        int entryCount = 0;
        int intervalHits = 0;
        File file = createFile();
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file),
                "UTF-8");
        VCardComposer composer = new VCardComposer();
        ContactStruct contactStruct = null;
        for (cursor.moveToFirst(); !cursor.isAfterLast() && !mCanceled; cursor
                .moveToNext())
        {
            contactStruct = new ContactStruct();
            String id = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.RawContacts._ID));
            ContactsQueryHelper.getContactName(resolver, id, contactStruct);
            ContactsQueryHelper.getPhones(resolver, id, contactStruct);
            ContactsQueryHelper.getEmails(resolver, id, contactStruct);
            ContactsQueryHelper.getIMs(resolver, id, contactStruct);
            ContactsQueryHelper.getPostalAddress(resolver, id, contactStruct);
            ContactsQueryHelper.getOrgs(resolver, id, contactStruct);
            ContactsQueryHelper.getNotes(resolver, id, contactStruct);
            ContactsQueryHelper.getNickNames(resolver, id, contactStruct);
            ContactsQueryHelper.getWebSites(resolver, id, contactStruct);
            String vcardString = composer.createVCard(contactStruct,
                    1);
            // Contacts without content are skipped uncounted, so they advance neither entryCount
            // nor the progress.
            if (!composer.hasContent())
                continue;
            writer.write(vcardString);
            entryCount++;
            // Example with 200 contacts and a middle value of 90: interval1 is 3 and leavingP1 is
            // 24. Every third contact reports, 66 reports in all; the first 24 add 2 and the other
            // 42 add 1, giving 90.
            if (interval1 != 0)
            {
                if (entryCount % interval1 == 0)
                {
                    int temp = (leavingP1 >= ++intervalHits ? 1 : 0) + 1;
                    // 备份进度
                    mService.updateProgressBy(
                            9003, temp);
                }
            } else
            {
                // Example with 10 contacts and a middle value of 85: interval2 is 8 and leavingP2
                // is 5. Contacts 1 to 5 each add 9 and contacts 6 to 10 each add 8, giving 85.
                int temp = interval2 + (leavingP2 >= entryCount ? 1 : 0);
                // 备份进度
                mService.updateProgressBy(
                        9003, temp);
            }
        }

        // After the cards, a CRLF and the number of written contacts are appended as a trailer.
        writer.write("\r\n" + entryCount);
        writer.close();
        cursor.close();
        return file;
    }

    private File createFile() throws IOException
    {
        FileHelper.createDir(FusionField.CONTACTS_FILE_PATH);
        // The name comes from a string resource, so each backup writes the same file.
        fileName = mContext
                .getString(R.string.osc009_contacts_filename_cloud);
        File file = new File(FusionField.CONTACTS_FILE_PATH + fileName);
        // If the file already exists nothing is created; the FileOutputStream opened later
        // truncates it.
        file.createNewFile();
        return file;
    }

    /**
     * 
     * <p>
     * 获取进度条展示的间隔
     * </p>
     * 
     * @param count
     *            联系人总数
     * @param midProgress
     *            进度条总级别
     */
    private void getIntervalProgress(int count, int midProgress)
    {
        LogX.trace(TAG, "***contacts count: " + count, 2);
        if (midProgress < count)
        {
            // Rounds up, so the number of reports, count / interval1, never exceeds midProgress;
            // leavingP1 is the shortfall, which is made up with double steps.
            interval1 = (count + midProgress - 1) / midProgress;
            leavingP1 = midProgress - count / interval1;
        }
        else
        {
            // Every contact gets mid / count steps, and the first mid % count contacts get one
            // more.
            interval2 = midProgress / count;
            leavingP2 = midProgress % count;
        }
    }

    /**
     * 
     * <p>
     * 根据通讯录个数，确定进度条的中间进度值
     * </p>
     */
    private int getMiddleProgress(int count)
    {
        // Under 50 contacts gives 85, under 100 gives 87, under 150 gives 89, and otherwise 90.
        // The value is stored on the service and read back from it.
        if (count < 50)
        {
            mService.setMidProgress(85);
        }
        else if (count < 100)
        {
            mService.setMidProgress(87);
        }
        else if (count < 150)
        {
            mService.setMidProgress(89);
        }
        else
        {
            mService.setMidProgress(90);
        }
        return mService.getMidProgress();
    }

    public void cancel()
    {
        LogX.trace(TAG, "***CreateFileThread cancel!",
                2);
        // Only sets the flag; the thread stops at its next check, and any file already written
        // stays on disk.
        mCanceled = true;
    }
}
