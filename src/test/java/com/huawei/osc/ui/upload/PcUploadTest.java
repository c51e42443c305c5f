package com.huawei.osc.ui.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.huawei.osc.AppDriver;
import com.huawei.osc.R;
import com.huawei.osc.library.fusion.FusionField;
import com.huawei.osc.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** PC upload over Wi-Fi from the home grid, as the sample account alice: the phone's web server and a PC's posts. */
@RunWith(RobolectricTestRunner.class)
public class PcUploadTest
{
    private static final String NAME = "pc-upload-notes.bin";

    /**
     * Where the server stores an upload named NAME on the phone; the tests compare its bytes with
     * what they posted.
     */
    private final File phoneCopy = new File(FusionField.PC_UPLOAD_PATH + NAME);

    private AppDriver app;

    private Activity pc;

    /**
     * Kept so that teardown and the exit test can destroy the service, which stops the server.
     */
    private ServiceController<IJettyService> service;

    /**
     * The base URL read from the screen; get and post append paths to it.
     */
    private String address;

    @Before
    public void openPcUpload() throws Exception
    {
        app = new AppDriver();
        MainActivity home = app.home("alice", "alice123", false);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, lowest byte first
        shadowOf((WifiManager) home.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        pc = AppDriver.open(home, R.string.osc002_pc_upload);
        // Android creates the service the screen started
        service = Robolectric.buildService(IJettyService.class,
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(pc).stream().anyMatch(t -> t.startsWith("http://"))));
        address = AppDriver.texts(pc).stream().filter(t -> t.startsWith("http://")).findFirst().get();
        assertTrue(AppDriver.waitFor(() -> get("/") != null));
    }

    @After
    public void stopServer() throws Exception
    {
        // Destroys the service only if the server still reports running, since the exit test has
        // already destroyed it. It then waits for the stop before deleting the three file names
        // the tests upload.
        if (JettyServer.isRuning())
        {
            service.destroy();
            AppDriver.waitFor(() -> !JettyServer.isRuning());
        }
        phoneCopy.delete();
        new File(FusionField.PC_UPLOAD_PATH + "memo.txt").delete();
        new File(FusionField.PC_UPLOAD_PATH + "form.bin").delete();
        app.stop("alice");
    }

    /** The body of a GET of the phone's server, or null if it does not answer. */
    private String get(String path)
    {
        try
        {
            HttpURLConnection c = (HttpURLConnection) new URL(address + path).openConnection();
            c.setReadTimeout(5000); // a connection the server takes before it counts as started is never answered
            return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            // Any IOException, the read timeout included, becomes null, which setup and the exit
            // test read as "not answering yet" or "stopped".
            return null;
        }
    }

    private static byte[] bytes(File file)
    {
        try
        {
            return Files.readAllBytes(file.toPath());
        }
        catch (IOException e)
        {
            // A missing or unreadable file gives null, so assertArrayEquals against it fails
            // instead of the test throwing.
            return null;
        }
    }

    private static byte[] read(InputStream in) throws IOException
    {
        // Try-with-resources on the existing stream closes it once it has been read to the end.
        try (in)
        {
            return in.readAllBytes();
        }
    }

    /** Posts a file to /service/upload as web/file/upload.js does; the answer's status. */
    private int post(String name, byte[] content) throws IOException
    {
        // The boundary is fixed. The head carries a Filename field and then the Filedata part's
        // headers; the tail carries an Upload field and the closing boundary.
        String b = "----------Ij5GI3ei4ae0GI3KM7cH2ae0Ij5Ij5";
        String head = "--" + b + "\r\nContent-Disposition: form-data; name=\"Filename\"\r\n\r\n" + name + "\r\n--" + b
            + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + name
            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        String tail = "\r\n--" + b + "\r\nContent-Disposition: form-data; name=\"Upload\"\r\n\r\nSubmit Query\r\n--" + b
            + "--\r\n";
        return post(b, head, content, tail);
    }

