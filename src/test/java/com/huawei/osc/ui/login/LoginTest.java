/*
 * Logs in through the launcher and the login screen with two accounts made for these tests, one
 * personal and one corporate. It checks the home grid of each, a wrong password and exit. Each
 * AppDriver spec is a pipe-separated record with account, password and display name. Its fourth
 * field is 1 only for the account logged in as corporate, which also has a non-empty fifth field.
 */
package com.huawei.osc.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.GridView;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;
import com.huawei.osc.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    /**
     * These names are distinct from the sample accounts, so the tests create their own accounts
     * and stop them afterwards.
     */
    private static final String PERSON = "t-login-person", CORP = "t-login-corp";

    private AppDriver app;

    @Before
    public void startServer() throws Exception
    {
        app = new AppDriver(PERSON + "|pw|Person|0||1000", CORP + "|pw|Corp|1|acme|1000");
    }

    @After
    public void stopServer() throws Exception
    {
        app.stop(PERSON, CORP);
    }

    /** Launcher → login screen; logging in → the home grid. */
    private Activity home(String account, boolean corporate) throws Exception
    {
        return app.home(account, "pw", corporate);
    }

    @Test
    public void homeGridShowsEnabledFeatures() throws Exception
    {
        Activity home = home(PERSON, false);
        assertTrue(home instanceof MainActivity);
        List<String> texts = AppDriver.texts(home);
        // A personal account gets eight grid entries, including Cloud disk but not Cloud share.
        // The corporate test below checks that Cloud share appears.
        assertEquals(8, ((GridView) home.findViewById(R.id.osc002_gridview)).getCount());
        assertTrue(texts.contains(home.getString(R.string.osc002_cloud_disk)));
        assertFalse(texts.contains(home.getString(R.string.osc002_cloud_share)));
    }

    @Test
    public void corporateHomeGridHasCloudShare() throws Exception
    {
        Activity home = home(CORP, true);
        assertTrue(AppDriver.texts(home).contains(home.getString(R.string.osc002_cloud_share)));
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception
    {
        AppDriver.launch(LoadActivity.class, null);
        Activity login = AppDriver.follow();
        // A wrong password must show the password error toast and leave the login screen open.
        app.login(login, PERSON, "wrong", false);
        String expected = login.getString(R.string.osc001_login_password_error);
        assertTrue(AppDriver.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
    }

    @Test
    public void exitFinishesTheApp() throws Exception
    {
        Activity home = home(PERSON, false);
        // Menu.FIRST + 2 is exit. The home screen is finishing right after the click, so no wait
        // is needed.
        shadowOf(home).clickMenuItem(Menu.FIRST + 2);
        assertTrue(home.isFinishing());
    }
}
