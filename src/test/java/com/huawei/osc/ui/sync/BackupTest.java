/*
 * Checks backing up and restoring phone contacts and backing up the photo album, as the sample
 * account alice, starting from the home grid. Each test gets a fresh server on a copy of the
 * sample data, and the contact rows go through the contacts provider that AppDriver registers. For
 * each service run, the service is built with AppDriver.service before the screen is tapped, so
 * the app's bindService finds its binder; AppDriver.start then feeds it the intent the app sent.
 * Results are read from the success or failure dialog, the screen's count texts and the files that
 * appear in the account's container on the server.
 */
package com.huawei.osc.ui.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.GridView;
import android.widget.TextView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.oscobject.AlbumItem;
import com.huawei.osc.library.utils.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Contacts backup, restore and cloud count, album backup: from the home grid, as the sample account alice. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest
{
    /**
     * The pictures the album test places here are found by the app's scan of DCIM; tearDown
     * removes the folder.
     */
    private static final File DCIM = new File("/sdcard/DCIM/osc-backup-test");

    private AppDriver app;

    /**
     * The app's own resolver, so contacts written here are the ones the backup service reads and
     * the restore writes.
     */
    private ContentResolver contacts = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void startServer() throws Exception
    {
        // No extra accounts: alice and her password come from the sample data.
        app = new AppDriver();
    }

    @After
    public void stopServer() throws Exception
    {
        app.stop("alice");
        for (String name : new String[] { "sunset.png", "forest.png", "dusk.png" })
        {
            // A thumbnail is named after its picture's full path with every slash turned into an
            // underscore, for example _sdcard_DCIM_osc-backup-test_sunset.png under the thumbnail
            // folder.
            new File(FusionField.LOCAL_THUMBNAILS_PATH + new File(DCIM, name).getPath().replace('/', '_')).delete();
        }
        FileHelper.delDir(DCIM);
        FileHelper.delDir(new File("/sdcard/OSC/Contacts"));
    }

    /** Logs in and opens Backup from the home grid. */
    private SyncMainActivity open() throws Exception
    {
        return (SyncMainActivity) AppDriver.open(app.home("alice", "alice123", false),
            R.string.osc002_backup_recovery);
    }

    private static boolean shows(Activity screen, int id, String text) throws InterruptedException
    {
        // Waits up to 20 s for the text view to show exactly that text.
        return AppDriver.waitFor(() -> text.equals(((TextView) screen.findViewById(id)).getText().toString()));
    }

    /** Waits for the dialog with that message or title, then taps its OK. */
    private static boolean answered(Activity screen, String text) throws InterruptedException
    {
        // The text may be the dialog's message or its title, so both are tried; String.valueOf
        // turns a missing one into "null", which never equals the expected text.
        boolean shown = AppDriver.waitFor(() -> AppDriver.dialog() != null
            && (text.equals(String.valueOf(shadowOf(AppDriver.dialog()).getMessage()))
            || text.equals(String.valueOf(shadowOf(AppDriver.dialog()).getTitle()))));
        // OK is tapped before returning so the dialog does not stay on top for the next step; the
        // return value reports whether it appeared in time.
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shown;
    }

    private void contact(String name, String number)
    {
        // The raw contact's id is the last segment of the URI the insert returns, and both data
        // rows point at it.
        String id = contacts.insert(RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment();
        ContentValues row = new ContentValues();
        row.put(Data.RAW_CONTACT_ID, id);
        row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        row.put(StructuredName.DISPLAY_NAME, name);
        contacts.insert(Data.CONTENT_URI, row);
        // The row is reused: StructuredName.DISPLAY_NAME and Phone.NUMBER are both the data1
        // column, so putting the number overwrites the name and the second insert holds just the
        // number.
        row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        row.put(Phone.NUMBER, number);
        contacts.insert(Data.CONTENT_URI, row);
    }

    /** The number and name (data1 of its rows) of each contact on the phone, contact by contact. */
    private List<String> phoneContacts()
    {
        List<String> found = new ArrayList<String>();
        // The subquery leaves out raw contacts flagged deleted, so the list is empty after a
        // delete whether rows are removed or only flagged.
        Cursor c = contacts.query(Data.CONTENT_URI, new String[] { "data1" }, "raw_contact_id IN (SELECT _id FROM"
            + " raw_contacts WHERE deleted=0)", null, "raw_contact_id, mimetype DESC");
        while (c.moveToNext())
        {
            found.add(c.getString(0));
        }
        c.close();
        return found;
    }

    private File cloud(String path)
    {
        // The path must start with a slash because it is appended straight after the account
        // folder.
        return new File(app.data, "containers/alice" + path);
    }

    /** Three contacts backed up to the cloud vCard with its count line, deleted, restored from it. */
    @Test
    public void backUpAndRestoreContacts() throws Exception
    {
        contact("Ann Lee", "5550001");
        contact("Bo Chen", "5550002");
        contact("Cy Wu", "5550003");
        List<String> before = phoneContacts();
        SyncMainActivity sync = open();
        // Built before the tap so that the app's bindService is answered with this service's
        // binder.
        ServiceController<ContactsBackupService> backup = AppDriver.service(ContactsBackupService.class);
        sync.findViewById(R.id.osc009_layout_contact_backup).performClick();
        AppDriver.start(backup);
        assertTrue(answered(sync, sync.getString(R.string.osc009_contacts_backup_dialog_message_success)));
        assertTrue(shows(sync, R.id.osc009_txt_contact_cloud_count, sync.getString(R.string.osc009_contacts_cloud_count, 3)));
        String vcf = new String(Files.readAllBytes(cloud("/Contacts Backup/contacts.vcf").toPath()), "UTF-8");
        // Splitting on the card start gives one piece before the first card plus one for each
        // card: 1 + 3 = 4.
        assertEquals(4, vcf.split("BEGIN:VCARD").length);
        // The file ends with a blank line and the contact count, which the screen reads for its
        // cloud count.
        assertTrue(vcf.endsWith("END:VCARD\r\n\r\n3"));

        contacts.delete(RawContacts.CONTENT_URI, null, null);
        assertEquals(0, phoneContacts().size());
        ServiceController<ContactsRecoveryService> restore = AppDriver.service(ContactsRecoveryService.class);
        sync.findViewById(R.id.osc009_layout_contact_recovery).performClick();
        // Restoring asks for confirmation first; the service is started only after OK.
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.start(restore);
        assertTrue(answered(sync, sync.getString(R.string.osc009_contacts_recovery_dialog_message_success)));
        // Restoring must bring back the same numbers and names in the same order.
        assertEquals(before, phoneContacts());
    }

    /** The screen reads the count line of the cloud backup. */
    @Test
    public void cloudCount() throws Exception
    {
        cloud("/Contacts Backup").mkdirs();
        // A hand-made backup: three cards followed by the blank line and count line the app
        // writes, to show the screen takes its figure from that line.
        Files.write(cloud("/Contacts Backup/contacts.vcf").toPath(), ("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:A\r\nEND:VCARD"
            + "\r\nBEGIN:VCARD\r\nVERSION:2.1\r\nFN:B\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:2.1\r\nFN:C\r\nEND:VCARD"
            + "\r\n\r\n3").getBytes("UTF-8"));
        SyncMainActivity sync = open();
        assertTrue(shows(sync, R.id.osc009_txt_contact_cloud_count, sync.getString(R.string.osc009_contacts_cloud_count, 3)));
    }

    /** Restore with no backup in the cloud, then from a backup cut short: the phone keeps its contacts. */
    @Test
    public void restoreWithoutBackup() throws Exception
    {
        contact("Ann Lee", "5550001");
        List<String> before = phoneContacts();
        SyncMainActivity sync = open();
        ServiceController<ContactsRecoveryService> restore = AppDriver.service(ContactsRecoveryService.class);
        sync.findViewById(R.id.osc009_layout_contact_recovery).performClick();
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.start(restore);
        // With no contacts.vcf in the cloud the service reports that the file does not exist.
        assertTrue(answered(sync, sync.getString(R.string.osc009_contacts_recovery_file_not_exist_dialog_message)));

        cloud("/Contacts Backup").mkdirs();
        // A card without its end marker and without a count line, written after the first run, so
        // the second run finds a backup it cannot finish reading.
        Files.write(cloud("/Contacts Backup/contacts.vcf").toPath(), "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Chen;Bo\r\nTEL:55"
            .getBytes("UTF-8"));
        // Each run needs its own controller, because the earlier service has already handled its
        // start command.
        restore = AppDriver.service(ContactsRecoveryService.class);
        sync.findViewById(R.id.osc009_layout_contact_recovery).performClick();
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.start(restore);
        assertTrue(answered(sync, sync.getString(R.string.osc009_contacts_recovery_dialog_message_fail)));
        // Neither failed restore may change the phone's contacts.
        assertEquals(before, phoneContacts());
    }

    /**
     * Opens Backup from the home grid; once it has scanned DCIM and listed the cloud album, picks all the album
     * picker offers (that many, their thumbnails made) and backs them up; the cloud count then shows the total.
     */
    private static void backUpPictures(Activity home, int offered, int total) throws Exception
    {
        SyncMainActivity sync = (SyncMainActivity) AppDriver.open(home, R.string.osc002_backup_recovery);
        String loading = sync.getString(R.string.osc009_cloud_photos_number_loading);
        // The result is not asserted; this only waits for the cloud listing to finish so that the
        // picker compares against it.
        AppDriver.waitFor(() -> !loading.equals(((TextView) sync.findViewById(R.id.osc009_txt_album_cloud_count)).getText()));
        ServiceController<AlbumBackupService> album = AppDriver.service(AlbumBackupService.class);
        sync.findViewById(R.id.osc009_layout_album_backup).performClick();
        Activity photos = AppDriver.follow();
        GridView grid = (GridView) photos.findViewById(R.id.gridview);
        // Waits until the picker offers exactly the expected number of pictures and the first has
        // its thumbnail, so the selection covers a complete list.
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getCount() == offered
            && ((AlbumItem) grid.getAdapter().getItem(0)).getThumbBitmap() != null));
        // Menu item 0 selects every picture offered, and the button sends them to the backup
        // service.
        shadowOf(photos).clickMenuItem(0);
        photos.findViewById(R.id.osc009_btn_backupphoto).performClick();
        // The picker finishes and the backup screen comes back on top before the service reports
        // to it.
        AppDriver.back(sync);
        AppDriver.start(album);
        assertTrue(answered(sync, sync.getString(R.string.osc009_backup_photo_success)));
        assertTrue(shows(sync, R.id.osc009_txt_album_cloud_count, sync.getString(R.string.osc009_cloud_photos_number, total)));
    }

    /** Two pictures in DCIM backed up to the cloud album; the next run sends only a picture added since. */
    @Test
    public void backUpAlbum() throws Exception
    {
        DCIM.mkdirs();
        // The sample account's cloud pictures serve as the local photos, so the uploaded bytes can
        // be compared with known files.
        Files.copy(cloud("/Pictures/sunset.png").toPath(), new File(DCIM, "sunset.png").toPath());
        Files.copy(cloud("/Pictures/forest.png").toPath(), new File(DCIM, "forest.png").toPath());
        Activity home = app.home("alice", "alice123", false);
        // First run: two pictures are new, and the cloud album then holds two.
        backUpPictures(home, 2, 2);
        for (String name : new String[] { "sunset.png", "forest.png" })
        {
            assertArrayEquals(Files.readAllBytes(new File(DCIM, name).toPath()),
                Files.readAllBytes(cloud("/Album Backup/" + name).toPath()));
        }
        // Recorded to show later that this picture is not sent again.
        long sent = cloud("/Album Backup/sunset.png").lastModified();
        // A third picture with another name but the same bytes as forest.png; the second run must
        // offer only it, bringing the cloud total to three.
        Files.copy(cloud("/Pictures/forest.png").toPath(), new File(DCIM, "dusk.png").toPath());
        backUpPictures(home, 1, 3);
        assertTrue(cloud("/Album Backup/dusk.png").isFile());
        // An unchanged modification time means the second run did not upload sunset.png again.
        assertEquals(sent, cloud("/Album Backup/sunset.png").lastModified());
    }
}
