package com.huawei.osc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.library.utils.FileHelper;
import com.huawei.osc.stubs.ContactsProvider;
import com.huawei.osc.ui.login.LoadActivity;
import com.huawei.osc.ui.main.MainActivity;
import com.huawei.osc.ui.upload.UploadManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadPoolExecutor;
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

    private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<>();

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
        // a mounted SD card with 1 GB free, a host part
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
        // a new process: no upload queues left from a test before
        ReflectionHelpers.setStaticField(UploadManager.class, "instance", null);
    }

    /** Stops the server; removes its data and what the accounts wrote under /sdcard/OSC. */
    public void stop(String... accounts) throws Exception
    {
        // the app's requests end while the server still answers, so none reports into the next test
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        server.stop();
        // one sent as the server stopped may wait out its timeout, and requests run one at a time: let it end here
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        FileHelper.delDir(data);
        for (String account : accounts)
        {
            FileHelper.delDir(new File("/sdcard/OSC/DownLoad/" + account));
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent)
    {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Ends a screen the app finished as Android does: paused, stopped, destroyed. */
    public static void destroy(Activity activity)
    {
        controllers.remove(activity).pause().stop().destroy();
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

    /** Waits until the app starts an activity, then takes the intent it started (null if none in 20 s). */
    public static Intent started() throws InterruptedException
    {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts a screen, then builds it. */
    public static Activity next() throws InterruptedException
    {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return follow();
    }

    /**
     * Builds and creates the app's service of that class, as Android does when the app starts or binds it, and
     * answers the app's bindService for it with the service's binder.
     */
    public static <T extends Service> ServiceController<T> service(Class<T> cls)
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        ServiceController<T> service = Robolectric.buildService(cls, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
            service.get().onBind(intent));
        return service;
    }

    /** Waits until the app starts a service, then runs the service's onStartCommand with the intent the app sent. */
    public static <T extends Service> T start(ServiceController<T> service) throws InterruptedException
    {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedService() != null);
        Intent sent = app.getNextStartedService();
        app.clearStartedServices();
        return service.withIntent(sent).startCommand(0, 1).get();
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

    /** Logs in (personal account) and opens Cloud disk from the home grid: its file list, once it shows the text. */
    public ListView cloudDisk(String account, String password, String shown) throws Exception
    {
        Activity disk = open(home(account, password, false), R.string.osc002_cloud_disk);
        ListView list = (ListView) disk.findViewById(R.id.osc003_list_netdisk_list_content);
        return shows(list, shown) ? list : null;
    }

    /** Waits until an item of the list or grid shows the text; false after 20 s. */
    public static boolean shows(AdapterView<?> list, String text) throws InterruptedException
    {
        return waitFor(() -> position(list, text) >= 0);
    }

    /**
     * The screen's upload button → the phone's files: opens the folders of a local path below /sdcard, ticks the
     * files there and confirms; builds the upload screen it starts.
     */
    public static Activity upload(Activity screen, File folder, String... names) throws InterruptedException
    {
        screen.findViewById(R.id.osc000_img_upload_file_btn).performClick();
        Activity pick = follow();
        ListView list = (ListView) pick.findViewById(R.id.osc003_list_local_upload_content);
        List<String> taps = new ArrayList<String>(List.of(folder.getPath().substring("/sdcard/".length()).split("/")));
        taps.addAll(List.of(names));
        for (String name : taps)
        {
            shows(list, name);
            tap(list, name);
        }
        pick.findViewById(R.id.osc000_txt_right).performClick();
        return follow();
    }

    /** Taps the home grid's feature with that title and builds the screen it starts. */
    public static Activity open(Activity home, int title)
    {
        tap((AdapterView<?>) home.findViewById(R.id.osc002_gridview), home.getString(title));
        return follow();
    }

    /** The position of the first item of a list or grid that shows the text, or -1 (also before it has items). */
    public static int position(AdapterView<?> list, String text)
    {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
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

    /** Presses a button of the dialog (DialogInterface.BUTTON_POSITIVE ...) and lets its handler run. */
    public static void press(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of the dialog's list with that text. */
    public static void choose(AlertDialog dialog, String text)
    {
        tap(dialog.getListView(), text);
    }

    /** The screen is back on top once the one it started has finished: Android resumes it. */
    public static void back(Activity screen)
    {
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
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
