/*
 * Covers what happens once a cloud disk file is chosen. Tapping downloads it through a download
 * screen into the local net disk folder and opens it with a view intent, and a second tap reuses
 * the local copy. The version dialog fetches an older version, search results open the same way
 * and picture rows get thumbnails. The long-click menu sends either the local file or a link the
 * server serves. Setup logs in as alice and waits for readme.txt; stored reads the server's copy
 * and local the downloaded one, so tests compare them byte for byte.
 */
package com.huawei.osc.ui.mynetdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.logic.DownloadLogic;
import com.huawei.osc.library.oscobject.FileItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Opening, sending and linking net disk files from the home grid, as the sample account alice. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest
{
    private AppDriver app;

    private ListView list;

    private Activity disk;

    @Before
    public void openCloudDisk() throws Exception
    {
        app = new AppDriver();
        // cloudDisk returns the loaded list; its context is the disk activity, which later
        // receives the download screen's results.
        list = app.cloudDisk("alice", "alice123", "readme.txt");
        disk = (Activity) list.getContext();
    }

    @After
    public void stopServer() throws Exception
    {
        app.stop("alice");
    }

    /** Waits until the listing marks the file downloaded. */
    private boolean downloaded(String name) throws InterruptedException
    {
        // The position check comes first so getItem is never called with -1 while the row is
        // absent; the condition holds only once that name's FileItem has isDownloaded set.
        return AppDriver.waitFor(() -> AppDriver.position(list, name) >= 0
            && ((FileItem) list.getAdapter().getItem(AppDriver.position(list, name))).isDownloaded);
    }

    private byte[] stored(String path) throws Exception
    {
        return Files.readAllBytes(new File(app.data, path).toPath());
    }

    private byte[] local(String path) throws Exception
    {
        // Paths are given with a leading slash because they are joined directly onto the download
        // root.
        return Files.readAllBytes(new File(FusionField.DOWNLOAD_NET_DISK_PATH + path).toPath());
    }

    /** Taps a file of the listing; the download screen it starts opens the file and returns. */
    private Intent open(String name) throws Exception
    {
        AppDriver.tap(list, name);
        // The tap starts the download screen; the view intent it starts is taken next, and only
        // then is the screen's result passed back to the disk screen.
        Activity open = AppDriver.next();
        Intent view = AppDriver.started();
        AppDriver.result(disk, open);
        return view;
    }

    @Test
    public void tapDownloadsAndOpensThenOpensWithoutDownload() throws Exception
    {
        Intent view = open("readme.txt");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The file lands under the download root at the same relative path it has on the disk.
        assertEquals(Uri.fromFile(new File(FusionField.DOWNLOAD_NET_DISK_PATH + "/readme.txt")), view.getData());
        assertArrayEquals(stored("containers/alice/readme.txt"), local("/readme.txt"));

        File local = new File(FusionField.DOWNLOAD_NET_DISK_PATH + "/readme.txt");
        // A modification time of 1000 marks the local copy; a second download would change it, so
        // the final check proves the file was opened as it was.
        local.setLastModified(1000);
        // The listing must show the file as downloaded before the second tap, so the test covers
        // the case where the row carries that mark.
        assertTrue(downloaded("readme.txt"));
        assertEquals("text/plain", open("readme.txt").getType());
        assertEquals(1000, local.lastModified());
    }

    @Test
    public void versionDialogDownloadsOlderVersion() throws Exception
    {
        AppDriver.tap(list, "Documents");
        assertTrue(AppDriver.shows(list, "plan.doc"));
        AppDriver.tap(list, "plan.doc");
        // The first dialog that is not a progress dialog is the one whose negative button leads to
        // the version list.
        AppDriver.waitFor(() -> AppDriver.dialog() != null && !(AppDriver.dialog() instanceof ProgressDialog));
        AppDriver.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.waitFor(() -> AppDriver.dialog() != null
            && AppDriver.dialog().findViewById(R.id.resource_file_version_listview) != null);
        ListView versions = (ListView) AppDriver.dialog().findViewById(R.id.resource_file_version_listview);
        // Two versions exist on the server; the older one, named by its numeric id, is expected at
        // index 1, below the newer one.
        assertEquals(2, versions.getCount());
        int older = AppDriver.position(versions, disk.getString(R.string.osc011_resource_version_id, "1700000000000"));
        assertEquals(1, older);
        // The download button sits inside the row view, so the view is built from the adapter and
        // its button clicked directly, rather than tapping the row.
        versions.getAdapter().getView(older, null, versions).findViewById(R.id.resource_version_item_download)
            .performClick();
        AppDriver.result(disk, AppDriver.next());
        assertEquals(Intent.ACTION_VIEW, AppDriver.started().getAction());
        // The local file now holds the older version stored under the server's versions folder,
        // not the current content.
        assertArrayEquals(stored("versions/alice/Documents/plan.doc/1700000000000"), local("/Documents/plan.doc"));

        // the older, shorter version is downloaded whole: the next tap asks again and opens it as it is
        assertTrue(downloaded("plan.doc"));
        AppDriver.tap(list, "plan.doc");
        AppDriver.waitFor(() -> AppDriver.dialog() != null && !(AppDriver.dialog() instanceof ProgressDialog));
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.next();
        assertEquals(Intent.ACTION_VIEW, AppDriver.started().getAction());
        assertArrayEquals(stored("versions/alice/Documents/plan.doc/1700000000000"), local("/Documents/plan.doc"));
    }

    @Test
    public void searchResultOpensAndDeletedFileIsNotFound() throws Exception
    {
        shadowOf(disk).clickMenuItem(5);
        Activity search = AppDriver.follow();
        ((EditText) search.findViewById(R.id.osc003_text_netdisk_list_search_key)).setText("txt");
        search.findViewById(R.id.osc003_btn_netdisk_list_search).performClick();
        ListView found = (ListView) search.findViewById(R.id.osc003_list_netdisk_search_list_content);
        assertTrue(AppDriver.shows(found, "report.txt"));
        AppDriver.tap(found, "readme.txt");
        AppDriver.next();
        assertEquals("text/plain", AppDriver.started().getType());

        // Removed on the server after the search listed it.
        new File(app.data, "containers/alice/Documents/report.txt").delete();
        AppDriver.tap(found, "report.txt");
        Activity open = AppDriver.next();
        // The download screen closes itself when the server has no such file, shows the no-source
        // toast and leaves no local file.
        assertTrue(AppDriver.waitFor(open::isFinishing));
        assertEquals(search.getString(R.string.osc003_net_disk_no_source_object), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FusionField.DOWNLOAD_NET_DISK_PATH + "/Documents/report.txt").exists());
    }

    @Test
    public void pictureRowShowsTheServersThumbnail() throws Exception
    {
        AppDriver.tap(list, "Pictures");
        assertTrue(AppDriver.shows(list, "sunset.png"));
        // The thumbnail is saved under the general download root with the account and path
        // appended, and the bitmap cache is keyed by that same relative path.
        File thumb = new File(FusionField.DOWNLOAD_PATH + "alice/Pictures/sunset.png");
        assertTrue(AppDriver.waitFor(() -> DownloadLogic.getInstance().getBitmap("alice/Pictures/sunset.png") != null));
        // The saved file is read with ImageIO and must be 32 wide, while the cached bitmap must be
        // 24 high, so both the file and the in-memory copy are checked.
        assertEquals(32, ImageIO.read(thumb).getWidth());
        assertEquals(24, DownloadLogic.getInstance().getBitmap("alice/Pictures/sunset.png").getHeight());
    }

    @Test
    public void sendFileAttachesDownloadedFileOrHints() throws Exception
    {
        AppDriver.tap(list, "Pictures");
        assertTrue(AppDriver.shows(list, "sunset.png"));
        // Only sunset.png is opened, and so downloaded; forest.png stays remote.
        open("sunset.png");
        assertTrue(downloaded("sunset.png"));
        AppDriver.longTap(list, "forest.png");
        AppDriver.choose(AppDriver.dialog(), disk.getString(R.string.osc003_net_disk_send_file));
        // forest.png has no local copy, so sending it gives only the send-tips toast.
        assertEquals(disk.getString(R.string.osc004_send_tips), ShadowToast.getTextOfLatestToast());

        AppDriver.longTap(list, "sunset.png");
        AppDriver.choose(AppDriver.dialog(), disk.getString(R.string.osc003_net_disk_send_file));
        // The send comes wrapped in a chooser intent whose EXTRA_INTENT carries the ACTION_SEND,
        // with the local file as its stream.
        Intent chooser = AppDriver.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(stored("containers/alice/Pictures/sunset.png"),
            Files.readAllBytes(new File(file.getPath()).toPath()));
    }

    @Test
    public void sendLinkMailsALinkThatFetchesTheFile() throws Exception
    {
        AppDriver.longTap(list, "readme.txt");
        AppDriver.choose(AppDriver.dialog(), disk.getString(R.string.osc003_net_disk_external_link));
        Intent chooser = AppDriver.started();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The first http URL in the mail text is taken as the link; the rest of the text is
        // ignored.
        Matcher link = Pattern.compile("http://\\S+").matcher(send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());
        // The link is fetched by plain URL streaming from the still-running test server, and the
        // bytes must equal the stored file.
        try (InputStream in = new URL(link.group()).openStream())
        {
            assertArrayEquals(stored("containers/alice/readme.txt"), in.readAllBytes());
        }
    }
}
