package com.huawei.osc.ui.mynetdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
        disk = AppDriver.open(app.home("alice", "alice123", false), R.string.osc002_cloud_disk);
        list = (ListView) disk.findViewById(R.id.osc003_list_netdisk_list_content);
        assertTrue(shows("Documents"));
    }

    @After
    public void stopServer() throws Exception
    {
        app.stop("alice");
    }

    private boolean shows(String name) throws InterruptedException
    {
        return AppDriver.waitFor(() -> AppDriver.position(list, name) >= 0);
    }

    private File stored(String path)
    {
        return new File(app.data, "containers/alice/" + path);
    }

    @Test
    public void browseIntoFoldersAndBack() throws Exception
    {
        assertTrue(AppDriver.texts(disk).contains("readme.txt"));
        AppDriver.tap(list, "Documents");
        assertTrue(shows("Archive"));
        assertTrue(AppDriver.texts(disk).contains("report.txt"));
        disk.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shows("Music"));
        stored("Empty").mkdir();
        AppDriver.tap((ListView) disk.findViewById(R.id.osc003_list_netdisk_list_content), "Documents");
    }
}
