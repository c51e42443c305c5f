// A replacement of the OSC server for tests and the local start, not the real service: it answers the
// OSC client's requests from the accounts and files kept in a local data folder (Jetty 6, which keeps
// response header names as written; the client reads them case-sensitively).
package oscserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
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
 * <li>{@code shares.txt} (made by the server): one grant a line, {@code sharer|/folder/|grantee|type|permission},
 * type 1 user / 0 group.</li>
 * <li>{@code versions/<container>/<path of the file>/<versionId>} (made by the server): the bytes of each replaced
 * version of a file, versionId = that version's last-modified time in ms.</li>
 * <li>{@code uploads/<uploadID>/} (made by the server): a part upload's session, its parts named by number.</li>
 * <li>{@code tags.txt} (made by the server): one file a line, {@code container/path|tags}.</li>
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
        else if ("PUT /rest/share/setshare".equals(route))
        {
            setShare(req, res);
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
     * PUT /rest/share/setshare: headers userid (the sharer's account id) and path (the folder, with or without its
     * container); the ACL body's units replace the grants of that folder in shares.txt, none ends the share.
     */
    private synchronized void setShare(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String owner = header(req, "userid");
        String path = header(req, "path");
        path = (path.startsWith("/") ? path : path.substring(path.indexOf('/'))).replaceAll("/?$", "/");
        String prefix = owner + "|" + path + "|";
        File file = new File(dataDir, "shares.txt");
        List<String> grants = new ArrayList<String>();
        if (file.isFile())
        {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            {
                if (!line.startsWith(prefix))
                {
                    grants.add(line);
                }
            }
        }
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher unit = Pattern.compile("<grantee>(.*?)</grantee><type>(.*?)</type><controlpermission>(.*?)"
            + "</controlpermission>").matcher(body);
        while (unit.find())
        {
            grants.add(prefix + unit.group(1) + "|" + unit.group(2) + "|" + unit.group(3));
        }
        Files.write(file.toPath(), grants, StandardCharsets.UTF_8);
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
        String path = slash < 0 ? null : decodePath(rest.substring(slash));
        File target = path == null ? container(owner) : new File(container(owner), path);
        switch (req.getMethod() + " " + sub)
        {
            case "GET property":
                if (path == null)
                {
                    property(res, owner);
                }
                else if (target.isFile())
                {
                    res.setHeader("x-cdmi-file-size", String.valueOf(target.length()));
                }
                else
                {
                    error(res, 404, "NoSourceObject", "file not found");
                }
                break;
            case "GET ":
            case "GET marker":
            case "GET maxresults":
                if (path != null && path.endsWith("/"))
                {
                    list(req, res, owner.name, target, false);
                }
                else
                {
                    unsupported(req, res);
                }
                break;
            case "GET search":
                list(req, res, owner.name, target, true);
                break;
            case "PUT ":
                if (path != null && path.endsWith("/"))
                {
                    createFolder(res, target);
                }
                else
                {
                    upload(req, res, owner, path, target);
                }
                break;
            case "PUT uploads":
                initiateUpload(req, res, target);
                break;
            case "PUT partID":
                uploadPart(req, res);
                break;
            case "PUT uploadID":
                completeUpload(req, res, owner, path, target);
                break;
            case "DELETE uploadID":
                cancelUpload(req, res);
                break;
            case "PUT uploadRepeat":
                uploadRepeat(req, res, owner, path, target);
                break;
            case "PUT tags":
                tags(req, res, owner, path, target);
                break;
            case "DELETE ":
                delete(res, target);
                break;
            case "PUT rename":
            case "PUT move":
            case "PUT copy":
                transfer(req, res, sub, target);
                break;
            default:
                unsupported(req, res);
        }
    }

    /**
     * GET /{c}/dir/[?marker=m][&maxresults=n]: the folder's items as Files XML, by name, paged after the marker
     * (the last name of the page before); with ?search&searchkey=k the items in the folder and below whose name
     * contains k, ignoring case.
     */
    private void list(HttpServletRequest req, HttpServletResponse res, String containerId, File dir, boolean search)
        throws IOException
    {
        if (!dir.isDirectory())
        {
            error(res, 404, "The folder does not exist", "no folder " + req.getRequestURI());
            return;
        }
        List<File> items;
        try (Stream<Path> files = search ? Files.walk(dir.toPath()).skip(1) : Files.list(dir.toPath()))
        {
            String key = search ? req.getParameter("searchkey").toLowerCase(Locale.ROOT) : "";
            items = files.map(Path::toFile).filter(f -> f.getName().toLowerCase(Locale.ROOT).contains(key))
                .sorted(Comparator.comparing(File::getPath)).collect(Collectors.toList());
        }
        String marker = req.getParameter("marker");
        String max = req.getParameter("maxresults");
        int from = 0;
        while (marker != null && from < items.size() && items.get(from).getName().compareTo(marker) <= 0)
        {
            from++;
        }
        int to = max == null ? items.size() : Math.min(items.size(), from + Integer.parseInt(max));
        String root = dataRoot(containerId).getPath();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Files>");
        for (File f : items.subList(from, to))
        {
            BasicFileAttributes attrs = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
            xml.append("<File><Name>").append(xml(f.getName())).append("</Name><Type>")
                .append(f.isDirectory() ? "Folder" : "File").append("</Type><Size>")
                .append(f.isDirectory() ? 0 : f.length()).append("</Size><CreateTime>")
                .append(time.format(new Date(attrs.creationTime().toMillis()))).append("</CreateTime><LastModifyTime>")
                .append(time.format(new Date(f.lastModified()))).append("</LastModifyTime><CanonicalName>/")
                .append(xml(containerId + f.getPath().substring(root.length()))).append("</CanonicalName></File>");
        }
        if (to < items.size())
        {
            xml.append("<NextMarker>").append(xml(items.get(to - 1).getName())).append("</NextMarker>");
        }
        xml.append("<Count>").append(to - from).append("</Count></Files>");
        res.setContentType("text/xml; charset=UTF-8");
        res.getOutputStream().write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** PUT /{c}/dir/new/: makes the folder; its parent must exist, the name must be free. */
    private void createFolder(HttpServletResponse res, File dir) throws IOException
    {
        if (!dir.getParentFile().isDirectory())
        {
            error(res, 404, "NoSuchFolder", "the parent folder does not exist");
        }
        else if (dir.exists())
        {
            error(res, 409, "ObjectAlreadyExists", "the original parent folder has been in exsitence for the same name"
                + " file or folder");
        }
        else
        {
            dir.mkdir();
        }
    }

    /** DELETE /{c}/dir/ (with its contents) or /{c}/dir/name. */
    private void delete(HttpServletResponse res, File target) throws IOException
    {
        if (!target.exists())
        {
            error(res, 404, "NoSourceObject", "file not found");
            return;
        }
        try (Stream<Path> files = Files.walk(target.toPath()))
        {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    /**
     * PUT /{c}/new/path?rename|move|copy: the source is the header x-cdmi-path-name (/{container}/path, folders
     * ending in '/'); the target's folder must exist and its name be free (x-cdmi-conflict-handle or
     * x-cdmi-overwrite "true" replaces a file).
     */
    private void transfer(HttpServletRequest req, HttpServletResponse res, String sub, File target) throws IOException
    {
        String source = header(req, "x-cdmi-path-name");
        int slash = source == null ? -1 : source.indexOf('/', 1);
        File from = slash < 0 ? null : new File(dataRoot(source.substring(1, slash)), source.substring(slash));
        boolean replace = "true".equals(header(req, "x-cdmi-overwrite")) || header(req, "x-cdmi-conflict-handle") != null;
        if (from == null || !from.exists())
        {
            error(res, 404, "NoSourceObject", "the source does not exist");
        }
        else if (!target.getParentFile().isDirectory())
        {
            error(res, 404, "NoSuchFolder", "the target folder does not exist");
        }
        else if (from.isDirectory() && (target.getPath() + "/").startsWith(from.getPath() + "/"))
        {
            error(res, 409, "Recursive Copy", "a folder can't go into itself");
        }
        else if (target.exists() && !(replace && target.isFile() && from.isFile()))
        {
            error(res, 409, "ObjectAlreadyExists", "the original parent folder has been in exsitence for the same name"
                + " file or folder");
        }
        else if ("copy".equals(sub))
        {
            Path to = target.toPath();
            try (Stream<Path> files = Files.walk(from.toPath()))
            {
                for (Path p : (Iterable<Path>) files::iterator)
                {
                    Files.copy(p, to.resolve(from.toPath().relativize(p).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        else
        {
            Files.move(from.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * PUT /{c}/dir/name: stores the body as the file. Its folder must exist; an existing file is replaced only with
     * x-cdmi-overwrite "true", its old bytes kept as a version.
     */
    private void upload(HttpServletRequest req, HttpServletResponse res, Account owner, String path, File target)
        throws IOException
    {
        if (writable(req, res, target))
        {
            keepVersion(owner, path, target);
            Files.copy(req.getInputStream(), target.toPath());
        }
    }

    /**
     * Whether a file may be written at the target: its folder exists (else NoSuchFolder) and it is new or
     * x-cdmi-overwrite is "true" (else ObjectAlreadyExists). Answers the Error when not.
     */
    private static boolean writable(HttpServletRequest req, HttpServletResponse res, File target) throws IOException
    {
        if (target == null || !target.getParentFile().isDirectory())
        {
            error(res, 404, "NoSuchFolder", "the parent folder does not exist");
            return false;
        }
        if (target.isDirectory() || (target.exists() && !"true".equals(header(req, "x-cdmi-overwrite"))))
        {
            error(res, 409, "ObjectAlreadyExists", "the original parent folder has been in exsitence for the same name"
                + " file or folder");
            return false;
        }
        return true;
    }

    /** Moves an existing file's bytes to versions/{c}/{path}/{its last-modified ms} before it is replaced. */
    private void keepVersion(Account owner, String path, File target) throws IOException
    {
        if (target.isFile())
        {
            File dir = new File(new File(new File(dataDir, "versions"), owner.name), path);
            dir.mkdirs();
            Files.move(target.toPath(), new File(dir, String.valueOf(target.lastModified())).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * PUT /{c}/dir/name?uploads: starts a part upload (same checks as a whole upload) in a new session folder
     * uploads/{uploadID}/; answers InitiatePartUpLoad with the UploadID.
     */
    private void initiateUpload(HttpServletRequest req, HttpServletResponse res, File target) throws IOException
    {
        if (writable(req, res, target))
        {
            String id = UUID.randomUUID().toString().replace("-", "");
            new File(new File(dataDir, "uploads"), id).mkdirs();
            res.setContentType("text/xml; charset=UTF-8");
            res.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><InitiatePartUpLoad><UploadID>" + id
                + "</UploadID></InitiatePartUpLoad>").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The session folder of the query's uploadID, null if there is none. */
    private File session(HttpServletRequest req)
    {
        String id = req.getParameter("uploadID");
        File dir = new File(new File(dataDir, "uploads"), id == null ? "" : id);
        return id != null && id.matches("\\w+") && dir.isDirectory() ? dir : null;
    }

    /**
     * PUT /{c}/dir/name?partID=n&uploadID=U: stores the body as part n of the session. A session changes one request
     * at a time (synchronized), so a cancel or a complete never meets a part half written.
     */
    private synchronized void uploadPart(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        byte[] body = req.getInputStream().readAllBytes();
        File dir = session(req);
        String part = req.getParameter("partID");
        if (dir == null || !part.matches("\\d+"))
        {
            error(res, 404, "NoSuchUpload", "no upload session " + req.getParameter("uploadID"));
            return;
        }
        Files.write(new File(dir, part).toPath(), body);
    }

    /** DELETE /{c}/dir/name?uploadID=U: ends the session, its parts dropped. */
    private synchronized void cancelUpload(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        File dir = session(req);
        if (dir == null)
        {
            error(res, 404, "NoSuchUpload", "no upload session " + req.getParameter("uploadID"));
        }
        else
        {
            delete(res, dir);
        }
    }

    /**
     * PUT /{c}/dir/name?uploadID=U with a PartUpLoadList body: joins the listed parts into the file (its folder must
     * still exist; whether it may replace a file was settled at the start), ends the session and answers the file's
     * name and size.
     */
    private synchronized void completeUpload(HttpServletRequest req, HttpServletResponse res, Account owner,
        String path, File target) throws IOException
    {
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        File dir = session(req);
        Matcher part = Pattern.compile("<PartID>(\\d+)</PartID>").matcher(body);
        List<File> parts = new ArrayList<File>();
        while (dir != null && part.find())
        {
            parts.add(new File(dir, part.group(1)));
        }
        if (parts.isEmpty() || !parts.stream().allMatch(File::isFile))
        {
            error(res, 404, "NoSuchUpload", "no such upload or part");
        }
        else if (target == null || !target.getParentFile().isDirectory())
        {
            error(res, 404, "NoSuchFolder", "the parent folder does not exist");
        }
        else
        {
            keepVersion(owner, path, target);
            try (OutputStream out = Files.newOutputStream(target.toPath()))
            {
                for (File f : parts)
                {
                    Files.copy(f.toPath(), out);
                }
            }
            delete(res, dir);
            res.setHeader("x-cdmi-file-size", String.valueOf(target.length()));
            res.setContentType("text/xml; charset=UTF-8");
            res.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompletePartUpLoad><Name>"
                + xml(target.getName()) + "</Name><Size>" + target.length() + "</Size></CompletePartUpLoad>")
                .getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * PUT /{c}/dir/name?uploadRepeat with a PutRepeatFileRequest body (sha, length): when a file of that SHA-1 and
     * length is stored in the container, copies it to the target (same checks as a whole upload); else an Error, and
     * the client sends the bytes.
     */
    private void uploadRepeat(HttpServletRequest req, HttpServletResponse res, Account owner, String path,
        File target) throws IOException
    {
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<sha>(.*)</sha><length>(\\d+)</length>").matcher(body);
        File same = null;
        if (m.find() && !m.group(1).isEmpty())
        {
            long length = Long.parseLong(m.group(2));
            try (Stream<Path> files = Files.walk(container(owner).toPath()))
            {
                same = files.map(Path::toFile).filter(f -> f.isFile() && f.length() == length
                    && m.group(1).equalsIgnoreCase(sha1(f))).findFirst().orElse(null);
            }
        }
        if (same == null)
        {
            error(res, 404, "NoSourceObject", "no stored file has that content");
        }
        else if (writable(req, res, target))
        {
            keepVersion(owner, path, target);
            Files.copy(same.toPath(), target.toPath());
        }
    }

    /** The SHA-1 of a file's bytes, lower-case hex. */
    private static String sha1(File f)
    {
        try (InputStream in = Files.newInputStream(f.toPath()))
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[65536];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer))
            {
                md.update(buffer, 0, n);
            }
            return String.format("%040x", new BigInteger(1, md.digest()));
        }
        catch (IOException | NoSuchAlgorithmException e)
        {
            return "";
        }
    }

    /**
     * PUT /{c}/dir/name?tags: keeps the header x-cdmi-tags (a '|' list) for the file in tags.txt, one file a line
     * {@code container/path|tags}.
     */
    private synchronized void tags(HttpServletRequest req, HttpServletResponse res, Account owner, String path,
        File target) throws IOException
    {
        if (target == null || !target.isFile())
        {
            error(res, 404, "NoSourceObject", "file not found");
            return;
        }
        String key = owner.name + path + "|";
        File file = new File(dataDir, "tags.txt");
        List<String> lines = new ArrayList<String>();
        if (file.isFile())
        {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
            {
                if (!line.startsWith(key))
                {
                    lines.add(line);
                }
            }
        }
        lines.add(key + header(req, "x-cdmi-tags"));
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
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
        return dataRoot(a.name);
    }

    /** The folder that holds a container's files. */
    private File dataRoot(String containerId)
    {
        return new File(new File(dataDir, "containers"), containerId);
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
