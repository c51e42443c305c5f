package com.huawei.osc.library.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.osc.library.OSClibraryApplication;
import com.huawei.osc.library.logic.model.DownloadModule;
import com.huawei.osc.library.oscobject.Error;
import com.huawei.osc.library.oscobject.Files;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.handler.AbstractHandler;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled from a fixed seed in startServer, so a downloaded file can be compared byte for byte.
     */
    private final byte[] content = new byte[20000];

    /** raw header values of the requests the server received */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    /** listener calls: requestId, result, error, headers */
    private final List<Object[]> events = new ArrayList<>();

    /**
     * Calls are appended in arrival order, so progress reports come before the final entry.
     */
    private final Request.RequestCompletedListener listener =
            (id, result, error, headers) -> events.add(new Object[] {id, result, error, headers});

    private Server server;

    private String base;

    @Before
    public void startServer() throws Exception {
        // Seed 1 gives the same 20000 bytes on every run.
        new Random(1).nextBytes(content);
        server = new Server();
        // No port is set on the connector; the actual port is read back with getLocalPort after
        // start.
        SocketConnector connector = new SocketConnector();
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, HttpServletRequest req, HttpServletResponse resp, int dispatch)
                    throws IOException {
                ((org.mortbay.jetty.Request) req).setHandled(true);
                // Only these four headers are recorded, and a later request overwrites an earlier
                // value under the same name.
                for (String name : new String[] {"x-cdmi-path-name", "Date", "Authorization", "Range"}) {
                    if (req.getHeader(name) != null) {
                        seen.put(name, req.getHeader(name));
                    }
                }
                if (target.equals("/c1/dir/")) {
                    resp.setHeader("containerid", "c1");
                    resp.getWriter().write(ObjectFactoryTest.FILES);
                } else if (target.equals("/c1/dir/f.bin")) {
                    // The offset comes from stripping every non-digit from Range, so bytes=5000-
                    // gives 5000. Every request to this path must therefore carry a Range header.
                    int from = Integer.parseInt(req.getHeader("Range").replaceAll("\\D", ""));
                    resp.setStatus(206);
                    // Answers 206 with the bytes from that offset to the end, so a resumed
                    // download receives only the missing part.
                    resp.getOutputStream().write(content, from, content.length - from);
                } else {
                    resp.setStatus(404);
                    resp.getWriter().write("<Error><Code>NoSuchFile</Code><Message>no such object</Message></Error>");
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + connector.getLocalPort();
        // Points the library's request URL at this server, so the API calls in the download test
        // reach the handler above.
        OSClibraryApplication.getInstance().setFsintfRequestUrl(base);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** idles the main looper until the last listener call is no progress report */
    private Object[] awaitResult() throws InterruptedException {
        // Gives up after 10 seconds. On timeout it returns whatever call came last, and it throws
        // if none came.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end
                && (events.isEmpty() || events.get(events.size() - 1)[1] instanceof DownloadModule)) {
            // Idling runs the callbacks posted to the main looper, and the sleep gives the request
            // thread time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return events.get(events.size() - 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestEncodesHeadersAndDeliversErrors() throws Exception {
        // The path value contains slashes and a space, so its encoding can be observed on the
        // wire.
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("x-cdmi-path-name", "Date", "Authorization"));
        ArrayList<String> values = new ArrayList<>(
                Arrays.asList("/c1/a b/", "Tue, 05 Mar 2013 08:00:00 GMT", "OSC ak:x+y/z="));
        // executeThreadSwitch takes the target path; together with the base URL it reaches the
        // handler's /c1/dir/ branch.
        new Request(base, OSClibraryApplication.getOSCRestfulGeneralServiceAPI(), 1, 0, 454, 2, null, null,
                keys, values, null, listener, true, false).executeThreadSwitch("/c1/dir/");
        Object[] done = awaitResult();
        assertTrue(done[1] instanceof Files);
        Map<String, String> headers = (Map<String, String>) done[3];
        // Besides the response headers, such as containerid set by the handler, the listener's map
        // carries the status code under HttpManager.STATUSCODE.
        assertEquals("200", headers.get(HttpManager.STATUSCODE));
        assertEquals("c1", headers.get("containerid"));
        // Only x-cdmi-path-name is form-encoded: each slash becomes %2F and the space becomes +.
        // Date and Authorization, which also contain spaces, + and /, arrive unchanged.
        assertEquals("%2Fc1%2Fa+b%2F", seen.get("x-cdmi-path-name"));
        assertEquals("Tue, 05 Mar 2013 08:00:00 GMT", seen.get("Date"));
        assertEquals("OSC ak:x+y/z=", seen.get("Authorization"));

        // Cleared so that awaitResult waits for the second request instead of returning the first
        // result.
        events.clear();
        new Request(base, OSClibraryApplication.getOSCRestfulGeneralServiceAPI(), 1, 0, 454, 2, null, null,
                keys, values, null, listener, true, false).executeThreadSwitch("/c1/missing/");
        done = awaitResult();
        // The 404 gives a null result, together with the Error parsed from the response body.
        assertNull(done[1]);
        assertEquals("NoSuchFile", ((Error) done[2]).getErrorCode());
    }

    /**
     * Fetches name from /dir/ in container c1 into dir, declaring the full content length and
     * starting at offset. The server sees the path /c1/dir/name.
     */
    private void download(String dir, String name, long offset) {
        OSClibraryApplication.getOSCRestfulGeneralServiceAPI().downloadFile("c1", "ak", "sk", "/dir/", name, dir,
                null, content.length, offset, true, listener::OnRequestCompleted, 0);
    }

    @Test
    public void downloadWritesResumesAndReportsProgress() throws Exception {
        // The down/ subfolder does not exist beforehand, so the download has to create it for the
        // file to appear.
        String dir = tmp.getRoot().getPath() + "/down/";
        download(dir, "f.bin", 0);
        Object[] done = awaitResult();
        assertNull(done[2]);
        assertArrayEquals(content, java.nio.file.Files.readAllBytes(Paths.get(dir + "f.bin")));
        // The entry before the final one is the last progress report, and it must show 20000 of
        // 20000 bytes.
        DownloadModule last = (DownloadModule) events.get(events.size() - 2)[1];
        assertEquals(content.length, last.downloadedLength);
        assertEquals(content.length, last.fileLength);

        // Truncating the file to 5000 bytes simulates an interrupted download. The resumed
        // download must request bytes=5000- and append only the rest, giving back the whole
        // content.
        RandomAccessFile part = new RandomAccessFile(dir + "f.bin", "rw");
        part.setLength(5000);
        part.close();
        events.clear();
        download(dir, "f.bin", 5000);
        awaitResult();
        assertEquals("bytes=5000-", seen.get("Range"));
        assertArrayEquals(content, java.nio.file.Files.readAllBytes(Paths.get(dir + "f.bin")));

        events.clear();
        // gone.bin falls into the 404 branch, and the download reports an Error whose message
        // contains file not found.
        download(dir, "gone.bin", 0);
        done = awaitResult();
        assertTrue(((Error) done[2]).getErrorMessage().contains("file not found"));
    }
}
