// A replacement of the OSC server for tests and the local start, not the real service: it answers the
// OSC client's requests from the accounts and files kept in a local data folder (Jetty 6, which keeps
// response header names as written; the client reads them case-sensitively).
package oscserver;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.Request;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.handler.AbstractHandler;

/**
 * OSC server replacement.
 * <p>
 * Data folder:
 * <ul>
 * <li>{@code accounts.txt}: one account a line, {@code name|password|real name|user type|corporation|quota},
 * user type 0 personal / 1 corporate, corporation empty for personal accounts, quota in bytes;
 * blank lines and lines starting with '#' are skipped.</li>
 * <li>{@code containers/<name>/}: the account's container (its folders and files); the container id is the
 * account name. Missing container folders are made at start.</li>
 * <li>{@code client/}: files served as they are under {@code /client/} (versionupdate.xml).</li>
 * </ul>
 * Keys: an account's access key is "ak-" + name, its secret key "sk-" + name; the resource libraries' common
 * keys are ak-reslib / sk-reslib. Only the access key is checked.
 * <p>
 * Endpoints: {@link #route} dispatches on method + path; the file service under {@link #FSINTF}
 * ({@link #fileService}) on method + sub-resource (the first query key). New endpoints are new cases there.
 */
public class OscServer
{
    /** Path under which the file service is served (cloudfsaddress = 127.0.0.1:port + FSINTF). */
    static final String FSINTF = "/oss/fsintf";

    private final File dataDir;

    /** Accounts by name (= container id), in file order. */
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    private Server server;

    private int port;

    /** One line of accounts.txt. */
    static class Account
    {
        String name, password, realName, corporation;

        int userType;

        long quota;

        String accessKey()
        {
            return "ak-" + name;
        }

        String secretKey()
        {
            return "sk-" + name;
        }
    }

    /**
     * Reads the accounts of a data folder and makes the missing container folders.
     *
     * @param dataDir data folder (accounts.txt, containers/, client/)
     * @throws IOException accounts.txt unreadable
     */
    public OscServer(File dataDir) throws IOException
    {
        this.dataDir = dataDir;
        for (String line : Files.readAllLines(new File(dataDir, "accounts.txt").toPath(), StandardCharsets.UTF_8))
        {
            if (line.trim().isEmpty() || line.startsWith("#"))
            {
                continue;
            }
            String[] f = line.split("\\|", -1);
            Account a = new Account();
            a.name = f[0].trim();
            a.password = f[1].trim();
            a.realName = f[2].trim();
            a.userType = Integer.parseInt(f[3].trim());
            a.corporation = f[4].trim();
            a.quota = Long.parseLong(f[5].trim());
            accounts.put(a.name, a);
            container(a).mkdirs();
        }
    }

    /**
     * Starts serving on 127.0.0.1.
     *
     * @param port port, 0 for a free one
     * @return the port bound
     * @throws Exception Jetty failed to start
     */
    public int start(int port) throws Exception
    {
        SocketConnector connector = new SocketConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server = new Server();
        server.addConnector(connector);
        server.setHandler(new AbstractHandler()
        {
            public void handle(String target, HttpServletRequest req, HttpServletResponse res, int dispatch)
                throws IOException
            {
                ((Request) req).setHandled(true);
                route(req, res);
            }
        });
        server.start();
        this.port = connector.getLocalPort();
        return this.port;
    }

    /**
     * Stops serving.
     *
     * @throws Exception Jetty failed to stop
     */
    public void stop() throws Exception
    {
        server.stop();
    }

    /** Dispatch on method + path. */
    private void route(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String path = req.getRequestURI();
        String route = req.getMethod() + " " + path;
        if (path.startsWith(FSINTF + "/"))
        {
            fileService(req, res, path.substring(FSINTF.length()));
        }
        else if (route.startsWith("GET /client/"))
        {
            clientFile(res, decodePath(path.substring("/client/".length())));
        }
        else if ("GET /rest/authen".equals(route))
        {
            authen(req, res);
        }
        else
        {
            unsupported(req, res);
        }
    }

