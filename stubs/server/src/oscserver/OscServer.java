// A replacement of the OSC server for tests and the local start, not the real service: it answers the
// OSC client's requests from the accounts and files kept in a local data folder (Jetty 6, which keeps
// response header names as written; the client reads them case-sensitively).
package oscserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.RandomAccessFile;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.SecureRandom;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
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
 * <li>{@code libraries.txt}: one resource library a line,
 * {@code guid|container|path|display name|permission|type|corporation|users}, permission a comma list (R read,
 * W write), type 0 corporation / 1 department / 2 group, users a comma list of the accounts that may use it
 * (empty: every account of the corporation). Its files are in {@code containers/<container>/}.</li>
 * <li>{@code client/}: files served as they are under {@code /client/} (versionupdate.xml).</li>
 * <li>{@code shares.txt}: one grant a line, {@code sharer|/folder/|grantee|type|permission}, type 1 user (grantee =
 * account name) / 0 group (grantee = group id); setshare and delshare rewrite it.</li>
 * <li>{@code groups.txt}: one group a line, {@code id|name|corporation|member,member...}.</li>
 * <li>{@code shares-seen.txt} (made by the server): {@code user|sharer|/folder/} for each share the user has
 * fetched with getothershareinfo (no longer new).</li>
 * <li>{@code versions/<container>/<path of the file>/<versionId>}: the bytes of each version a file replaced;
 * versionId = that version's last-modified time in milliseconds (the current file's id is its own lastModified).</li>
 * <li>{@code links.txt} (made by the server): one external link a line, {@code token|container|/path of the file}.</li>
 * <li>{@code uploads/<uploadID>/} (made by the server): a part upload's session, its parts named by number.</li>
 * <li>{@code tags.txt} (made by the server): one file a line, {@code container/path|tags}.</li>
 * </ul>
 * Keys: an account's access key is "ak-" + name, its secret key "sk-" + name; the resource libraries' common
 * keys are ak-reslib / sk-reslib; a grantee reads the folders shared with it with "ak-share-" / "sk-share-" +
 * its name. Only the access key is checked.
 * <p>
 * Endpoints: {@link #route} dispatches on method + path; the file service under {@link #FSINTF}
 * ({@link #fileService}) on method + sub-resource (the first query key). New endpoints are new cases there.
 */
public class OscServer
{
    /** Path under which the file service is served (cloudfsaddress = 127.0.0.1:port + FSINTF). */
    static final String FSINTF = "/oss/fsintf";

    /** Path of the external links made by setweblink (LINK + token). */
    static final String LINK = "/link/";

    /** Largest width and height of a picture's thumbnail. */
    static final int THUMB_SIZE = 32;

    private final File dataDir;

    /** Accounts by name (= container id), in file order. */
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    /** Resource libraries by container id, in file order. */
    private final Map<String, Library> libraries = new LinkedHashMap<String, Library>();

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

    /** One line of libraries.txt. */
    static class Library
    {
        String guid, container, path, displayName, permission, type, corporation;

        List<String> users;

        /** A member of the library's corporation, and one of its users if it names them. */
        boolean usableBy(Account a)
        {
            return corporation.equals(a.corporation) && (users.isEmpty() || users.contains(a.name));
        }
    }

    /**
     * Reads the accounts and resource libraries of a data folder and makes the missing container folders.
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
        for (String line : lines("libraries.txt"))
        {
            String[] f = line.split("\\|", -1);
            Library l = new Library();
            l.guid = f[0].trim();
            l.container = f[1].trim();
            l.path = f[2].trim();
            l.displayName = f[3].trim();
            l.permission = f[4].trim();
            l.type = f[5].trim();
            l.corporation = f[6].trim();
            l.users = f[7].trim().isEmpty() ? new ArrayList<String>() : List.of(f[7].trim().split(","));
            libraries.put(l.container, l);
            dataRoot(l.container).mkdirs();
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
        else if ("GET /rest/resource".equals(route))
        {
            resourceList(req, res);
        }
        else if ("PUT /rest/share/setshare".equals(route))
        {
            setShare(req, res);
        }
        else if ("DELETE /rest/share/delshare".equals(route))
        {
            replaceGrants(header(req, "userid"), sharePath(req), new ArrayList<String>());
        }
        else if ("GET /rest/share/getshareinfo".equals(route))
        {
            shareInfo(req, res);
        }
        else if ("GET /rest/share/getshareexist".equals(route))
        {
            shareExist(req, res);
        }
        else if ("GET /rest/share/getallusers".equals(route))
        {
            allUsers(req, res);
        }
        else if ("GET /rest/share/getallgroups".equals(route))
        {
            allGroups(req, res);
        }
        else if ("GET /rest/share/getuser".equals(route))
        {
            user(req, res);
        }
        else if ("GET /rest/share/getgroup".equals(route))
        {
            group(req, res);
        }
        else if ("GET /rest/share/getothershareinfo".equals(route))
        {
            otherShareInfo(req, res);
        }
        else if ("GET /rest/share/getothersharefolder".equals(route))
        {
            otherShareFolder(req, res);
        }
        else if ("PUT /rest/share/setweblink".equals(route))
        {
            setWebLink(req, res);
        }
        else if (route.startsWith("GET " + LINK))
        {
            linkedFile(req, res, path.substring(LINK.length()));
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
    private void setShare(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher unit = Pattern.compile("<grantee>(.*?)</grantee><type>(.*?)</type><controlpermission>(.*?)"
            + "</controlpermission>").matcher(body);
        List<String> units = new ArrayList<String>();
        while (unit.find())
        {
            units.add(unit.group(1) + "|" + unit.group(2) + "|" + unit.group(3));
        }
        replaceGrants(header(req, "userid"), sharePath(req), units);
    }

    /**
     * Replaces the grants of a shared folder in shares.txt (DELETE /rest/share/delshare: headers userid and path,
     * with no units: the share ends); who lost access forgets having seen it, so sharing it again is new.
     *
     * @param units grantee|type|permission each
     */
    private synchronized void replaceGrants(String owner, String folder, List<String> units) throws IOException
    {
        String prefix = owner + "|" + folder + "|";
        List<String> grants = lines("shares.txt");
        grants.removeIf(line -> line.startsWith(prefix));
        units.forEach(unit -> grants.add(prefix + unit));
        Files.write(new File(dataDir, "shares.txt").toPath(), grants, StandardCharsets.UTF_8);
        List<String> seen = lines("shares-seen.txt");
        if (seen.removeIf(mark -> mark.endsWith("|" + owner + "|" + folder)
            && grants(owner, folder).stream().noneMatch(g -> granted(g, mark.split("\\|")[0]))))
        {
            Files.write(new File(dataDir, "shares-seen.txt").toPath(), seen, StandardCharsets.UTF_8);
        }
    }

    /**
     * GET /rest/share/getshareinfo: headers userid (the sharer) and path; who has access to the folder as
     * AccessUserList XML (grantee id, its account or group name, type 1 user / 0 group, permission).
     */
    private void shareInfo(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        StringBuilder xml = new StringBuilder("<accessuserlist>");
        for (String[] g : grants(header(req, "userid"), sharePath(req)))
        {
            String name = "1".equals(g[3]) ? g[2] : groups().stream().filter(group -> group[0].equals(g[2]))
                .map(group -> group[1]).findFirst().orElse(g[2]);
            xml.append("<accessuser>").append(tag("grantee", g[2])).append(tag("name", name))
                .append(tag("type", g[3])).append(tag("permission", g[4])).append("</accessuser>");
        }
        xmlBody(res, xml.append("</accessuserlist>"));
    }

    /** GET /rest/share/getshareexist: headers userid and path; an Error unless the sharer shares that folder. */
    private void shareExist(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        if (grants(header(req, "userid"), sharePath(req)).isEmpty())
        {
            error(res, 404, "NoSuchShare", "the folder is not shared");
        }
    }

    /**
     * GET /rest/share/getallusers: headers corporationid, begin and end; the corporation's accounts from begin to
     * before end as AllUsersList XML, with the count of all.
     */
    private void allUsers(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String corporation = header(req, "corporationid");
        List<Account> users = accounts.values().stream()
            .filter(a -> a.userType == 1 && a.corporation.equals(corporation)).collect(Collectors.toList());
        StringBuilder xml = new StringBuilder("<userlist>").append(tag("count", users.size()));
        for (Account a : page(req, users))
        {
            xml.append("<user>").append(tag("userid", a.name)).append(tag("username", a.name))
                .append(tag("realname", a.realName)).append("</user>");
        }
        xmlBody(res, xml.append("</userlist>"));
    }

    /**
     * GET /rest/share/getallgroups: headers userid, begin and end; the groups of the user's corporation from begin
     * to before end as AllGroupsList XML, with the count of all.
     */
    private void allGroups(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        List<String[]> groups = corporationGroups(header(req, "userid"));
        StringBuilder xml = new StringBuilder("<grouplist>").append(tag("count", groups.size()));
        for (String[] g : page(req, groups))
        {
            xml.append("<group>").append(tag("groupid", g[0])).append(tag("name", g[1])).append("</group>");
        }
        xmlBody(res, xml.append("</grouplist>"));
    }

    /**
     * GET /rest/share/getuser: headers username and corporationid; the corporation's account of that name as the
     * headers userid and realname (URL-encoded), 404 without body if there is none.
     */
    private void user(HttpServletRequest req, HttpServletResponse res)
    {
        Account a = accounts.get(header(req, "username"));
        if (a == null || a.userType != 1 || !a.corporation.equals(header(req, "corporationid")))
        {
            res.setStatus(404);
            return;
        }
        res.setHeader("userid", a.name);
        res.setHeader("realname", URLEncoder.encode(a.realName, StandardCharsets.UTF_8));
    }

    /** GET /rest/share/getgroup: headers userid and groupname; the id of that group of the user's corporation. */
    private void group(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String name = header(req, "groupname");
        for (String[] g : corporationGroups(header(req, "userid")))
        {
            if (g[1].equals(name))
            {
                res.setHeader("groupid", g[0]);
                return;
            }
        }
        error(res, 404, "NoSuchGroup", "no group " + name);
    }

    /**
     * GET /rest/share/getothershareinfo: header userid; the accounts that share folders with the user (directly or
     * through a group) as ShareUserList XML. newflag is 0 while one of those shares has not been fetched by the
     * user before (shares-seen.txt, user|sharer|/folder/ a line), 1 after.
     */
    private synchronized void otherShareInfo(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String user = header(req, "userid");
        List<String> seen = lines("shares-seen.txt");
        Map<String, String> sharers = new LinkedHashMap<String, String>();
        for (String[] g : grants(null, null))
        {
            String mark = user + "|" + g[0] + "|" + g[1];
            if (granted(g, user))
            {
                sharers.put(g[0], seen.contains(mark) && !"0".equals(sharers.get(g[0])) ? "1" : "0");
                seen.add(mark);
            }
        }
        Files.write(new File(dataDir, "shares-seen.txt").toPath(), new LinkedHashSet<String>(seen),
            StandardCharsets.UTF_8);
        StringBuilder xml = new StringBuilder("<shareuserlist>");
        sharers.forEach((name, flag) -> xml.append("<shareuser>").append(tag("name", name))
            .append(tag("realname", accounts.get(name).realName)).append(tag("containerid", name))
            .append(tag("userid", name)).append(tag("newflag", flag)).append("</shareuser>"));
        xmlBody(res, xml.append("</shareuserlist>"));
    }

    /**
     * GET /rest/share/getothersharefolder: headers userid and sharerid; the folders the sharer shares with the user
     * as ShareFolderList XML, each with the keys that read it: ak-share-/sk-share- + the user's name.
     */
    private void otherShareFolder(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String user = header(req, "userid");
        StringBuilder xml = new StringBuilder("<sharefolderlist>");
        grants(header(req, "sharerid"), null).stream().filter(g -> granted(g, user)).map(g -> g[1]).distinct()
            .forEach(folder -> xml.append("<sharefolder>").append(tag("path", folder))
                .append(tag("accesskey", "ak-share-" + user)).append(tag("secretkey", "sk-share-" + user))
                .append("</sharefolder>"));
        xmlBody(res, xml.append("</sharefolderlist>"));
    }

    /**
     * File service: /{container}[/path][?sub...]. The Authorization access key must be one that may use the
     * container, or for a GET inside a folder shared with an account the share key getothersharefolder gave it;
     * then dispatch on method + sub-resource.
     */
    private void fileService(HttpServletRequest req, HttpServletResponse res, String rest) throws IOException
    {
        int slash = rest.indexOf('/', 1);
        String id = decodePath(slash < 0 ? rest.substring(1) : rest.substring(1, slash));
        Account owner = accounts.get(id);
        String auth = req.getHeader("Authorization");
        String path = slash < 0 ? null : decodePath(rest.substring(slash));
        if (req.getHeader("Date") == null || auth == null || !auth.startsWith("OSC ")
            || !mayUse(id, auth.substring(4, Math.max(4, auth.lastIndexOf(':'))))
            && !(owner != null && readsShare(req, owner, auth, path)))
        {
            error(res, 403, "ErrorSign", "the access key may not use this container");
            return;
        }
        String query = req.getQueryString();
        String sub = query == null ? "" : query.split("[&=]")[0];
        File target = path == null ? dataRoot(id) : new File(dataRoot(id), path);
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
                    list(req, res, id, target, false);
                }
                else
                {
                    content(req, res, versionFile(id, path, target, null));
                }
                break;
            case "GET versionID":
                content(req, res, versionFile(id, path, target, req.getParameter("versionID")));
                break;
            case "GET versions":
                versions(res, id, path, target);
                break;
            case "GET thumbnail":
                thumbnail(res, target);
                break;
            case "GET search":
                list(req, res, id, target, true);
                break;
            case "GET share":
                sharedFolders(res, owner);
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
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Files>");
        for (File f : items.subList(from, to))
        {
            appendFile(xml, f, "/" + containerId + f.getPath().substring(root.length()));
        }
        if (to < items.size())
        {
            xml.append("<NextMarker>").append(xml(items.get(to - 1).getName())).append("</NextMarker>");
        }
        xml.append("<Count>").append(to - from).append("</Count></Files>");
        xmlBody(res, xml);
    }

    /**
     * GET /{c}?share: the owner's shared folders (shares.txt) that exist, as Files XML; their CanonicalName ends in
     * '/' (/{c}/folder/), which the share screens strip to the folder path.
     */
    private void sharedFolders(HttpServletResponse res, Account owner) throws IOException
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Files>");
        List<String> folders = grants(owner.name, null).stream().map(g -> g[1]).distinct()
            .filter(folder -> new File(container(owner), folder).isDirectory()).collect(Collectors.toList());
        for (String folder : folders)
        {
            appendFile(xml, new File(container(owner), folder), "/" + owner.name + folder);
        }
        xmlBody(res, xml.append(tag("Count", folders.size())).append("</Files>"));
    }

    /** Appends a file or folder as a Files XML File item. */
    private static void appendFile(StringBuilder xml, File f, String canonicalName) throws IOException
    {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        BasicFileAttributes attrs = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
        xml.append("<File><Name>").append(xml(f.getName())).append("</Name><Type>")
            .append(f.isDirectory() ? "Folder" : "File").append("</Type><Size>")
            .append(f.isDirectory() ? 0 : f.length()).append("</Size><CreateTime>")
            .append(time.format(new Date(attrs.creationTime().toMillis()))).append("</CreateTime><LastModifyTime>")
            .append(time.format(new Date(f.lastModified()))).append("</LastModifyTime><CanonicalName>")
            .append(xml(canonicalName)).append("</CanonicalName></File>");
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
     * Whether an access key may use a container: an account's container with its owner's key; a resource library's
     * with the common key ak-reslib or the key of an account that may use the library.
     */
    private boolean mayUse(String containerId, String accessKey)
    {
        Account owner = accounts.get(containerId);
        Library library = libraries.get(containerId);
        Account user = accessKey.startsWith("ak-") ? accounts.get(accessKey.substring(3)) : null;
        return owner != null ? owner == user
            : library != null && ("ak-reslib".equals(accessKey) || user != null && library.usableBy(user));
    }

    /**
     * GET /rest/resource?list: the resource libraries the account in the header accountid may use, as
     * PublicResourceLibraryList XML (empty for a personal account).
     */
    private void resourceList(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        Account a = accounts.get(header(req, "accountid"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><resourcelist>");
        for (Library l : libraries.values())
        {
            if (a != null && l.usableBy(a))
            {
                xml.append("<resource><guid>").append(xml(l.guid)).append("</guid><containerid>")
                    .append(xml(l.container)).append("</containerid><path>").append(xml(l.path))
                    .append("</path><displayname>").append(xml(l.displayName)).append("</displayname><permission>")
                    .append(l.permission).append("</permission><type>").append(l.type).append("</type></resource>");
            }
        }
        xml.append("</resourcelist>");
        res.setContentType("text/xml; charset=UTF-8");
        res.getOutputStream().write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The bytes of a file's version: versionId null or the file's own lastModified = the current file; an older one
     * is data/versions/{c}/path/versionId. Null if there is none.
     */
    private File versionFile(String containerId, String path, File target, String versionId)
    {
        if (path == null || path.endsWith("/") || !target.isFile())
        {
            return null;
        }
        if (versionId == null || versionId.equals(String.valueOf(target.lastModified())))
        {
            return target;
        }
        File old = new File(versionDir(containerId, path), versionId);
        return old.isFile() ? old : null;
    }

    /** The folder of a file's replaced versions, one file a version named by its versionId. */
    private File versionDir(String containerId, String path)
    {
        return new File(new File(new File(dataDir, "versions"), containerId), path);
    }

    /**
     * GET /{c}/dir/name[?versionID=v] with optional header Range: bytes=start-[end]: the file's (or that version's)
     * bytes, 206 with Content-Range for a part; a missing file answers NoSourceObject "file not found".
     */
    private void content(HttpServletRequest req, HttpServletResponse res, File file) throws IOException
    {
        if (file == null)
        {
            error(res, 404, "NoSourceObject", "file not found");
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(req.getHeader("Range")));
        if (range.matches())
        {
            start = Long.parseLong(range.group(1));
            end = range.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(range.group(2)));
        }
        if (start > 0 && start >= length)
        {
            error(res, 416, "InvalidRange", "the range starts after the end of the file");
            return;
        }
        if (start > 0 || end < length - 1)
        {
            res.setStatus(206);
            res.setHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        res.setContentType("application/octet-stream");
        res.setContentLength((int) (end + 1 - start));
        try (RandomAccessFile in = new RandomAccessFile(file, "r"))
        {
            byte[] bytes = new byte[(int) (end + 1 - start)];
            in.seek(start);
            in.readFully(bytes);
            res.getOutputStream().write(bytes);
        }
    }

    /**
     * GET /{c}/dir/name?versions: FileVersionsList of the file's versions, newest first: the current file (id = its
     * lastModified) and those it replaced (data/versions). A file never replaced has no history: empty list.
     */
    private void versions(HttpServletResponse res, String containerId, String path, File target) throws IOException
    {
        if (path == null || path.endsWith("/") || !target.isFile())
        {
            error(res, 404, "NoSourceObject", "file not found");
            return;
        }
        Map<Long, File> files = new TreeMap<Long, File>(Comparator.reverseOrder());
        File[] old = versionDir(containerId, path).listFiles();
        for (int i = 0; old != null && i < old.length; i++)
        {
            files.put(Long.valueOf(old[i].getName()), old[i]);
        }
        if (!files.isEmpty())
        {
            files.put(target.lastModified(), target);
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><FileVersionsList>");
        for (Map.Entry<Long, File> v : files.entrySet())
        {
            xml.append("<Version><VersionId>").append(v.getKey()).append("</VersionId><CreateTime>")
                .append(time.format(new Date(v.getKey()))).append("</CreateTime><Size>").append(v.getValue().length())
                .append("</Size></Version>");
        }
        xml.append("</FileVersionsList>");
        res.setContentType("text/xml; charset=UTF-8");
        res.getOutputStream().write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /{c}/dir/name?thumbnail: the picture scaled down to fit THUMB_SIZE pixels, as PNG. */
    private void thumbnail(HttpServletResponse res, File target) throws IOException
    {
        BufferedImage image = target.isFile() ? ImageIO.read(target) : null;
        if (image == null)
        {
            error(res, 404, "NoSourceObject", "file not found or not a picture");
            return;
        }
        double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
        int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, w, h, null);
        g.dispose();
        res.setContentType("image/png");
        ImageIO.write(thumb, "png", res.getOutputStream());
    }

    /**
     * PUT /rest/share/setweblink: headers containerid, path (/dir/name) and accesskey (the container owner's); makes
     * an external link to the file (a line token|container|path of links.txt) and answers it in the header linkurl,
     * URL-encoded.
     */
    private synchronized void setWebLink(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        Account owner = accounts.get(header(req, "containerid"));
        String path = header(req, "path");
        if (owner == null || !owner.accessKey().equals(header(req, "accesskey")))
        {
            error(res, 403, "NoPermissions", "the access key is not the container owner's");
        }
        else if (path == null || !new File(container(owner), path).isFile())
        {
            error(res, 404, "NoSourceObject", "file not found");
        }
        else
        {
            String token = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
            Files.write(new File(dataDir, "links.txt").toPath(), List.of(token + "|" + owner.name + "|" + path),
                StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            res.setHeader("linkurl", URLEncoder.encode("http://127.0.0.1:" + port + LINK + token, StandardCharsets.UTF_8));
        }
    }

    /** GET /link/{token}: the bytes of the file an external link points at. */
    private void linkedFile(HttpServletRequest req, HttpServletResponse res, String token) throws IOException
    {
        File links = new File(dataDir, "links.txt");
        File file = null;
        for (String line : links.isFile() ? Files.readAllLines(links.toPath(), StandardCharsets.UTF_8)
            : List.<String>of())
        {
            String[] f = line.split("\\|", 3);
            if (f[0].equals(token) && new File(dataRoot(f[1]), f[2]).isFile())
            {
                file = new File(dataRoot(f[1]), f[2]);
            }
        }
        content(req, res, file);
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

    /**
     * Whether a GET stays inside a folder the owner shares with the account named in the share key
     * (ak-share-&lt;name&gt;) the Authorization carries.
     */
    private boolean readsShare(HttpServletRequest req, Account owner, String auth, String path)
    {
        String grantee = auth.replaceFirst("^OSC ak-share-([^:]*):.*$", "$1");
        return "GET".equals(req.getMethod()) && path != null && !path.contains("..") && !grantee.equals(auth)
            && grants(owner.name, null).stream().anyMatch(g -> path.startsWith(g[1]) && granted(g, grantee));
    }

    /**
     * The grants of shares.txt, each {sharer, /folder/, grantee, type, permission}, of one sharer and folder
     * (null: any).
     */
    private List<String[]> grants(String sharer, String folder)
    {
        return lines("shares.txt").stream().map(line -> line.split("\\|", -1))
            .filter(g -> (sharer == null || g[0].equals(sharer)) && (folder == null || g[1].equals(folder)))
            .collect(Collectors.toList());
    }

    /** Whether a grant reaches the account: made to it (type 1) or to a group it is a member of (type 0). */
    private boolean granted(String[] grant, String account)
    {
        return "1".equals(grant[3]) ? grant[2].equals(account) : groups().stream()
            .anyMatch(g -> g[0].equals(grant[2]) && Arrays.asList(g[3].split(",")).contains(account));
    }

    /** The groups of groups.txt, each {id, name, corporation, members (comma list)}. */
    private List<String[]> groups()
    {
        return lines("groups.txt").stream().map(line -> line.split("\\|", -1)).collect(Collectors.toList());
    }

    /** The groups of an account's corporation. */
    private List<String[]> corporationGroups(String account)
    {
        Account a = accounts.get(account);
        return groups().stream().filter(g -> a != null && a.userType == 1 && g[2].equals(a.corporation))
            .collect(Collectors.toList());
    }

    /** The lines of a data file but blank ones and '#' comments; none if it is absent. */
    private List<String> lines(String name)
    {
        File file = new File(dataDir, name);
        try
        {
            List<String> lines = file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)
                : new ArrayList<String>();
            lines.removeIf(line -> line.trim().isEmpty() || line.startsWith("#"));
            return lines;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** The items from the header begin to before the header end (all without them). */
    private static <T> List<T> page(HttpServletRequest req, List<T> items)
    {
        String begin = header(req, "begin");
        String end = header(req, "end");
        int from = Math.min(items.size(), begin == null ? 0 : Integer.parseInt(begin));
        return items.subList(from, Math.max(from, Math.min(items.size(), end == null ? items.size()
            : Integer.parseInt(end))));
    }

    /** The share header path as /folder/ (the client sends it with or without container and final '/'). */
    private static String sharePath(HttpServletRequest req)
    {
        String path = header(req, "path");
        return (path.startsWith("/") ? path : path.substring(path.indexOf('/'))).replaceFirst("/?$", "/");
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

    /** Answers an XML body. */
    private static void xmlBody(HttpServletResponse res, CharSequence xml) throws IOException
    {
        res.setContentType("text/xml; charset=UTF-8");
        res.getOutputStream().write(xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An XML element with the value as text. */
    private static String tag(String name, Object value)
    {
        return "<" + name + ">" + xml(String.valueOf(value)) + "</" + name + ">";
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
