/*
 * Drives the Cloud share feature through the real screens with AppDriver, logging in as corporate
 * accounts. The server replacement keeps its state in files under app.data. Grants are lines in
 * shares.txt of the form owner|folder|grantee|field|R, where the group grant below has 0 and the
 * single-colleague grants have 1 in the fourth field. Tests read that file to check what the app
 * granted, and append to it to simulate a share made elsewhere. share, carolsFolders and
 * myDocuments give the routes to the screens, and each test gets a fresh AppDriver, stopped for
 * both accounts afterwards.
 */
package com.huawei.osc.ui.cloudshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.service.CloudShareService;
import com.huawei.osc.ui.main.MainActivity;
import com.huawei.osc.ui.mynetdisk.OpenNetDiskFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * Cloud share from the home grid as the corporate sample accounts: carol shares Documents with dave (sample data).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShareTest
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
        app.stop("carol", "dave");
    }

    private static ListView list(Activity a)
    {
        // The colleague's folder screen, the search screen and the sharer's folder detail all use
        // this list id.
        return (ListView) a.findViewById(R.id.share_file_list);
    }

    /** The account's Cloud share screen: friends' shares (view 0) and my shares (view 1). */
    private Activity share(String account) throws Exception
    {
        // Each call logs the account in anew as corporate, with the account name followed by 123
        // as the password, and then opens the Cloud share tile from the home grid.
        return AppDriver.open(app.home(account, account + "123", true), R.string.osc002_cloud_share);
    }

    private static ListView view(Activity share, int i)
    {
        // The lists are fetched by child position inside middle_view, so reordering those children
        // breaks every caller.
        return (ListView) ((ViewGroup) share.findViewById(R.id.middle_view)).getChildAt(i);
    }

    /** Dave's Cloud share → carol: her folders shared with him. */
    private Activity carolsFolders() throws Exception
    {
        // Uses a fresh login as the colleague, so a test can call this after acting as the sharer.
        ListView friends = view(share("dave"), 0);
        assertTrue(AppDriver.shows(friends, "carol"));
        AppDriver.tap(friends, "carol");
        return AppDriver.follow();
    }

    private String grants() throws Exception
    {
        // Read anew on each call, so it reflects grants the app has written or removed since the
        // test began.
        return Files.readString(new File(app.data, "shares.txt").toPath());
    }

    @Test
    public void friendsShareListsFoldersAndOpensAFileWithTheShareKeys() throws Exception
    {
        ListView list = list(carolsFolders());
        assertTrue(AppDriver.shows(list, "Documents"));
        // A folder tap replaces the contents of the same ListView rather than opening a new
        // screen, so the same list object is checked after each tap.
        AppDriver.tap(list, "Documents");
        assertTrue(AppDriver.shows(list, "report.txt"));
        AppDriver.tap(list, "Archive");
        assertTrue(AppDriver.shows(list, "old-notes.txt"));
        AppDriver.tap(list, "old-notes.txt");
        // Opening a file from a friend's share leaves this colleague's share access key in
        // FusionField.
        assertTrue(AppDriver.next() instanceof OpenNetDiskFileActivity);
        assertEquals("ak-share-dave", FusionField.SHARE_ACCESS_KEY);
        Intent view = AppDriver.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewed local file must match the sharer's stored copy byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(app.data, "containers/carol/Documents/Archive/old-notes.txt")
            .toPath()), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
    }

    @Test
    public void searchFindsFilesBelowTheSharedFolderOnly() throws Exception
    {
        Activity folders = carolsFolders();
        assertTrue(AppDriver.shows(list(folders), "Documents"));
        AppDriver.tap(list(folders), "Documents");
        assertTrue(AppDriver.shows(list(folders), "report.txt"));
        // Menu item 1 opens the search screen, which follow then returns.
        shadowOf(folders).clickMenuItem(1);
        Activity search = AppDriver.follow();
        EditText key = (EditText) search.findViewById(R.id.osc004_text_friend_share_folder_list_search_key);
        key.setText("notes");
        search.findViewById(R.id.osc004_btn_friend_share_folder_list_search).performClick();
        assertTrue(AppDriver.shows(list(search), "old-notes.txt"));
        key.setText("readme");
        search.findViewById(R.id.osc004_btn_friend_share_folder_list_search).performClick();
        String none = search.getString(R.string.osc003_net_disk_search_file_isnot_eixt);
        // readme has no match below the shared folder, so the not-found toast is expected instead
        // of a result.
        assertTrue(AppDriver.waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Carol's Cloud share → my shares → the shared Documents folder. */
    private Activity myDocuments() throws Exception
    {
        Activity share = share("carol");
        // Switches to my shares before view 1 is read.
        share.findViewById(R.id.osc004_btn_myshare).performClick();
        assertTrue(AppDriver.shows(view(share, 1), "Documents"));
        AppDriver.tap(view(share, 1), "Documents");
        return AppDriver.follow();
    }

    @Test
    public void myShareListsMySharedFolderAndItsFilesByType() throws Exception
    {
        Activity detail = myDocuments();
        assertTrue(AppDriver.shows(list(detail), "Archive"));
        assertTrue(AppDriver.texts(detail).contains("plan.doc"));
        // Menu item 2 opens the type filter dialog. Choosing its first entry drops the Archive
        // folder from the list while report.txt stays.
        shadowOf(detail).clickMenuItem(2);
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.osc003_list_netdisk_file_filter);
        types.performItemClick(null, 0, 0);
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(list(detail), "Archive") < 0));
        assertTrue(AppDriver.texts(detail).contains("report.txt"));
    }

    @Test
    public void mySharedFileOpensAndAnOlderVersionIsDeleted() throws Exception
    {
        Activity detail = myDocuments();
        assertTrue(AppDriver.shows(list(detail), "plan.doc"));
        AppDriver.tap(list(detail), "plan.doc");
        AppDriver.next();
        assertEquals(Intent.ACTION_VIEW, AppDriver.started().getAction());
        AppDriver.tap(list(detail), "report.txt");
        // Tapping report.txt shows a ProgressDialog first and then an AlertDialog; the wait skips
        // the progress one. The negative button leads to the version list dialog.
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null && !(AppDriver.dialog() instanceof ProgressDialog)));
        AppDriver.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null
            && AppDriver.dialog().findViewById(R.id.resource_file_version_listview) != null));
        ListView versions = (ListView) AppDriver.dialog().findViewById(R.id.resource_file_version_listview);
        // Row 1 is built through the adapter to press its delete icon, and the positive button
        // confirms. That stored version file must disappear while the current file in containers/
        // remains.
        versions.getAdapter().getView(1, null, versions).findViewById(R.id.resource_version_item_delete).performClick();
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File older = new File(app.data, "versions/carol/Documents/report.txt/1700000000000");
        assertTrue(AppDriver.waitFor(() -> !older.exists()));
        assertTrue(new File(app.data, "containers/carol/Documents/report.txt").isFile());
    }

    @Test
    public void folderSharedFromCloudDiskWithAGroupReachesTheColleague() throws Exception
    {
        // Shares from the Cloud disk screen: a long press on a folder, the share choice, a group
        // picked on the select screen, then confirm.
        Activity disk = AppDriver.open(app.home("carol", "carol123", true), R.string.osc002_cloud_disk);
        ListView files = (ListView) disk.findViewById(R.id.osc003_list_netdisk_list_content);
        assertTrue(AppDriver.shows(files, "Pictures"));
        AppDriver.longTap(files, "Pictures");
        AppDriver.choose(AppDriver.dialog(), disk.getString(R.string.osc003_netdisk_list_share));
        Activity select = AppDriver.follow();
        ListView users = (ListView) select.findViewById(R.id.osc004_share_friend_listview);
        assertTrue(AppDriver.shows(users, "Dave Chen"));
        // The all-group button switches the same ListView to groups, so the group row is tapped
        // there.
        select.findViewById(R.id.osc004_btn_all_group).performClick();
        assertTrue(AppDriver.shows(users, "Acme Staff"));
        AppDriver.tap(users, "Acme Staff");
        select.findViewById(R.id.osc000_txt_right).performClick();
        assertTrue(AppDriver.waitFor(select::isFinishing));
        // The group grant is stored under the group's id rather than its shown name, with 0 in the
        // fourth field.
        assertTrue(grants().contains("carol|/Pictures/|acme-staff|0|R"));
        // Through the group grant, the colleague then sees the folder and the file inside it.
        ListView list = list(carolsFolders());
        assertTrue(AppDriver.shows(list, "Pictures"));
        AppDriver.tap(list, "Pictures");
        assertTrue(AppDriver.shows(list, "sunset.png"));
    }

    @Test
    public void mySharesAskedAgainShowAFolderSharedSinceTheScreenOpened() throws Exception
    {
        Activity share = share("carol");
        assertTrue(AppDriver.shows(view(share, 1), "Documents"));
        // A grant is appended while the screen is open, so pressing my shares again must fetch
        // anew rather than reuse the first list.
        Files.writeString(new File(app.data, "shares.txt").toPath(), "carol|/Music/|dave|1|R\n",
            StandardOpenOption.APPEND);
        share.findViewById(R.id.osc004_btn_myshare).performClick();
        assertTrue(AppDriver.shows(view(share, 1), "Music"));
    }

    @Test
    public void cancelledShareLeavesMySharesAndTheColleaguesView() throws Exception
    {
        Activity share = share("carol");
        share.findViewById(R.id.osc004_btn_myshare).performClick();
        ListView mine = view(share, 1);
        assertTrue(AppDriver.shows(mine, "Documents"));
        AppDriver.longTap(mine, "Documents");
        // A long press offers cancel share, confirmed with the positive button. The row leaves the
        // list, and no line of shares.txt still names Documents.
        AppDriver.choose(AppDriver.dialog(), share.getString(R.string.osc004_cancel_share));
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.position(mine, "Documents") < 0));
        assertFalse(grants().contains("Documents"));
        ListView friends = view(share("dave"), 0);
        // Waits for the latest dialog to close so the friends' list has loaded before its count is
        // read. With the grant cancelled, the colleague sees no shares.
        assertTrue(AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(0, friends.getCount());
    }

    /** Types a user name into the share manager's add dialog and adds it. */
    private static void add(ListView friends, String name)
    {
        // Row 0 of the list opens the add dialog, whose view is the EditText for the name.
        friends.performItemClick(null, 0, 0);
        AlertDialog input = AppDriver.dialog();
        ((EditText) shadowOf(input).getView()).setText(name);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void shareManagerAddsAColleagueByNameAndRefusesAnUnknownOne() throws Exception
    {
        app.home("carol", "carol123", true);
        // The manager is launched directly, after a login, with the folder passed in the
        // share_folder extra.
        Activity manage = AppDriver.launch(ShareManageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
            ShareManageActivity.class).putExtra("share_folder", "/carol/Pictures/"));
        ListView friends = (ListView) manage.findViewById(R.id.osc004_share_friend_listview);
        add(friends, "nobody");
        String notFound = manage.getString(R.string.osc004_friend_not_exist);
        // An unknown name shows the not-exist toast. A known name appears as a row, and confirming
        // writes a single-colleague grant with 1 in the fourth field.
        assertTrue(AppDriver.waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast())));
        add(friends, "dave");
        assertTrue(AppDriver.shows(friends, "dave"));
        manage.findViewById(R.id.osc000_txt_right).performClick();
        assertTrue(AppDriver.waitFor(manage::isFinishing));
        assertTrue(grants().contains("carol|/Pictures/|dave|1|R"));
    }

    /** Whether the first colleague in the friends' shares shows the "new" mark. */
    private static boolean markedNew(ListView friends)
    {
        // Builds row 0 through the adapter, so the icon reflects the adapter's current data rather
        // than a row already on screen.
        View row = friends.getAdapter().getView(0, null, friends);
        return row.findViewById(R.id.osc003_img_netdisk_list_item_icon_status).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pollRaisesTheNewShareAlertOnce() throws Exception
    {
        MainActivity home = app.home("dave", "dave123", true);
        ListView friends = view(AppDriver.open(home, R.string.osc002_cloud_share), 0);
        assertTrue(AppDriver.shows(friends, "carol"));
        assertTrue(markedNew(friends));
        AppDriver.tap(friends, "carol");
        // Opening the colleague's folders clears the mark.
        assertFalse(markedNew(friends));
        Files.writeString(new File(app.data, "shares.txt").toPath(), "carol|/Pictures/|dave|1|R\n",
            StandardOpenOption.APPEND);
        // Appends a new grant, then runs the service's check once directly.
        Robolectric.setupService(CloudShareService.class).checkNewFriendShare();
        NotificationManager notes = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted for the new share.
        assertTrue(AppDriver.waitFor(() -> shadowOf(notes).size() == 1));
        GridView grid = (GridView) home.findViewById(R.id.osc002_gridview);
        // Grid position 1 is the Cloud share tile. Both its new badge and the colleague's mark
        // come back after the check.
        View cloudShare = grid.getAdapter().getView(1, null, grid);
        assertEquals(View.VISIBLE, cloudShare.findViewById(R.id.osc002_img_item_new).getVisibility());
        assertTrue(markedNew(friends));
        ListView again = view(AppDriver.open(home, R.string.osc002_cloud_share), 0);
        assertTrue(AppDriver.shows(again, "carol"));
        // Reopening the screen clears the colleague's mark and, after a wait, the tile's badge, so
        // the alert is raised only once.
        assertFalse(markedNew(again));
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter().getView(1, null, grid)
            .findViewById(R.id.osc002_img_item_new).getVisibility() == View.GONE));
    }
}