    /** GET /rest/authen: log in with the headers userid, password and optional domain (= corporation). */
    private void authen(HttpServletRequest req, HttpServletResponse res)
    {
        Account a = accounts.get(header(req, "userid"));
        String domain = header(req, "domain");
        if (a == null || (domain != null && !domain.isEmpty() && !domain.equals(a.corporation)))
        {
            res.setStatus(404);
            return;
        }
        if (!a.password.equals(header(req, "password")))
        {
            res.setStatus(401);
            return;
        }
        res.setHeader("containerid", a.name);
        res.setHeader("accesskey", a.accessKey());
        res.setHeader("secretkey", a.secretKey());
        res.setHeader("CommonResLibAccessKey", "ak-reslib");
        res.setHeader("CommonResLibSecretKey", "sk-reslib");
        res.setHeader("realname", URLEncoder.encode(a.realName, StandardCharsets.UTF_8));
        res.setHeader("usertype", String.valueOf(a.userType));
        res.setHeader("username", a.name);
        res.setHeader("accountid", a.name);
        res.setHeader("corporationid", a.corporation);
        res.setHeader("cloudfsaddress", "127.0.0.1:" + port + FSINTF);
    }

    /**
     * File service: /{container}[/path][?sub...]. The Authorization access key must be the container owner's;
     * then dispatch on method + sub-resource.
     */
    private void fileService(HttpServletRequest req, HttpServletResponse res, String rest) throws IOException
    {
        int slash = rest.indexOf('/', 1);
        Account owner = accounts.get(decodePath(slash < 0 ? rest.substring(1) : rest.substring(1, slash)));
        String auth = req.getHeader("Authorization");
        if (owner == null || req.getHeader("Date") == null || auth == null
            || !auth.startsWith("OSC " + owner.accessKey() + ":"))
        {
            error(res, 403, "ErrorSign", "the access key is not the container owner's");
            return;
        }
        String query = req.getQueryString();
        String sub = query == null ? "" : query.split("[&=]")[0];
        switch (req.getMethod() + " " + sub)
        {
            case "GET property":
                property(res, owner);
                break;
            default:
                unsupported(req, res);
        }
    }

    /** GET /{container}?property: quota and stored bytes as headers. */
    private void property(HttpServletResponse res, Account owner) throws IOException
    {
        long used;
        try (Stream<Path> files = Files.walk(container(owner).toPath()))
        {
            used = files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
        }
        res.setHeader("x-cdmi-container-totalsize", String.valueOf(owner.quota));
        res.setHeader("x-cdmi-container-usedsize", String.valueOf(used));
    }

    /** GET /client/{name}: a file of the client/ folder, 404 without body if absent. */
    private void clientFile(HttpServletResponse res, String name) throws IOException
    {
        File f = new File(new File(dataDir, "client"), name);
        if (!f.isFile())
        {
            res.setStatus(404);
            return;
        }
        res.setContentLength((int) f.length());
        Files.copy(f.toPath(), res.getOutputStream());
    }

    private File container(Account a)
    {
        return new File(new File(dataDir, "containers"), a.name);
    }

    private void unsupported(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String query = req.getQueryString();
        error(res, 400, "Invalid Parameter", "not served: " + req.getMethod() + " " + req.getRequestURI()
            + (query == null ? "" : "?" + query));
    }

    /** Answers the Error body the client parses. */
    private static void error(HttpServletResponse res, int status, String code, String message) throws IOException
    {
        res.setStatus(status);
        res.setContentType("text/xml; charset=UTF-8");
        res.getOutputStream().write(("<Error><Code>" + xml(code) + "</Code><Message>" + xml(message)
            + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static String xml(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A request header form-decoded (the client URL-encodes all but Date and Authorization), or null. */
    private static String header(HttpServletRequest req, String name)
    {
        String v = req.getHeader(name);
        return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    /** A URL path part decoded ('+' stays '+'). */
    private static String decodePath(String s)
    {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /**
     * Runs the server until the process ends.
     *
     * @param args port (default 18080), data folder (default stubs/server/data)
     * @throws Exception start failed
     */
    public static void main(String[] args) throws Exception
    {
        File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        int port = new OscServer(dir).start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("OSC server replacement on http://127.0.0.1:" + port + " with data " + dir);
    }
}