    /** Posts a multipart body of that boundary: the head, the file's bytes and the tail; the answer's status. */
    private int post(String b, String head, byte[] content, String tail) throws IOException
    {
        // The body is built in memory first so its exact size is known before fixed-length
        // streaming is set.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head.getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write(tail.getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(address + "/service/upload").openConnection();
        c.setDoOutput(true);
        // Fixed-length mode sends a Content-Length header instead of a chunked body.
        c.setFixedLengthStreamingMode(body.size());
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream())
        {
            body.writeTo(out);
        }
        // getResponseCode blocks until the server answers; fileSentAgain depends on this when the
        // server holds a post while a dialog is open.
        return c.getResponseCode();
    }

    /** A few hundred KB of varied bytes. */
    private static byte[] content(int seed)
    {
        // Seed 1 gives 307201 bytes and seed 2 gives 307202, so the two contents differ in length
        // as well as in their bytes.
        byte[] bytes = new byte[300 * 1024 + seed];
        new Random(seed).nextBytes(bytes);
        bytes[bytes.length - 1] = 'x';
        return bytes;
    }

    /** Runs the main looper's tasks one by one until the condition holds (or 20 s pass). */
    private static boolean step(BooleanSupplier condition) throws InterruptedException
    {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        // The loop runs main-looper tasks itself, one at a time. An intermediate screen state,
        // such as a progress text, can then be seen before later tasks replace it.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            if (main.isIdle())
            {
                // While the looper is idle, a short sleep lets the server threads post more work.
                Thread.sleep(10);
            }
            else
            {
                main.runOneTask();
            }
        }
        // Checked once more after the loop, so a condition that became true right at the deadline
        // still counts.
        return condition.getAsBoolean();
    }

    private File cloudCopy()
    {
        // The cloud copy sits in alice's container under the driver's data folder, in the cloud
        // path resource, with NAME appended.
        return new File(app.data, "containers/alice/" + pc.getString(R.string.osc008_pcupload_filepath_cloud) + NAME);
    }

    /** Whether the page's list (getUploadedFileList) shows the file with that status. */
    private boolean listed(int status)
    {
        String list = get("/service/api?method=getUploadedFileList");
        // Matches the exact JSON text with no spaces and the filename before the status, so a
        // change in field order or spacing fails the check. A null answer counts as not listed.
        return list != null && list.contains("\"filename\":\"" + NAME + "\",\"status\":" + status);
    }

    @Test
    public void addressAnswersThePageAndExitStopsTheServer() throws Exception
    {
        // The page must equal assets/web/index.html exactly.
        String page = new String(read(pc.getAssets().open("web/index.html")), StandardCharsets.UTF_8);
        assertEquals(page, get("/"));
        assertTrue(get("/service/file/upload.js").contains("Submit Query"));
        pc.findViewById(R.id.osc000_txt_left).performClick();
        AlertDialog exit = AppDriver.dialog();
        assertEquals(pc.getString(R.string.osc008_pcupload_exit_alert_msg), shadowOf(exit).getMessage());
        // Confirming only records a stop request, so the test checks that request and then
        // destroys the service itself to see the server stop.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IJettyService.class.getName(),
            shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(AppDriver.waitFor(() -> get("/") == null));
        assertTrue(AppDriver.follow() instanceof MainActivity);
    }

    @Test
    public void fileFromPcGoesToThePhoneThenToTheCloud() throws Exception
    {
        byte[] content = content(1);
        assertEquals(200, post(NAME, content));
        assertArrayEquals(content, bytes(phoneCopy));
        String transfer = pc.getString(R.string.osc008_pcupload_transfer);
        // step is used so that the transfer label and "50%" are caught while the upload is still
        // in progress.
        assertTrue(step(() -> AppDriver.texts(pc).containsAll(Arrays.asList(NAME, transfer, "50%"))));
        // Waits for status 4 in the list before checking the cloud copy.
        assertTrue(AppDriver.waitFor(() -> listed(4)));
        assertArrayEquals(content, bytes(cloudCopy()));
        // 21 bytes repeated 100 times gives 2100 bytes, and the CRLF pairs inside the data are the
        // same sequence that separates multipart parts.
        byte[] memo = "Dear Ann,\r\nsee you.\r\n".repeat(100).getBytes(StandardCharsets.UTF_8);
        assertEquals(200, post("memo.txt", memo));
        assertArrayEquals(memo, bytes(new File(FusionField.PC_UPLOAD_PATH + "memo.txt")));
        // a browser's own form: the file part alone, shorter than the form the servlet expects
        String b = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
        assertEquals(200, post(b, "--" + b + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"form.bin\""
            + "\r\nContent-Type: application/octet-stream\r\n\r\n", content, "\r\n--" + b + "--\r\n"));
        assertArrayEquals(content, bytes(new File(FusionField.PC_UPLOAD_PATH + "form.bin")));
    }

    @Test
    public void fileSentAgain() throws Exception
    {
        byte[] first = content(1);
        post(NAME, first);
        // The first post's status 2 must be seen before the repost, which is then refused with the
        // "uploading" toast.
        assertTrue(step(() -> listed(2)));
        post(NAME, first);
        String refused = pc.getString(R.string.osc008_pcupload_file_uploading, NAME);
        assertTrue(AppDriver.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppDriver.waitFor(() -> listed(4)));
        byte[] second = content(2);
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE})
        {
            // The post runs on another thread because the server answers it only after the dialog
            // is clicked, and clicking happens on the test thread.
            CompletableFuture<Integer> again = CompletableFuture.supplyAsync(() -> {
                try
                {
                    return post(NAME, second);
                }
                catch (IOException e)
                {
                    return 0;
                }
            });
            assertTrue(AppDriver.waitFor(() -> AppDriver.dialog() != null));
            assertEquals(pc.getString(R.string.osc008_pcupload_file_exist), shadowOf(AppDriver.dialog()).getMessage());
            // the post waits for an answer: back does not take the question away
            AppDriver.dialog().onBackPressed();
            assertNotNull(AppDriver.dialog());
            AppDriver.dialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Waits for the post to finish before reading phoneCopy; its status is not checked,
            // and an IOException gives 0.
            again.get(20, TimeUnit.SECONDS);
            // The negative button runs first and keeps the first bytes; the positive button then
            // replaces them with the second, so the second round shows a change.
            assertArrayEquals(button == AlertDialog.BUTTON_NEGATIVE ? first : second, bytes(phoneCopy));
        }
    }
}
