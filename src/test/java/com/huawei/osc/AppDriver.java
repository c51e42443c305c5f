package com.huawei.osc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.stubs.ContactsProvider;
import com.huawei.osc.ui.login.LoadActivity;
import com.huawei.osc.ui.main.MainActivity;
import com.huawei.osc.ui.upload.UploadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import oscserver.OscServer;

/**
 * Runs the app under Robolectric as a user would: the server replacement on a
 * copy of its sample data, each screen the app starts built in turn.
 */
public class AppDriver
{
    public final File data;

    /** The server replacement; a test holding it (synchronized) keeps its part uploads waiting. */
    public OscServer server;

    public int port;

    /** Copies the sample data, adds the given accounts.txt lines and starts the server. */
    public AppDriver(String... accounts) throws Exception
    {
        data = Files.createTempDirectory("oscdata").toFile();
        Path sample = new File("stubs/server/data").toPath();
        try (var files = Files.walk(sample))
        {
            for (Path p : (Iterable<Path>) files::iterator)
            {
                Path to = data.toPath().resolve(sample.relativize(p).toString());
                if (!Files.isDirectory(p))
                {
                    Files.createDirectories(to.getParent());
                    Files.copy(p, to);
                }
            }
        }
        for (String line : accounts)
        {
            Files.writeString(new File(data, "accounts.txt").toPath(), line + "\n",
                java.nio.file.StandardOpenOption.APPEND);
        }
        server = new OscServer(data);
        port = server.start(0);
        // the phone's contacts, a host part
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // the phone's SD card (/sdcard) is in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new process: no upload queues left from a test before
        ReflectionHelpers.setStaticField(UploadManager.class, "instance", null);
    }

    /** Stops the server; removes its data and what the accounts wrote under /sdcard/OSC. */
    public void stop(String... accounts) throws Exception
    {
        server.stop();
        FileHelper.delDir(data);
        for (String account : accounts)
        {
            FileHelper.delDir(new File("/sdcard/OSC/DownLoad/" + account));
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent)
    {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Builds the activity the app started last, or null if it started none. */
    public static Activity follow()
    {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null)
        {
            return null;
        }
        try
        {
            return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper run until the condition holds or 20 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    /** Logs in on the login screen through its fields, pointed at this server. */
    public void login(Activity login, String account, String password, boolean corporate)
    {
        ((TextView) login.findViewById(R.id.osc001_text_login_account)).setText(account);
        ((TextView) login.findViewById(R.id.osc001_text_login_password)).setText(password);
        ((android.widget.CheckBox) login.findViewById(R.id.osc001_check_login_corporate)).setChecked(corporate);
        ((TextView) login.findViewById(R.id.osc001_text_login_server)).setText("http://127.0.0.1:" + port);
        login.findViewById(R.id.osc001_btn_login).performClick();
    }

    /** Launcher → login screen → logged in through its fields: the home grid. */
    public MainActivity home(String account, String password, boolean corporate) throws Exception
    {
        launch(LoadActivity.class, null);
        Activity login = follow();
        login(login, account, password, corporate);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (MainActivity) follow();
    }

    /** Taps the home grid's feature with that title and builds the screen it starts. */
    public static Activity open(Activity home, int title)
    {
        tap((AdapterView<?>) home.findViewById(R.id.osc002_gridview), home.getString(title));
        return follow();
    }

    /** The position of the first item of a list or grid that shows the text, or -1. */
    public static int position(AdapterView<?> list, String text)
    {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            List<String> texts = new ArrayList<String>();
            collect(list.getAdapter().getView(i, null, list), texts);
            if (texts.contains(text))
            {
                return i;
            }
        }
        return -1;
    }

    /** Taps the item of a list or grid that shows the text. */
    public static void tap(AdapterView<?> list, String text)
    {
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    /** Long-taps the item of a list that shows the text. */
    public static void longTap(AdapterView<?> list, String text)
    {
        int i = position(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i,
            list.getAdapter().getItemId(i));
    }

    /** The dialog shown last, if it is still showing. */
    public static AlertDialog dialog()
    {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Picks the item of the dialog's list with that text. */
    public static void choose(AlertDialog dialog, String text)
    {
        tap(dialog.getListView(), text);
    }

    /** Hands the result a screen finished with to the screen that started it, as Android does. */
    public static void result(Activity parent, Activity child)
    {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
            shadowOf(child).getResultIntent());
    }

    /** The visible texts of the current screen, list items included. */
    public static List<String> texts(Activity activity)
    {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView)
        {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            {
                collect(adapter.getView(i, null, (ViewGroup) view), texts);
            }
        }
        else if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The current screen as the start prints it: activity and visible texts. */
    public static String screen()
    {
        Activity a = FusionField.currentActivity;
        return a.getClass().getSimpleName() + " " + texts(a);
    }
}
