/*
 * Drives the update check end to end against the local test server. publish writes a newer
 * version's package and update file into the server's data folder, and start launches the app and
 * runs the service the launcher started. Each test then answers the dialog and checks one outcome:
 * the installer intent, a toast, a killed process or a silent stop. The server and the downloaded
 * package file are set up or removed around each test, so no run sees another's state.
 */
package com.huawei.osc.ui.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.huawei.osc.AppDriver;
import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.R;
import com.huawei.osc.library.ui.login.UpgradeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The upgrade check the launcher starts, against the server's client/versionupdate.xml. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest
{
    /**
     * Where the download is expected to land: the install intent's data must point at this file,
     * and its bytes must equal the published package.
     */
    private static final File APK = new File("/sdcard/OSC/cloud_storage.apk");

    private AppDriver app;

    @Before
    public void startServer() throws Exception
    {
        // A fresh server for each test; its port is written into the login API host so the
        // service's update request reaches it.
        app = new AppDriver();
        OSClibraryApplication.getInstance().setLoginApiHost(RuntimeEnvironment.getApplication(),
            "http://127.0.0.1:" + app.port);
    }

    @After
    public void stopServer() throws Exception
    {
        app.stop();
        // Removes the downloaded package so a later test cannot pass on a file this one left
        // behind.
        APK.delete();
    }

    /** Offers version 2.0 and its package on the server. */
    private byte[] publish(String isForce) throws Exception
    {
        // 40000 bytes from a Random seeded with 7 are the same on every run; the array is returned
        // so a test can compare the downloaded file byte for byte.
        byte[] apk = new byte[40000];
        new Random(7).nextBytes(apk);
        Files.write(new File(app.data, "client/osc-2.0.apk").toPath(), apk);
        // isForce goes into the XML unchanged; the tests pass "0" for an optional upgrade and "1"
        // for one whose refusal closes the app.
        Files.writeString(new File(app.data, "client/versionupdate.xml").toPath(),
            "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update><version>2.0</version><isForce>" + isForce
                + "</isForce><updateUrl>http://127.0.0.1:" + app.port + "/client/osc-2.0.apk</updateUrl>"
                + "<message>OSC 2.0: faster uploads</message></update>");
        return apk;
    }

    /** Launcher → login screen, with the upgrade check the launcher started run as Android runs it. */
    private UpgradeService start()
    {
        AppDriver.launch(LoadActivity.class, null);
        AppDriver.follow();
        // Robolectric records service starts without running them, so the started intent is taken
        // here and its target checked to be the upgrade service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpgradeService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the start command with flags 0 and start id 1, then
        // returns the instance so a test can watch whether it stops itself.
        return Robolectric.buildService(UpgradeService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void newerVersionDownloadsThePackageAndStartsTheInstaller() throws Exception
    {
        byte[] apk = publish("0");
        start();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null));
        assertEquals("OSC 2.0: faster uploads", shadowOf(AppDriver.dialog()).getMessage());
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(APK, new File(install.getData().getPath()));
        assertArrayEquals(apk, Files.readAllBytes(APK.toPath()));
    }

    @Test
    public void missingPackageStartsNoInstaller() throws Exception
    {
        publish("0");
        // The update file still names the package, so the dialog appears, but the download behind
        // its positive button fails.
        new File(app.data, "client/osc-2.0.apk").delete();
        start();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null));
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        String error = RuntimeEnvironment.getApplication().getString(R.string.osc_update_download_apk_error);
        assertTrue(AppDriver.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forcedUpgradeRefusedClosesTheApp() throws Exception
    {
        publish("1");
        start();
        assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null));
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sameVersionBringsNoDialog() throws Exception
    {
        // Nothing is published here, so the check runs against the update file the server data
        // already holds; the test expects the service to stop itself with no dialog.
        UpgradeService service = start();
        assertTrue(AppDriver.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
