/*
 * Drives the settings screen and the home screen's options menu the way a user would, each test on
 * a fresh AppDriver whose server holds one personal account. Most tests log in, open settings from
 * the home grid and tap a row; the helpers chain these steps and build each screen the app starts.
 * State the app would keep from earlier sessions, such as traffic counters, a cache threshold or a
 * microblog binding, is written into the app's SharedPreferences before the step that reads it.
 * Outcomes are read back from visible texts, the latest toast, preferences and the intents the app
 * started.
 */
package com.huawei.osc.ui.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;
import com.huawei.osc.library.db.OSC;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.Util;
import com.huawei.osc.ui.login.LoginActivity;
import com.huawei.osc.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

/** The settings screen's jobs and the home screen's menu, from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest
{
    /**
     * The account every test logs in as; its name also keys the per-account preferences and the
     * local download folder that stop() removes.
     */
    private static final String USER = "t-setting";

    /**
     * Replaced before each test, so every test gets its own server and its own copy of the sample
     * data.
     */
    private AppDriver app;

    /**
     * Set by whichever path logs in, so tests such as the logout one can check later that the home
     * screen finished too.
     */
    private MainActivity home;

    @Before
    public void startServer() throws Exception
    {
        // The account line's last field, 1048576 bytes, is 1024 KB, which is why storing 300 KB
        // leaves 724 KB in the space test.
        app = new AppDriver(USER + "|pw|Setting|0||1048576");
    }

    @After
    public void stopServer() throws Exception
    {
        // Passing the account also deletes /sdcard/OSC/DownLoad/t-setting, which the download and
        // upload tests write to.
        app.stop(USER);
    }

    /** Logs in and taps the home grid's settings. */
    private Activity settings() throws Exception
    {
        // Kept in the field so a test can return to the home grid after using settings.
        home = app.home(USER, "pw", false);
        return AppDriver.open(home, R.string.osc002_setting);
    }

    /** Taps the settings row with that title and builds the screen it starts. */
    private static Activity row(Activity settings, int title)
    {
        // The row is found by its visible title, so a changed string resource breaks the lookup,
        // not just an assertion.
        AppDriver.tap((ListView) settings.findViewById(R.id.osc010_list_setting), settings.getString(title));
        return AppDriver.follow();
    }

    private static SharedPreferences prefs(String name)
    {
        // The app runs in the same Robolectric application, so this reads and writes the very
        // files the app uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static boolean toasted(int text, Object... args) throws InterruptedException
    {
        // The expected text is formatted from the resource with the same arguments the app would
        // pass, and compared in full.
        String expected = RuntimeEnvironment.getApplication().getString(text, args);
        // Waits up to 20 s while the main looper runs, because many toasts come from background
        // work.
        return AppDriver.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void spaceAndVersionShown() throws Exception
    {
        File stored = new File(app.data, "containers/" + USER + "/notes.txt");
        stored.getParentFile().mkdirs();
        // 300 KB of zeros in the account's container makes the used and free figures predictable:
        // 300 KB used, 724 KB left of 1024 KB.
        Files.write(stored.toPath(), new byte[300 * 1024]);
        Activity settings = settings();
        String space = settings.getString(R.string.osc010_set_homepage_used, Util.getSize(300 * 1024),
            Util.getSize(724 * 1024));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(settings).contains(space)));
        assertTrue(AppDriver.texts(settings).contains(settings.getString(R.string.osc010_version_show, "1.0")));
    }

    @Test
    public void cacheThresholdSavedAndCacheCleared() throws Exception
    {
        // a file downloaded from the cloud disk
        Files.write(new File(app.data, "containers/" + USER + "/report.txt").toPath(), "report".getBytes());
        // The download must happen through the cloud disk so that the cache-clear step has
        // something real to remove.
        home = app.home(USER, "pw", false);
        ListView disk = AppDriver.open(home, R.string.osc002_cloud_disk)
            .findViewById(R.id.osc003_list_netdisk_list_content);
        assertTrue(AppDriver.shows(disk, "report.txt"));
        AppDriver.tap(disk, "report.txt");
        // next() builds the screen the tap starts; started() then waits for the further activity
        // the app launches and consumes it, by which point the file is expected on disk.
        AppDriver.next();
        AppDriver.started();
        File downloaded = new File(FusionField.DOWNLOAD_NET_DISK_PATH + "/report.txt");
        assertTrue(downloaded.isFile());
        Activity settings = AppDriver.open(home, R.string.osc002_setting);
        Activity cache = row(settings, R.string.osc010_set_homepage_cacheset);
        SeekBar bar = (SeekBar) cache.findViewById(R.id.osc010_bar_set_cache_size);
        // A progress of 200 comes out as 300 MB, both in the toast and in the stored int checked
        // later.
        bar.setProgress(200);
        // setProgress alone does not save; the listener's stop-tracking callback is what the app
        // reacts to.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("300MB", ShadowToast.getTextOfLatestToast());

        TextView clear = (TextView) cache.findViewById(R.id.osc010_txt_clear_cache);
        clear.performClick();
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        // The first clear confirms through the dialog and must delete the downloaded file; the
        // second clear finds nothing and gives a different toast without a dialog.
        assertTrue(toasted(R.string.osc010_cache_has_cleared));
        assertFalse(downloaded.exists());
        clear.performClick();
        assertTrue(toasted(R.string.osc010_no_local_cache));

        cache.findViewById(R.id.osc000_txt_left).performClick();
        // The left button only finishes the screen; destroy runs pause, stop and destroy as
        // Android would before the value is checked.
        AppDriver.destroy(cache);
        // Default 0, so a threshold that was never saved fails here instead of matching.
        assertEquals(300, prefs("local_cache").getInt(USER + "_cache_size", 0));
        assertTrue(AppDriver.texts(settings).contains("300MB"));
    }

    /**
     * Calendar.MONTH is 0-based while flow_date holds a 1-based month, so storing MONTH records
     * last month: in March MONTH is 2, which as flow_date means February, and in January 0 maps to
     * 12.
     */
    @Test
    public void trafficShownAndResetInANewMonth() throws Exception
    {
        // counted last month, on Wi-Fi and on the mobile network the phone is on now
        prefs("wifi_mobile_flow").edit().putLong("wifi_flow", 2 << 20).putLong("mobile_flow", 3 << 20)
            .putInt("flow_date", Calendar.getInstance().get(Calendar.MONTH) == 0 ? 12
                : Calendar.getInstance().get(Calendar.MONTH)).commit();
        // 2 << 20 and 3 << 20 are 2 MB and 3 MB; both must show as 0B once the app sees the month
        // has changed.
        Activity settings = settings();
        Activity flow = row(settings, R.string.osc010_flow_control);
        List<String> texts = AppDriver.texts(flow);
        assertTrue(texts.contains(flow.getString(R.string.osc010_flow_wifi, "0B")));
        assertTrue(texts.contains(flow.getString(R.string.osc010_flow_mobile, "0B")));

        ((CheckBox) flow.findViewById(R.id.osc010_check_monitor_mobile_flow)).setChecked(true);
        ((EditText) flow.findViewById(R.id.osc010_text_mobile_flow_limit)).setText("50");
        // Turning monitoring on with a limit of 50 and saving finishes the screen and changes the
        // settings row to show that limit.
        flow.findViewById(R.id.osc010_btn_save_flow).performClick();
        assertTrue(flow.isFinishing());
        assertTrue(AppDriver.texts(settings).contains(settings.getString(R.string.osc010_set_mobile_flow_limit, 50L)));
    }

    @Test
    public void trafficOfAMonthThatEndsWhileTheAppRunsIsNotCarriedOver() throws Exception
    {
        // The current month as a 1-based number, the form flow_date is stored in, so the counters
        // start out as this month's.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        prefs("wifi_mobile_flow").edit().putLong("wifi_flow", 2 << 20).putLong("mobile_flow", 3 << 20)
            .putInt("flow_date", month).commit();
        home = app.home(USER, "pw", false);
        // the month turns, then a file goes up over the mobile network
        prefs("wifi_mobile_flow").edit().putInt("flow_date", month == 1 ? 12 : month - 1).commit();
        File local = new File("/sdcard/OSC/DownLoad/" + USER + "/up");
        local.mkdirs();
        Files.write(new File(local, "note.txt").toPath(), new byte[1000]);
        AppDriver.upload(AppDriver.open(home, R.string.osc002_cloud_disk), local, "note.txt");
        // The upload's counting moves flow_date back to the current month; waiting on that
        // confirms the rollover code ran.
        assertTrue(AppDriver.waitFor(() -> prefs("wifi_mobile_flow").getInt("flow_date", 0) == month));
        Activity flow = row(AppDriver.open(home, R.string.osc002_setting), R.string.osc010_flow_control);
        // The 2 MB of Wi-Fi traffic from the old month must not survive the rollover.
        assertTrue(AppDriver.texts(flow).contains(flow.getString(R.string.osc010_flow_wifi, "0B")));
    }

    @Test
    public void logListsOperationsNewestFirst() throws Exception
    {
        Activity disk = AppDriver.open(home = app.home(USER, "pw", false), R.string.osc002_cloud_disk);
        // a row an earlier session left
        ContentValues old = new ContentValues();
        old.put("account_name", USER);
        // An older creation time than the new operation, so newest-first ordering puts this row
        // second.
        old.put("creatTime", "2012-01-01 10:00:00");
        old.put("description", "an older operation");
        old.put("operateType", "older");
        old.put("status", 0);
        disk.getContentResolver().insert(OSC.UserLog.CONTENT_URI, old);
        // Menu item 2 of the cloud disk screen opens the new-folder dialog filled in on the next
        // line.
        shadowOf(disk).clickMenuItem(2);
        ((EditText) AppDriver.dialog().findViewById(R.id.osc003_text_net_disk_add_dir_name)).setText("Plans");
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(toasted(R.string.osc003_netdisk_list_add_dir_success));

        Activity log = row(AppDriver.open(home, R.string.osc002_setting), R.string.osc010_set_homepage_checkLog);
        ListView list = (ListView) log.findViewById(R.id.osc010_list_log);
        // Exactly two rows: the one inserted here and the one for creating the folder, so logging
        // in and opening screens add no visible log entries.
        assertEquals(2, list.getCount());
        // The folder operation, created just now, must be first; the log message is built from the
        // folder path and an empty second argument.
        assertEquals(0, AppDriver.position(list, log.getString(R.string.osc003_net_disk_create_dir_log_msg, "/Plans/", "")));
        assertEquals(1, AppDriver.position(list, "an older operation"));
    }

    @Test
    public void helpFromHomeMenuAndFromSettings() throws Exception
    {
        home = app.home(USER, "pw", false);
        // Menu.FIRST opens help; Menu.FIRST + 1, used in the feedback test, sends feedback.
        shadowOf(home).clickMenuItem(Menu.FIRST);
        Activity help = AppDriver.follow();
        assertTrue(AppDriver.texts(help).contains(help.getString(R.string.osc010_help_content)));
        help.findViewById(R.id.osc000_txt_left).performClick();
        // The help screen's left button finishes it instead of starting another screen.
        assertTrue(help.isFinishing());
        assertTrue(row(AppDriver.open(home, R.string.osc002_setting), R.string.osc010_set_homepage_help) instanceof HelpActivity);
    }

    /** Takes the mail chooser the app started last: to the feedback address, with the subject. */
    private static void assertFeedbackMail()
    {
        // Takes and removes the latest started intent, so a second call checks only what was
        // started after the first.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"osc-feedback@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.osc010_suggestion_default_email_subject),
            mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void feedbackMailFromHomeMenuAndFromSettings() throws Exception
    {
        home = app.home(USER, "pw", false);
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        // Registering this mail app package is what makes the app build the chooser; without it
        // the app shows a toast instead, as the next test checks.
        shadowOf(home.getPackageManager()).installPackage(gmail);
        shadowOf(home).clickMenuItem(Menu.FIRST + 1);
        assertFeedbackMail();
        Activity settings = AppDriver.open(home, R.string.osc002_setting);
        AppDriver.tap((ListView) settings.findViewById(R.id.osc010_list_setting),
            settings.getString(R.string.osc010_set_homepage_feedback));
        assertFeedbackMail();
    }

    @Test
    public void feedbackWithoutMailAppSaysSo() throws Exception
    {
        Activity settings = settings();
        AppDriver.tap((ListView) settings.findViewById(R.id.osc010_list_setting),
            settings.getString(R.string.osc010_set_homepage_feedback));
        assertTrue(toasted(R.string.osc010_still_not_installed_gmail));
        // Nothing is started when no mail app is installed.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logOutThenLogInAgain() throws Exception
    {
        Activity settings = settings();
        // This button opens the logout confirmation, and its positive button ends both the
        // settings and home screens.
        settings.findViewById(R.id.osc010_btn_cancel).performClick();
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        Activity login = AppDriver.follow();
        assertTrue(login instanceof LoginActivity);
        // The login screen is told it was opened by logging out.
        assertEquals("logout", login.getIntent().getStringExtra("from"));
        app.login(login, USER, "pw", false);
        // A second login from that screen must lead to the home screen again.
        assertTrue(AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertTrue(AppDriver.follow() instanceof MainActivity);
    }

    @Test
    public void bindingFailsThroughTheSdkAndLeavesItUnbound() throws Exception
    {
        Activity bind = row(settings(), R.string.osc010_set_homepage_microBlog);
        // Both binding entries go through the same flow: the authorisation screen fails to reach
        // its service and returns to the binding list.
        for (int title : new int[] {R.string.osc010_set_weibo_sina, R.string.osc010_set_weibo_tencent})
        {
            ListView list = (ListView) bind.findViewById(R.id.osc010_list_weibo);
            AppDriver.tap(list, bind.getString(title));
            Activity auth = AppDriver.follow();
            assertTrue(auth instanceof AuthWeiboActivity);
            assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("cannot be reached")));
            // The authorisation screen starts the binding list again on failure, so the variable
            // is replaced with the new screen for the next iteration.
            bind = AppDriver.follow();
            assertTrue(auth.isFinishing());
            // Two entries both showing the verification text means neither became bound.
            assertEquals(2, AppDriver.texts(bind).stream()
                .filter(bind.getString(R.string.osc010_set_weibo_verification)::equals).count());
            // Clears the toast so the next iteration's wait cannot match the previous entry's
            // failure.
            ShadowToast.reset();
        }
        // Default empty, so an absent token and an empty one both pass.
        assertTrue(prefs("osc_shared_preference").getString(USER + "_sina_token", "").isEmpty());
    }

    @Test
    public void unbindingClearsASavedBinding() throws Exception
    {
        // A saved binding makes the list show the bound user's name in place of the verification
        // text.
        prefs("osc_shared_preference").edit().putString(USER + "_sina_token", "t").putString(USER + "_sina_token_secret", "s")
            .putString(USER + "_sina_user_name", "weibo-user").commit();
        Activity bind = row(settings(), R.string.osc010_set_homepage_microBlog);
        ListView list = (ListView) bind.findViewById(R.id.osc010_list_weibo);
        AppDriver.tap(list, "weibo-user");
        // Confirming the unbind dialog clears the token and the user name, and the list goes back
        // to the unbound text.
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs("osc_shared_preference").getString(USER + "_sina_token", ""));
        assertEquals("", prefs("osc_shared_preference").getString(USER + "_sina_user_name", ""));
        assertEquals(0, AppDriver.position(list, bind.getString(R.string.osc010_set_weibo_verification)));
        assertFalse(AppDriver.texts(bind).contains("weibo-user"));
    }
}
