/*
 * Exercises the cloud disk screen of the sample account alice against the local server. Each test
 * prepares or checks the server's copy under containers/alice through stored, drives the list by
 * taps, long-click menus and options menu items, then checks both the listing and the files on the
 * server. The disk activity and its list are opened fresh before each test and the server is
 * stopped after, so no test sees another's changes. Helpers wrap the shared steps: the name dialog
 * of create and rename, the long-click menu, and the target picker of move and copy.
 */
package com.huawei.osc.ui.mynetdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.library.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The net disk's jobs from the home grid, as the sample account alice. */
@RunWith(RobolectricTestRunner.class)
public class NetDiskTest
{
    private AppDriver app;

    private Activity disk;

    private ListView list;

    @Before
    public void openCloudDisk() throws Exception
    {
        app = new AppDriver();
        // Logs in as alice without the corporate flag and opens the cloud disk tile; waiting for
        // "Documents" means every test starts from a loaded root listing.
        disk = AppDriver.open(app.home("alice", "alice123", false), R.string.osc002_cloud_disk);
        list = (ListView) disk.findViewById(R.id.osc003_list_netdisk_list_content);
        assertTrue(AppDriver.shows(list, "Documents"));
    }

    @After
    public void stopServer() throws Exception
    {
        app.stop("alice");
    }

    private File stored(String path)
    {
        // Server-side path of alice's file, so tests can prepare or check the disk without going
        // through the app; an empty path gives the root folder.
        return new File(app.data, "containers/alice/" + path);
    }

    private boolean toast(int text, Object... args) throws InterruptedException
    {
        // Formats the expected text with the same arguments as the app, then polls, because toasts
        // arrive after background work.
        String expected = disk.getString(text, args);
        return AppDriver.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Long-click menu of an item → the action with that title. */
    private void longMenu(String name, int action)
    {
        AppDriver.longTap(list, name);
        AppDriver.choose(AppDriver.dialog(), disk.getString(action));
    }

    /** The name dialog of create and rename: types the name and confirms. */
    private static void enterName(String name)
    {
        // Acts on whichever dialog AppDriver.dialog returns at that moment, so it must be called
        // after the menu or long-click item that opened the name dialog.
        AlertDialog dialog = AppDriver.dialog();
        ((EditText) dialog.findViewById(R.id.osc003_text_net_disk_add_dir_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Move or copy (long-click menu) of an item into a folder of the root. */
    private void moveOrCopy(String name, int action, String folder) throws Exception
    {
        longMenu(name, action);
        // The move and copy actions start a target-picker screen that lists the root's folders.
        Activity operat = AppDriver.follow();
        ListView targets = (ListView) operat.findViewById(R.id.osc003_list_netdisk_operat_list_content);
        assertTrue(AppDriver.shows(targets, folder));
        AppDriver.tap(targets, folder);
        // The OK button is polled rather than clicked at once; the test goes on only when the
        // picker has enabled it after the folder tap.
        assertTrue(AppDriver.waitFor(() -> operat.findViewById(R.id.osc003_btn_netdisk_list_operat_ok).isEnabled()));
        operat.findViewById(R.id.osc003_btn_netdisk_list_operat_ok).performClick();
        assertTrue(AppDriver.waitFor(operat::isFinishing));
        // The picker's outcome is handed to AppDriver.result together with the disk screen before
        // the caller checks the disk's toast and listing.
        AppDriver.result(disk, operat);
    }

    @Test
    public void browseIntoFoldersAndBack() throws Exception
    {
        // Created on the server only, so the app learns of it only by listing Documents.
        stored("Documents/Empty").mkdir();
        AppDriver.tap(list, "Documents");
        assertTrue(AppDriver.shows(list, "Archive"));
        // The size text is built with Util.getSize from the server file's length, the same
        // formatting the row is expected to use.
        assertTrue(AppDriver.texts(disk).containsAll(
            List.of("report.txt", Util.getSize(stored("Documents/report.txt").length()))));
        AppDriver.tap(list, "Empty");
        // An empty folder still lists exactly one row, so a count of 1 marks that its listing has
        // loaded.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 1));
        // Each back key goes up one level: first from Empty to Documents, then from Documents to
        // the root, where readme.txt shows.
        disk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.shows(list, "report.txt"));
        disk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppDriver.shows(list, "readme.txt"));
    }

    @Test
    public void folderDeletedMeanwhileFailsToOpen() throws Exception
    {
        // The folder is removed on the server after the root listing showed it, so tapping it must
        // fail with the refresh-failure toast.
        FileHelper.delDir(stored("Music"));
        AppDriver.tap(list, "Music");
        assertTrue(toast(R.string.osc003_netdisk_list_refresh_fail));
    }

    @Test
    public void filterByTypeThenEditTheFilteredList() throws Exception
    {
        new File(stored("Pictures"), "captions.txt").createNewFile();
        AppDriver.tap(list, "Pictures");
        assertTrue(AppDriver.shows(list, "captions.txt"));
        // Options menu item 3 opens the type filter; choosing Pictures is expected to hide the txt
        // file just added.
        shadowOf(disk).clickMenuItem(3);
        AppDriver.tap((ListView) AppDriver.dialog().findViewById(R.id.osc003_list_netdisk_file_filter), "Pictures");
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(list, "captions.txt") < 0));
        // Two rows remain, the two pictures; the edit screen opened next is expected to list only
        // these filtered items.
        assertEquals(2, list.getAdapter().getCount());
        disk.findViewById(R.id.osc000_txt_right).performClick();
        Activity edit = AppDriver.follow();
        assertTrue(edit instanceof MyNetDiskEditListActivity);
        assertTrue(AppDriver.texts(edit).containsAll(List.of("sunset.png", "forest.png")));
        assertFalse(AppDriver.texts(edit).contains("captions.txt"));
    }

