/*
 * Walks the public resource libraries reached from the home grid. entry logs in, opens the library
 * tile, taps one entry (corporation, department or group) and returns the screen it starts. The
 * corporation library of the corporate account carol maps to containers/acme-library on the
 * server. Tests change that folder directly and check listing, refresh, download, upload, move and
 * failure against it. Library screens reuse the net disk list, which files finds.
 */
package com.huawei.osc.ui.publicresource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;
import com.huawei.osc.library.utils.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The public resource libraries from the home grid, as the corporate sample account carol. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTest
{
    private AppDriver app;

    @Before
    public void startServer() throws Exception
    {
        app = new AppDriver();
    }

    @After
    public void stopServer() throws Exception
    {
        // Both accounts are passed because the tests log in either as carol or as alice.
        app.stop("carol", "alice");
    }

    /** Home grid → resource library → the entry (corporation, department or group) with that title. */
    private Activity entry(String account, boolean corporate, int title) throws Exception
    {
        // The password is the account name followed by 123, the form of the sample accounts;
        // corporate selects the account type at login.
        Activity libraries = AppDriver.open(app.home(account, account + "123", corporate),
            R.string.osc002_resource_library);
        ListView list = (ListView) libraries.findViewById(R.id.osc011_list_public_rersource);
        // The library list is filled after a server reply, so its adapter is awaited before an
        // entry is tapped.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null));
        AppDriver.tap(list, libraries.getString(title));
        return AppDriver.follow();
    }

    private static ListView files(Activity library)
    {
        // Library screens use the net disk layout, so their files sit in the net disk list view.
        return (ListView) library.findViewById(R.id.osc003_list_netdisk_list_content);
    }

    @Test
    public void listsTheDepartmentLibrariesOfTheAccount() throws Exception
    {
        Activity departments = entry("carol", true, R.string.osc011_resource_homepage_department);
        ListView list = (ListView) departments.findViewById(R.id.osc011_list_public_rersource);
        assertTrue(AppDriver.shows(list, "Sales Department"));
        AppDriver.tap(list, "Sales Department");
        Activity sales = AppDriver.follow();
        assertTrue(AppDriver.shows(files(sales), "price-list.doc"));
        // The department library hides the upload button, and a long tap brings no menu, so the
        // test treats it as read-only.
        assertEquals(View.GONE, sales.findViewById(R.id.osc000_img_upload_file_btn).getVisibility());
        AppDriver.longTap(files(sales), "price-list.doc");
        assertTrue(AppDriver.dialog() == null);
    }

    @Test
    public void personalAccountHasNoLibrary() throws Exception
    {
        Activity departments = entry("alice", false, R.string.osc011_resource_homepage_department);
        ListView list = (ListView) departments.findViewById(R.id.osc011_list_public_rersource);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter() != null));
        // A personal account gets an empty department list rather than an error.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void browseTheCorporationLibraryAndRefresh() throws Exception
    {
        Activity library = entry("carol", true, R.string.osc011_resource_homepage_system);
        assertTrue(AppDriver.shows(files(library), "brand-guide.txt"));
        AppDriver.tap(files(library), "Policies");
        assertTrue(AppDriver.shows(files(library), "handbook.txt"));
        // Added on the server only; the refresh button must fetch the folder again for it to show.
        new File(app.data, "containers/acme-library/Policies/leave.txt").createNewFile();
        library.findViewById(R.id.osc000_img_refresh).performClick();
        assertTrue(AppDriver.shows(files(library), "leave.txt"));
        // The "..." row leads back to the library's root, where brand-guide.txt is listed.
        AppDriver.tap(files(library), "...");
        assertTrue(AppDriver.shows(files(library), "brand-guide.txt"));
    }

    @Test
    public void aLibraryFileDownloadsAndOpens() throws Exception
    {
        Activity library = entry("carol", true, R.string.osc011_resource_homepage_system);
        assertTrue(AppDriver.shows(files(library), "brand-guide.txt"));
        AppDriver.tap(files(library), "brand-guide.txt");
        AppDriver.next();
        Intent view = AppDriver.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(Files.readAllBytes(new File(app.data, "containers/acme-library/brand-guide.txt").toPath()),
            Files.readAllBytes(new File(view.getData().getPath()).toPath()));
    }

    @Test
    public void uploadIntoTheWritableLibrary() throws Exception
    {
        // The file to upload is written into a subfolder of carol's local download folder, and
        // AppDriver.upload is pointed at that subfolder.
        File local = new File("/sdcard/OSC/DownLoad/carol/up/notice.txt");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "Office closed on Friday.\n".getBytes());
        Activity library = entry("carol", true, R.string.osc011_resource_homepage_system);
        assertTrue(AppDriver.shows(files(library), "Policies"));
        AppDriver.upload(library, local.getParentFile(), "notice.txt");
        File stored = new File(app.data, "containers/acme-library/notice.txt");
        // The upload runs in the background, so the server file's length is polled until it equals
        // the local one before the bytes are compared.
        assertTrue(AppDriver.waitFor(() -> stored.length() == local.length()));
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(stored.toPath()));
    }

    @Test
    public void moveWithinTheLibrary() throws Exception
    {
        Activity library = entry("carol", true, R.string.osc011_resource_homepage_system);
        assertTrue(AppDriver.shows(files(library), "brand-guide.txt"));
        AppDriver.longTap(files(library), "brand-guide.txt");
        AppDriver.choose(AppDriver.dialog(), library.getString(R.string.osc003_netdisk_list_operat_moved_text));
        Activity operat = AppDriver.follow();
        ListView targets = (ListView) operat.findViewById(R.id.osc003_list_netdisk_operat_list_content);
        assertTrue(AppDriver.shows(targets, "Policies"));
        AppDriver.tap(targets, "Policies");
        assertTrue(AppDriver.waitFor(() -> operat.findViewById(R.id.osc003_btn_netdisk_list_operat_ok).isEnabled()));
        operat.findViewById(R.id.osc003_btn_netdisk_list_operat_ok).performClick();
        assertTrue(AppDriver.waitFor(operat::isFinishing));
        // The picker's outcome goes to the library screen before the success toast and the listing
        // are checked.
        AppDriver.result(library, operat);
        String moved = library.getString(R.string.osc003_netdisk_list_move_success);
        assertTrue(AppDriver.waitFor(() -> moved.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(new File(app.data, "containers/acme-library/Policies/brand-guide.txt").isFile());
        // The moved file must leave the library root listing.
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(files(library), "brand-guide.txt") < 0));
    }

    @Test
    public void aFailedListingSaysSo() throws Exception
    {
        Activity library = entry("carol", true, R.string.osc011_resource_homepage_system);
        assertTrue(AppDriver.shows(files(library), "Policies"));
        // Policies is removed on the server after the listing showed it, so opening it fails with
        // the refresh-failure toast.
        FileHelper.delDir(new File(app.data, "containers/acme-library/Policies"));
        AppDriver.tap(files(library), "Policies");
        String fail = library.getString(R.string.osc003_netdisk_list_refresh_fail);
        assertTrue(AppDriver.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast())));
    }
}
