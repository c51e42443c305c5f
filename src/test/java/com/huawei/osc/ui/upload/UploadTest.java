/*
 * Drives the app end to end through upload scenarios, each starting from a fresh login and local
 * folder and ending with the server stopped. Each test writes seeded random files into the local
 * folder and picks them from a cloud folder's upload screen. It then waits on the application's
 * shared upload item list for a task to reach a status, and compares the bytes the server stored.
 * held lines the test thread up with the server's part upload by holding the server's monitor, so
 * a pause or delete lands while a part request is blocked.
 */
package com.huawei.osc.ui.upload;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.OSCApplication;
import com.huawei.osc.R;
import com.huawei.osc.logic.model.UploadItem;
import com.huawei.osc.stubs.MediaProvider;
import com.huawei.osc.ui.main.MainActivity;
import com.huawei.osc.ui.mynetdisk.MyNetDiskListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/** Uploads from the phone to the net disk, as the account uploader. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest
{
    private AppDriver app;

    private MainActivity home;

    /**
     * Folder the upload picker reads from; logIn creates it and file writes every test file into
     * it.
     */
    private final File local = new File("/sdcard/OSC/DownLoad/uploader/up");

    @Before
    public void logIn() throws Exception
    {
        // The first two fields of this account line match the user and password given to home
        // below, and stopServer stops the same user.
        app = new AppDriver("uploader|up123|Uploader|0||1073741824");
        home = app.home("uploader", "up123", false);
        local.mkdirs();
    }

    @After
    public void stopServer() throws Exception
    {
        app.stop("uploader");
    }

    /** A local file of that size with random bytes. */
    private File file(String name, int size) throws Exception
    {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes depend only on the size, so files of equal size
        // hold equal content; Files.write replaces any earlier file of that name.
        new Random(size).nextBytes(bytes);
        return Files.write(new File(local, name).toPath(), bytes).toFile();
    }

    private File stored(String path)
    {
        // Where the server keeps this account's files, so tests can plant folders there and
        // compare uploaded bytes with the local ones.
        return new File(app.data, "containers/uploader/" + path);
    }

    /** Cloud disk's upload button → the phone's files → ticks the files in the local folder → upload. */
    private UploadActivity upload(Activity disk, String... names) throws InterruptedException
    {
        return (UploadActivity) AppDriver.upload(disk, local, names);
    }

    /** The task of that cloud folder and name (any name if null), once it has that status. */
    private static UploadItem task(String cloudPath, String name, int status) throws InterruptedException
    {
        // The one-element array lets the lambda hand the matched item out, since a lambda can only
        // capture effectively final locals.
        UploadItem[] found = new UploadItem[1];
        // Scans the shared task list each time waitFor polls; a null name matches any cloud name,
        // and the assertion message names the path, name and status that were awaited.
        assertTrue(cloudPath + name + " " + status, AppDriver.waitFor(() -> (found[0] = OSCApplication.getInstance_2().getUploadItemList().stream()
            .filter(i -> i.cloudPath.equals(cloudPath) && (name == null || i.cloudName.equals(name))
                && i.status == status)
            .findFirst().orElse(null)) != null));
        return found[0];
    }

    private void assertStored(File file, String path) throws Exception
    {
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(stored(path).toPath()));
    }

    @Test
    public void uploadsSmallFileWholeAndLargeFileInParts() throws Exception
    {
        File small = file("small.txt", 1000);
        // 5242880 + 4000 works out to 5246880 bytes, against 1000 for the small file.
        File large = file("large.bin", 5242880 + 4000);
        UploadActivity tasks = upload(AppDriver.open(home, R.string.osc002_cloud_disk), "small.txt", "large.bin");
        task("/", "small.txt", UploadManager.STATUS_SUCCESSFUL);
        task("/", "large.bin", UploadManager.STATUS_SUCCESSFUL);
        assertStored(small, "small.txt");
        assertStored(large, "large.bin");
        // Tapping a finished row opens a listing, and large.bin showing up in it proves that the
        // listing is the upload folder.
        AppDriver.tap((ListView) tasks.findViewById(R.id.osc007_list_upload), "small.txt");
        ListView listing = (ListView) AppDriver.follow().findViewById(R.id.osc003_list_netdisk_list_content);
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(listing, "large.bin") >= 0));
        // the finished task's own button opens its folder as well
        task("/", "small.txt", UploadManager.STATUS_SUCCESSFUL).imgOper.performClick();
        assertTrue(AppDriver.next() instanceof MyNetDiskListActivity);
    }

    @Test
    public void sameContentAgainGoesByUploadRepeat() throws Exception
    {
        File same = file("same.txt", 3000);
        // Planted in server storage before the disk opens, so the root listing shows Docs to tap
        // into.
        stored("Docs").mkdir();
        Activity disk = AppDriver.open(home, R.string.osc002_cloud_disk);
        upload(disk, "same.txt");
        task("/", "same.txt", UploadManager.STATUS_SUCCESSFUL);
        ListView listing = (ListView) disk.findViewById(R.id.osc003_list_netdisk_list_content);
        AppDriver.tap(listing, "Docs");
        upload(disk, "same.txt");
        UploadItem again = task("/Docs/", "same.txt", UploadManager.STATUS_SUCCESSFUL);
        assertStored(same, "Docs/same.txt");
        // A request still PENDING never ran as an AsyncTask, so the second copy reached SUCCESSFUL
        // without its upload request executing.
        assertEquals(AsyncTask.Status.PENDING, again.mRequest.getStatus());
    }

    @Test
    public void uploadIntoFolderDeletedMeanwhileMakesTheFolder() throws Exception
    {
        File small = file("late.txt", 2000);
        stored("Gone").mkdir();
        Activity disk = AppDriver.open(home, R.string.osc002_cloud_disk);
        ListView listing = (ListView) disk.findViewById(R.id.osc003_list_netdisk_list_content);
        // Waits for Gone to appear in the listing before tapping it; the result is not asserted.
        AppDriver.waitFor(() -> AppDriver.position(listing, "Gone") >= 0);
        AppDriver.tap(listing, "Gone");
        // Removed on the server after the app has entered it, so the upload targets a folder that
        // no longer exists.
        stored("Gone").delete();
        upload(disk, "late.txt");
        task("/Gone/", "late.txt", UploadManager.STATUS_SUCCESSFUL);
        assertStored(small, "Gone/late.txt");
    }

    /**
     * Acts on the part upload of that name once a part of it is stored and the next one waits at the server, held
     * meanwhile (the parts before are reported, no later one can be), and waits until the task has stopped.
     */
    private UploadItem held(ListView rows, String name, Runnable act) throws InterruptedException
    {
        // The task must be running first; its partIds and mRequest are then read through this same
        // object.
        UploadItem running = task("/", name, UploadManager.STATUS_RUNNING);
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long me = Thread.currentThread().getId();
        // Each pass that finds no recorded part leaves the synchronized block, which lets the
        // blocked part through, and sleeps 50 ms before taking the monitor again.
        for (boolean tapped = false; !tapped; Thread.sleep(50))
        {
            synchronized (app.server)
            {
                // Polls thread dumps until some thread is blocked on a monitor this test thread
                // owns, with uploadPart as its top frame, so a part request is waiting on the
                // server.
                assertTrue(AppDriver.waitFor(() -> Arrays.stream(threads.dumpAllThreads(false, false)).anyMatch(t ->
                    t.getLockOwnerId() == me && t.getStackTrace()[0].getMethodName().equals("uploadPart"))));
                // Runs queued main-looper work so that progress reported for the earlier parts
                // reaches the task before partIds is read.
                shadowOf(Looper.getMainLooper()).idle();
                // act runs only once at least one part id is recorded.
                tapped = running.partIds != null && !running.partIds.isEmpty();
                if (tapped)
                {
                    act.run();
                }
            }
        }
        // Once the block is left, the waiting part can proceed; the request's AsyncTask is then
        // awaited until it reaches FINISHED.
        AppDriver.waitFor(() -> running.mRequest.getStatus() == AsyncTask.Status.FINISHED);
        return running;
    }

    @Test
    public void pausedPartUploadGoesOnFromItsStoredPartsAfterReEntry() throws Exception
    {
        // 5 * 5242880 + 100 works out to 26214500 bytes.
        File big = file("big.bin", 5 * 5242880 + 100);
        UploadActivity tasks = upload(AppDriver.open(home, R.string.osc002_cloud_disk), "big.bin");
        ListView rows = (ListView) tasks.findViewById(R.id.osc007_list_upload);
        UploadItem paused = held(rows, "big.bin", () -> AppDriver.tap(rows, "big.bin"));
        assertEquals(UploadManager.STATUS_PAUSED, paused.status);
        String uploadId = paused.uploadId;
        // The server keeps the parts of an unfinished upload under uploads/<uploadId>/, and part 1
        // must be there after the pause.
        assertTrue(new File(app.data, "uploads/" + uploadId + "/1").isFile());
        tasks.findViewById(R.id.osc000_txt_left).performClick();
        // the app's process ends: the tasks come back from the database
        OSCApplication.getInstance_2().getUploadItemList().clear();
        // Reopening from home lets the screen load the tasks again; the tap below resumes big.bin.
        tasks = (UploadActivity) AppDriver.open(home, R.string.osc002_upload);
        AppDriver.tap((ListView) tasks.findViewById(R.id.osc007_list_upload), "big.bin");
        task("/", "big.bin", UploadManager.STATUS_SUCCESSFUL);
        assertStored(big, "big.bin");
        // Success also removes the server's part folder for that uploadId.
        assertFalse(new File(app.data, "uploads/" + uploadId).exists());
    }

    @Test
    public void cancelsDeletesAndClearsTasks() throws Exception
    {
        file("a.txt", 100);
        file("b.txt", 200);
        file("big.bin", 5 * 5242880 + 100);
        UploadActivity tasks = upload(AppDriver.open(home, R.string.osc002_cloud_disk), "a.txt", "b.txt", "big.bin");
        ListView rows = (ListView) tasks.findViewById(R.id.osc007_list_upload);
        // deleted while a part of it is on its way: the request stops, the server drops its parts
        String uploadId = held(rows, "big.bin", () -> {
            // The long tap opens the task's menu; choosing the delete entry brings a confirmation
            // dialog, which is accepted here while the part request is still held.
            AppDriver.longTap(rows, "big.bin");
            AppDriver.choose(AppDriver.dialog(), tasks.getString(R.string.osc007_upload_delete_task));
            AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        }).uploadId;
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(rows, "big.bin") < 0));
        assertFalse(new File(app.data, "uploads/" + uploadId).exists());
        task("/", "a.txt", UploadManager.STATUS_SUCCESSFUL);
        task("/", "b.txt", UploadManager.STATUS_SUCCESSFUL);
        // Menu item 1 is followed by ticking a.txt and pressing the right title button; confirming
        // the dialog removes that row alone.
        shadowOf(tasks).clickMenuItem(1);
        AppDriver.tap(rows, "a.txt");
        tasks.findViewById(R.id.osc000_txt_right).performClick();
        AppDriver.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(rows, "a.txt") < 0));
        tasks.findViewById(R.id.osc000_txt_left).performClick();
        // Menu item 2 empties the list, taking b.txt's finished task with it.
        shadowOf(tasks).clickMenuItem(2);
        assertEquals(0, rows.getAdapter().getCount());
        // Removing tasks leaves uploaded files on the server, and the deleted big.bin never
        // reached it.
        assertTrue(stored("a.txt").isFile() && stored("b.txt").isFile() && !stored("big.bin").exists());
    }

    @Test
    public void uploadsThePhotoTheCameraTook() throws Exception
    {
        // Registers the media provider so the camera flow can resolve its output uri to a file
        // path.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Opening media upload starts no activity at once, hence null; a choice dialog is shown
        // instead.
        assertEquals(null, AppDriver.open(home, R.string.osc002_media_upload));
        AppDriver.choose(AppDriver.dialog(), "Take a photo");
        Activity shot = AppDriver.follow();
        Intent camera = shadowOf(shot).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the photo to the file behind the uri it was handed
        Cursor file = shot.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
            new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        // The cursor holds the row for that uri, and its DATA column is the path the test writes
        // to.
        file.moveToFirst();
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        Files.write(new File(file.getString(0)).toPath(), jpeg);
        // Delivers a successful camera result to the waiting activity, which then moves on to the
        // upload screen.
        shadowOf(shot).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(AppDriver.follow() instanceof UploadActivity);
        // Any name is accepted because the photo's cloud name is chosen by the app; the stored
        // bytes are then read back under that name.
        UploadItem photo = task("/Shot And Upload/", null, UploadManager.STATUS_SUCCESSFUL);
        assertArrayEquals(jpeg, Files.readAllBytes(stored("Shot And Upload/" + photo.cloudName).toPath()));
    }
}
