/*
 * Opens two files from the Cloud disk as a non-corporate account, the second in a later second
 * than the first. It then checks that the History screen lists them newest first and reopens one
 * from its local download path. Finally it deletes one record by long press and clears the rest
 * from the menu, which leaves the empty notice showing.
 */
package com.huawei.osc.ui.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.DateTools;
import com.huawei.osc.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The History screen from the home grid, as the sample account alice. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
    private AppDriver app;

    @After
    public void stopServer() throws Exception
    {
        app.stop("alice");
    }

    /** Taps a file of the listing and lets it download and open. */
    private static void open(Activity disk, ListView list, String name) throws Exception
    {
        // Waits for the file to be listed, taps it, and expects the opener to fire a VIEW intent.
        assertTrue(AppDriver.shows(list, name));
        AppDriver.tap(list, name);
        Activity open = AppDriver.next();
        assertEquals(Intent.ACTION_VIEW, AppDriver.started().getAction());
        AppDriver.result(disk, open);
    }

    private static String now()
    {
        // Formatted to the second, so two calls within the same second return equal strings.
        return DateTools.parseDate2Str(new Date(), DateTools.YYYY_MM_DD_HH_MM_SS);
    }

    @Test
    public void listsOpenedFilesReopensDeletesAndClears() throws Exception
    {
        app = new AppDriver();
        MainActivity home = app.home("alice", "alice123", false);
        Activity disk = AppDriver.open(home, R.string.osc002_cloud_disk);
        ListView list = (ListView) disk.findViewById(R.id.osc003_list_netdisk_list_content);
        open(disk, list, "readme.txt");
        String first = now();
        // the history orders by the second of the last reading
        AppDriver.waitFor(() -> !now().equals(first));
        // Documents opens in place in the same list, so report.txt is tapped there next.
        AppDriver.tap(list, "Documents");
        open(disk, list, "report.txt");

        Activity history = AppDriver.open(home, R.string.osc002_history);
        ListView records = (ListView) history.findViewById(R.id.osc006_history_listview);
        // Positions 0 and 1 show newest first, since report.txt was opened in a later second.
        assertEquals(0, AppDriver.position(records, "report.txt"));
        assertEquals(1, AppDriver.position(records, "readme.txt"));
        AppDriver.tap(records, "readme.txt");
        AppDriver.next();
        // Reopening from history views the local copy under DOWNLOAD_NET_DISK_PATH.
        assertEquals(FusionField.DOWNLOAD_NET_DISK_PATH + "/readme.txt", AppDriver.started().getData().getPath());

        AppDriver.longTap(records, "report.txt");
        AppDriver.choose(AppDriver.dialog(), history.getString(R.string.osc006_history_delate_record));
        assertEquals(-1, AppDriver.position(records, "report.txt"));
        // Menu.FIRST + 1 is the clear item, and it asks for confirmation before emptying the list.
        shadowOf(history).clickMenuItem(Menu.FIRST + 1);
        AppDriver.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.waitFor(() -> records.getCount() == 0));
        assertEquals(View.VISIBLE, history.findViewById(R.id.osc006_txt_list_empty).getVisibility());
    }
}
