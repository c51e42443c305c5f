package com.huawei.osc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.ui.login.LoadActivity;
import com.huawei.osc.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher against the server replacement (sample data),
 * logs in with a sample account through the login screen and prints each screen
 * it reaches. Run: mvn test -Dtest=StartApp -Daccount=carol -Dpassword=carol123
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        // Without -Daccount and -Dpassword this runs as the sample account carol.
        String account = System.getProperty("account", "carol");
        String password = System.getProperty("password", "carol123");
        AppDriver app = new AppDriver();
        try
        {
            AppDriver.launch(LoadActivity.class, null);
            System.out.println("screen: " + AppDriver.screen());
            // The activity follow() returns after the launcher is the one the login is driven on.
            Activity login = AppDriver.follow();
            System.out.println("screen: " + AppDriver.screen());
            // The corporate flag defaults to true when -Dcorporate is not given.
            app.login(login, account, password, Boolean.parseBoolean(System.getProperty("corporate", "true")));
            // && binds tighter than ||. The wait ends when another activity was started, or when
            // the current activity is no longer the login screen while that screen is not
            // finishing.
            AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || !login.isFinishing() && FusionField.currentActivity != login);
            Activity next = AppDriver.follow();
            if (next instanceof MainActivity)
            {
                // On the main screen the wait continues until some visible text contains "/", and
                // only then is the screen printed.
                AppDriver.waitFor(() -> AppDriver.texts(next).stream().anyMatch(t -> t.contains("/")));
            }
            System.out.println("screen: " + AppDriver.screen());
        }
        finally
        {
            // Runs in finally so the account is stopped even when a step fails.
            app.stop(account);
        }
    }
}