    @Test
    public void createFolderRefusesEmptyAndIllegalNames() throws Exception
    {
        // Item 2 of the options menu opens the new-folder name dialog.
        shadowOf(disk).clickMenuItem(2);
        // A single space counts as an empty name.
        enterName(" ");
        assertTrue(toast(R.string.osc003_net_disk_dir_makedir_name_null));
        enterName("a:b");
        // The toast's format argument is the set of characters the name check rejects, and the
        // colon in a:b is one of them.
        assertTrue(toast(R.string.osc003_net_disk_file_name_error_info, "\\/?\"<>|*:"));
        // The root still holds its four sample entries (readme.txt, Documents, Music, Pictures),
        // so neither refused name created anything.
        assertEquals(4, stored("").list().length);
        enterName("Projects");
        assertTrue(AppDriver.shows(list, "Projects"));
        assertTrue(stored("Projects").isDirectory());
    }

    @Test
    public void renameFileAndFolderButNotToATakenName() throws Exception
    {
        longMenu("readme.txt", R.string.osc003_net_disk_rename);
        enterName("intro.txt");
        assertTrue(AppDriver.shows(list, "intro.txt"));
        longMenu("Music", R.string.osc003_net_disk_rename);
        enterName("Songs");
        assertTrue(AppDriver.shows(list, "Songs"));
        // Renaming a folder keeps its content: theme.mp3 is now under Songs.
        assertTrue(stored("Songs/theme.mp3").isFile() && stored("intro.txt").isFile());
        longMenu("intro.txt", R.string.osc003_net_disk_rename);
        // Songs is now a folder, and a file may not take that name either; the taken-name toast
        // appears and the file stays.
        enterName("Songs");
        assertTrue(toast(R.string.osc003_net_disk_object_is_existed));
        assertTrue(stored("intro.txt").isFile());
    }

    @Test
    public void deleteFileFolderAndSeveralAtOnce() throws Exception
    {
        longMenu("readme.txt", R.string.osc000_delete);
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(list, "readme.txt") < 0));
        longMenu("Documents", R.string.osc000_delete);
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(list, "Documents") < 0));
        assertFalse(stored("readme.txt").exists() || stored("Documents").exists());
        // Item 4 opens the edit list, where taps select several rows for a single delete.
        shadowOf(disk).clickMenuItem(4);
        Activity edit = AppDriver.follow();
        ListView items = (ListView) edit.findViewById(R.id.osc003_list_netdisk_edit_list_content);
        AppDriver.tap(items, "Music");
        AppDriver.tap(items, "Pictures");
        edit.findViewById(R.id.osc003_btn_netdisk_edit_delete).performClick();
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(edit::isFinishing));
        AppDriver.result(disk, edit);
        // Once the edit screen's result reaches the disk screen, the root listing reloads empty
        // and the server's root folder is empty too.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 0));
        assertEquals(0, stored("").list().length);
    }

    @Test
    public void moveAndCopyIntoAFolder() throws Exception
    {
        moveOrCopy("readme.txt", R.string.osc003_netdisk_list_operat_moved_text, "Documents");
        assertTrue(toast(R.string.osc003_netdisk_list_move_success));
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(list, "readme.txt") < 0));
        assertTrue(stored("Documents/readme.txt").isFile() && !stored("readme.txt").exists());
        // A new readme.txt at the root, made only on the server, for a second move that must clash
        // with the copy now in Documents.
        stored("readme.txt").createNewFile();
        moveOrCopy("Music", R.string.osc003_netdisk_list_edit_copied_text, "Documents");
        assertTrue(toast(R.string.osc003_netdisk_list_copy_success));
        // A copy leaves its source in place, so theme.mp3 exists under both Music folders.
        assertTrue(stored("Documents/Music/theme.mp3").isFile() && stored("Music/theme.mp3").isFile());
        // Waiting for readme.txt in the list ensures the listing has picked up the file created
        // above before it is moved.
        assertTrue(AppDriver.shows(list, "readme.txt"));
        moveOrCopy("readme.txt", R.string.osc003_netdisk_list_operat_moved_text, "Documents");
        // Documents already holds readme.txt from the first move, so the second move is refused
        // and the root file stays.
        assertTrue(toast(R.string.osc003_net_disk_object_is_existed));
        assertTrue(stored("readme.txt").isFile());
    }

    @Test
    public void searchFindsBelowAndOpensAFolder() throws Exception
    {
        // Item 5 opens the search screen.
        shadowOf(disk).clickMenuItem(5);
        Activity search = AppDriver.follow();
        ListView results = (ListView) search.findViewById(R.id.osc003_list_netdisk_search_list_content);
        TextView key = (TextView) search.findViewById(R.id.osc003_text_netdisk_list_search_key);
        key.setText("zzz");
        search.findViewById(R.id.osc003_btn_netdisk_list_search).performClick();
        // A key that matches nothing gives the not-found toast.
        assertTrue(toast(R.string.osc003_net_disk_search_file_isnot_eixt));
        // Upper-case ARCH still finds the Archive folder inside Documents, so the search is
        // expected to ignore case and to look below the root.
        key.setText("ARCH");
        search.findViewById(R.id.osc003_btn_netdisk_list_search).performClick();
        assertTrue(AppDriver.shows(results, "Archive"));
        // Tapping a folder in the results lists its content in the same results list.
        AppDriver.tap(results, "Archive");
        assertTrue(AppDriver.shows(results, "old-notes.txt"));
    }
}
