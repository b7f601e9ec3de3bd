/*
 * Stand-in for the app's own backend. The real one commands the users' cloud drives and cannot be
 * had, so this plain server answers the same URLs (http://localhost:8765/api/<string resource
 * name>) with the same JSON shapes, computing every answer from the request and what it holds.
 *
 * It keeps, in memory: users (username, email, password, role, reset code, name, preferences,
 * support chat, notifications, drive accounts), sessions (cookie -> user), crash reports and the
 * latest app version seen. Each drive account (provider, name, expired flag, quota, Dropbox groups,
 * per-file permissions, sharing links) keeps its files in a folder under the data dir, where the
 * file manager actions (FileOps) are done for real.
 *
 * Paid plans are never granted: both subscription validations always refuse.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public class Backend implements AutoCloseable {

    public static final int DEFAULT_PORT = 8765;
    /** Same text as the client's session_expired_message_from_server and its "Session Expired" checks. */
    public static final String SESSION_EXPIRED = "Session Expired";
    /** Role of a new sign-up: the client's default_role, not "platinum". */
    public static final String DEFAULT_ROLE = "free";
    public static final long DEFAULT_QUOTA = 15L * 1024 * 1024 * 1024;
    static final List<String> BUSINESS_PROVIDERS = Arrays.asList("gsuite", "onedrivebusiness", "dropboxbusiness", "box", "boxbusiness");

    static Backend current;

    final HttpServer server;
    final Path dataDir;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final List<JSONObject> crashReports = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    final FileOps files = new FileOps(this);
    String latestAppVersion = "0";
    int nextId = 1;

    public static class User {
        public String username, email, password, role, resetCode, name;
        public final Map<String, String> preferences = new LinkedHashMap<>();
        public final List<JSONObject> supportChats = new ArrayList<>();
        public final List<JSONObject> notifications = new ArrayList<>();
        public final List<Account> accounts = new ArrayList<>();
    }

    public static class Account {
        public String provider, name;
        public boolean expired;
        public long quota = DEFAULT_QUOTA;
        public Path root;
        /** Dropbox Business groups: groupId -> groupName; team folder id -> granted group ids. */
        public final Map<String, String> groups = new LinkedHashMap<>();
        public final Map<String, List<String>> teamFolderGroups = new HashMap<>();
        /** file id -> (userId -> {userId, permissionId, canonicalId, permission}). */
        public final Map<String, Map<String, JSONObject>> permissions = new HashMap<>();
        /** sharing link token -> "access|file id". */
        public final Map<String, String> links = new HashMap<>();
    }

    /** A refusal; its message is what the client shows. */
    static class Refusal extends RuntimeException {
        Refusal(String message) { super(message); }
    }

    /** One request: body JSON (or multipart fields) and query parameters, read by name. */
    static class Call {
        HttpExchange ex;
        Map<String, List<String>> query = new HashMap<>();
        JSONObject in = new JSONObject();
        byte[] upload;
        User user;

        String s(String key) {
            if (in.has(key) && !in.isNull(key)) return in.optString(key);
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            JSONArray a = in.optJSONArray(key);
            if (a != null) {
                for (int i = 0; i < a.length(); i++) out.add(a.isNull(i) ? "" : a.optString(i));
            } else if (query.containsKey(key)) {
                out.addAll(query.get(key));
            } else if (!s(key).isEmpty()) {
                out.add(s(key));
            }
            return out;
        }

        boolean flag(String key) {
            return in.optBoolean(key) || "true".equalsIgnoreCase(s(key));
        }
    }

    Backend(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        Files.createDirectories(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    // ---- public API for tests ----

    public static synchronized Backend start(int port, Path dataDir) throws IOException {
        current = new Backend(port, dataDir);
        return current;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    @Override
    public void close() { stop(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dir = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("standin-data");
        start(port, dir);
        System.out.println("Stand-in backend on http://localhost:" + port + "/api/ , data in " + dir);
    }

    public static User addUser(String username, String email, String password, String role) {
        synchronized (current) {
            return current.createUser(username, email, password, role);
        }
    }

    public static User user(String username) {
        synchronized (current) {
            return current.users.get(username);
        }
    }

    /** Adds an active drive account and returns its folder; a test writes the drive's files there. */
    public static Path addAccount(String username, String provider, String accountName) throws IOException {
        synchronized (current) {
            return current.createAccount(current.users.get(username), provider, accountName).root;
        }
    }

    /** A drive account; its fields (expired, quota, groups...) may be set directly by a test. */
    public static Account account(String username, String accountName) {
        synchronized (current) {
            for (Account a : current.users.get(username).accounts)
                if (a.name.equals(accountName)) return a;
            return null;
        }
    }

    public static String resetCode(String username) {
        synchronized (current) { return current.users.get(username).resetCode; }
    }

    /** A support agent's answer: a chat row with sendToUser true. */
    public static void replyToUser(String username, String text) throws Exception {
        synchronized (current) { current.addChat(current.users.get(username), text, true); }
    }

    public static List<JSONObject> crashReports() {
        synchronized (current) { return new ArrayList<>(current.crashReports); }
    }

    /** Forgets every session, so the next request with an old cookie gets "Session Expired". */
    public static void expireSessions() {
        synchronized (current) { current.sessions.clear(); }
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call();
            c.ex = ex;
            c.query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                readMultipart(c, body, type.substring(type.indexOf("boundary=") + 9));
            } else if (body.length > 0) {
                c.in = new JSONObject(new String(body, StandardCharsets.UTF_8));
            }
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            synchronized (this) {
                dispatch(name, c);
            }
        } catch (JSONException e) {
            send(ex, 400, "text/plain", ("Bad JSON: " + e.getMessage()).getBytes(StandardCharsets.UTF_8), null);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    void dispatch(String name, Call c) throws Exception {
        String action = c.s("action");
        // How a refusal is answered: "result" object, top-level fields, or top-level errorMessage.
        String style = "result";
        if ((name.equals("dashboard_service_url") && !action.equals("grantAccessToDropboxTeamFolder"))
                || name.equals("search_url") || name.equals("usage_dashboard_url") || name.equals("notifications_url"))
            style = "top";
        else if (name.equals("edit_display_name_url"))
            style = "edit";
        boolean download = name.equals("filemanager_url") && c.ex.getRequestMethod().equals("GET");
        JSONObject out;
        try {
            // A sharing link is its own permission; every other service needs the user.
            if (!Arrays.asList("login_service_url", "signup_service_url", "newpassword_service_url", "resetpassword_service_url",
                    "crash_report_url", "validate_business_subscription_url", "validate_pro_subscription_upgrade_url").contains(name)
                    && !(download && !c.s("link").isEmpty())) {
                c.user = sessionUser(c);
                if (c.user == null) throw new Refusal(SESSION_EXPIRED);
            }
            if (download) {
                files.download(c);
                return;
            }
            out = route(name, action, c);
        } catch (Refusal r) {
            if (download) {
                send(c.ex, r.getMessage().equals(SESSION_EXPIRED) ? 403 : 404, "text/plain", r.getMessage().getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            out = style.equals("result") ? fail(r.getMessage())
                    : style.equals("top") ? top(false, "error", r.getMessage()) : top(false, "errorMessage", r.getMessage());
        }
        if (out == null) {
            // update_settings_url answers a wrong old password with an HTTP error, as the client expects
            send(c.ex, 403, "text/plain", "Incorrect password".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        send(c.ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    JSONObject route(String name, String action, Call c) throws Exception {
        switch (name) {
            case "login_service_url": return login(c);
            case "signup_service_url": return signup(c);
            case "newpassword_service_url": return forgotPassword(c);
            case "resetpassword_service_url": return resetPassword(c);
            case "crash_report_url":
                crashReports.add(c.in);
                noteVersion(c.s("appVersion"));
                return new JSONObject().put("result", new JSONObject());
            case "validate_business_subscription_url":
            case "validate_pro_subscription_upgrade_url":
                // what was sent is read, but no purchase is ever verified here
                if (c.s("purchaseToken").isEmpty() || !users.containsKey(c.s("username"))
                        || (name.startsWith("validate_pro") && c.s("max").isEmpty()))
                    throw new Refusal("The purchase token, user or storage size is missing");
                return fail("This purchase could not be verified");
            case "dashboard_service_url": return dashboard(action, c);
            case "edit_display_name_url": return renameAccount(c);
            case "update_settings_url": return settings(action, c);
            case "update_preferences_url": return preferences(action, c);
            case "gdrive_service_url": return addAccount(c, "gdrive", c.s("authCode"));
            case "gsuite_service_url": return addAccount(c, "gsuite", c.s("authCode"));
            case "onedrive_service_url": return addAccount(c, "onedrive", c.s("authCode"));
            case "onedrive_business_service_url": return addAccount(c, "onedrivebusiness", c.s("authCode"));
            case "dropbox_service_url": return addAccount(c, "dropbox", c.s("accessToken"));
            case "dropbox_business_service_url": return addAccount(c, "dropboxbusiness", c.s("authCode"));
            case "box_service_url": return addAccount(c, "box", c.s("accessToken"));
            case "box_business_service_url": return addAccount(c, "boxbusiness", c.s("accessToken"));
            case "s3drive_service_url":
                if (c.s("secretAccessKey").isEmpty()) throw new Refusal("The secret access key is missing");
                if (c.s("region").trim().isEmpty()) throw new Refusal("The bucket region is missing");
                return addAccount(c, "s3drive", c.s("accessKey"));
            case "unix_service_url": return addAccount(c, "unix", c.user.username);
            case "filemanager_url": return files.fileAction(action, c);
            case "search_url": return files.search(c);
            case "notifications_url": return notifications(action, c);
            case "support_controller_url": return support(action, c);
            case "usage_dashboard_url": return usage(c);
            default: throw new Refusal("Unknown service " + name);
        }
    }

    User sessionUser(Call c) {
        String cookies = c.ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String part : cookies.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv[0].equals("SID") && kv.length == 2) return users.get(sessions.get(kv[1]));
            }
        }
        return users.get(c.s("username"));
    }

    void startSession(Call c, User u) {
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sid, u.username);
        c.ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/; HttpOnly");
    }

    // ---- users ----

    User createUser(String username, String email, String password, String role) {
        User u = new User();
        u.username = username;
        u.email = email;
        u.password = password;
        u.role = role;
        u.name = username;
        String[] defaults = {"date_format", "yyyy-MM-dd HH:mm:ss", "compress_extension", ".zip", "encrypt_extension", ".enc",
                "overwrite_file", "false", "dark_theme", "false", "shared_drives", "false"};
        for (int i = 0; i < defaults.length; i += 2) u.preferences.put(defaults[i], defaults[i + 1]);
        users.put(username, u);
        return u;
    }

    JSONObject login(Call c) throws Exception {
        User u = users.get(c.s("username"));
        if (u == null || !u.password.equals(c.s("password"))) throw new Refusal("Wrong username or password");
        startSession(c, u);
        return ok("role", u.role);
    }

    JSONObject signup(Call c) throws Exception {
        String username = c.s("username").trim(), email = c.s("email").trim(), password = c.s("password");
        if (username.isEmpty()) throw new Refusal("A username is required");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal("The email address is not valid");
        if (password.length() < 7) throw new Refusal("The password needs at least 7 characters");
        if (users.containsKey(username)) throw new Refusal("This username is taken");
        for (User other : users.values())
            if (other.email.equalsIgnoreCase(email)) throw new Refusal("This email address is already registered");
        noteVersion(c.s("app_version"));
        User u = createUser(username, email, password, DEFAULT_ROLE);
        startSession(c, u);
        return ok("role", u.role);
    }

    JSONObject forgotPassword(Call c) throws Exception {
        User u = users.get(c.s("username"));
        if (u == null || !u.email.equalsIgnoreCase(c.s("email").trim()))
            throw new Refusal("No account has this username and email");
        u.resetCode = String.format("%06d", random.nextInt(1000000));
        return ok();
    }

    JSONObject resetPassword(Call c) throws Exception {
        String code = c.s("code").trim(), password = c.s("newPassword");
        User u = null;
        for (User each : users.values())
            if (!code.isEmpty() && code.equals(each.resetCode)) u = each;
        if (u == null) throw new Refusal("The reset code is not valid");
        if (!password.equals(c.s("confirmPassword"))) throw new Refusal("The passwords do not match");
        if (password.length() < 7) throw new Refusal("The password needs at least 7 characters");
        u.password = password;
        u.resetCode = null;
        return ok();
    }

    JSONObject settings(String action, Call c) throws Exception {
        User u = c.user;
        if (action.equals("getDetails")) return ok("name", u.name, "email", u.email);
        if (!u.password.equals(c.s("oldPassword"))) return null;
        String newPassword = c.s("newPassword"), email = c.s("email").trim();
        if (!newPassword.isEmpty() && newPassword.length() < 7) throw new Refusal("The password needs at least 7 characters");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal("The email address is not valid");
        for (User other : users.values())
            if (other != u && other.email.equalsIgnoreCase(email)) throw new Refusal("This email address is already registered");
        u.name = c.s("name").trim();
        u.email = email;
        if (!newPassword.isEmpty()) u.password = newPassword;
        return ok();
    }

    JSONObject preferences(String action, Call c) throws Exception {
        User u = c.user;
        if (action.equals("getDetails")) {
            JSONObject out = ok();
            for (Map.Entry<String, String> e : u.preferences.entrySet()) out.getJSONObject("result").put(e.getKey(), e.getValue());
            return out;
        }
        for (String key : Arrays.asList("overwrite_file", "dark_theme", "shared_drives"))
            if (c.in.has(key) && !c.s(key).matches("true|false")) throw new Refusal(key + " must be true or false");
        for (String key : new ArrayList<>(u.preferences.keySet()))
            if (c.in.has(key)) u.preferences.put(key, c.s(key));
        return ok();
    }

    void noteVersion(String version) {
        try {
            if (Double.parseDouble(version) > Double.parseDouble(latestAppVersion)) latestAppVersion = version;
        } catch (NumberFormatException | NullPointerException e) {
            // not a version number: ignored
        }
    }

    // ---- drive accounts ----

    Account createAccount(User u, String provider, String name) throws IOException {
        Account a = new Account();
        a.provider = provider;
        a.name = name;
        // a fresh folder: a data dir reused from an earlier run keeps its old folders apart
        do {
            a.root = dataDir.resolve("accounts").resolve((nextId++) + "-" + provider);
        } while (Files.exists(a.root));
        Files.createDirectories(a.root);
        u.accounts.add(a);
        return a;
    }

    /** Finds an account by name, and by provider when one is given (not a combined "all..." view). */
    Account findAccount(User u, String name, String provider) {
        for (Account a : u.accounts)
            if (a.name.equals(name) && (provider.isEmpty() || provider.equals("null") || provider.startsWith("all") || a.provider.equals(provider)))
                return a;
        return null;
    }

    JSONObject addAccount(Call c, String provider, String sentName) throws Exception {
        User u = c.user;
        if (BUSINESS_PROVIDERS.contains(provider) && !u.role.equalsIgnoreCase("platinum"))
            throw new Refusal("Business drives need the platinum plan");
        if (c.flag("reauthenticate")) {
            Account a = findAccount(u, c.s("accountName"), provider);
            if (a == null) throw new Refusal("No such account to re-authenticate");
            a.expired = false;
            return ok("displayName", a.name);
        }
        String name = c.s("accountName").isEmpty() ? sentName.trim() : c.s("accountName");
        if (name.isEmpty()) throw new Refusal("The drive did not authorize the account");
        Account existing = findAccount(u, name, provider);
        if (existing != null && !existing.expired && !provider.equals("unix")) throw new Refusal("This account is already added");
        if (existing != null) existing.expired = false;
        else createAccount(u, provider, name);
        return ok("displayName", name);
    }

    JSONObject renameAccount(Call c) throws Exception {
        Account a = findAccount(c.user, c.s("name"), c.s("pk"));
        String newName = c.s("value").trim();
        if (a == null) throw new Refusal("Account not found");
        if (newName.isEmpty()) throw new Refusal("The name cannot be empty");
        Account clash = findAccount(c.user, newName, a.provider);
        if (clash != null && clash != a) throw new Refusal("Another account already has this name");
        a.name = newName;
        return top(true);
    }

    JSONObject dashboard(String action, Call c) throws Exception {
        User u = c.user;
        JSONArray data = new JSONArray();
        switch (action) {
            case "getAllAccounts":
                for (Account a : u.accounts)
                    data.put(new JSONObject().put("type", a.expired ? "expiredAccount" : "account").put("provider", a.provider).put("email", a.name));
                return top(true, "data", data);
            case "getActiveAccountsByProvider":
                String provider = c.s("provider");
                for (Account a : u.accounts)
                    if (!a.expired && (provider.equals("all") || provider.equals(a.provider)))
                        data.put(new JSONObject().put("type", "account").put("provider", a.provider).put("driveName", a.name));
                return top(true, "data", data);
            case "getDashboardMessage":
                String link = "http://localhost:" + port() + "/";
                String plan = u.role.replace("%", "%%");
                String upgrade = u.role.equalsIgnoreCase("platinum")
                        ? "You are on the platinum plan with " + u.accounts.size() + " drive account(s)."
                        : "You are on the " + plan + " plan with " + u.accounts.size() + " drive account(s). <a href=\"%s\">Upgrade</a> for business drives.";
                JSONObject message = new JSONObject()
                        .put("version_update", new JSONObject().put("app_version", latestAppVersion)
                                .put("message", "Version " + latestAppVersion + " of the app is available. <a href=\"%s\">Update</a>").put("url", link))
                        .put("upgrade_to_pro", new JSONObject().put("message", upgrade).put("url", link));
                return top(true, "data", message);
            case "removeAccount":
                Account gone = findAccount(u, c.s("accountName"), "");
                if (gone == null) throw new Refusal("Account not found");
                u.accounts.remove(gone);
                files.deleteTree(gone.root);
                return top(true);
            case "getDropboxGroups":
                Account team = dropboxTeam(u, c.s("accountName"));
                for (Map.Entry<String, String> g : team.groups.entrySet())
                    data.put(new JSONObject().put("groupId", g.getKey()).put("groupName", g.getValue()));
                return top(true, "data", data);
            case "grantAccessToDropboxTeamFolder":
                Account owner = dropboxTeam(u, c.s("accountName"));
                String folder = files.idOf(owner, files.existing(owner, c.s("teamFolderId")));
                List<String> groupIds = c.list("groupIds");
                if (groupIds.isEmpty()) throw new Refusal("No group was selected");
                for (String id : groupIds)
                    if (!owner.groups.containsKey(id)) throw new Refusal("Unknown group " + id);
                owner.teamFolderGroups.computeIfAbsent(folder, k -> new ArrayList<>()).addAll(groupIds);
                return ok();
            default:
                throw new Refusal("Unknown action " + action);
        }
    }

    Account dropboxTeam(User u, String name) {
        Account a = findAccount(u, name, "dropboxbusiness");
        if (a == null) throw new Refusal("No Dropbox Business account named " + name);
        return a;
    }

    JSONObject usage(Call c) throws Exception {
        String driveName = c.s("driveName");
        List<Account> counted = new ArrayList<>();
        String provider = driveName;
        boolean combined = driveName.matches("all(Drives|Gdrive|Onedrive|Dropbox|Box|S3drive)");
        for (Account a : c.user.accounts) {
            if (driveName.equals("allDrives") && !a.expired) counted.add(a);
            else if (combined && !a.expired && a.provider.equalsIgnoreCase(driveName.substring(3))) counted.add(a);
        }
        if (!combined) {
            Account a = findAccount(c.user, driveName, "");
            if (a == null) throw new Refusal("No drive named " + driveName);
            counted.add(a);
            provider = a.provider;
        }
        long used = 0, total = 0;
        for (Account a : counted) {
            used += files.sizeOf(a.root);
            total += a.quota;
        }
        return top(true, "data", new JSONObject().put("driveName", driveName).put("provider", provider)
                .put("used", String.valueOf(used)).put("remaining", String.valueOf(Math.max(0, total - used))).put("total", String.valueOf(total)));
    }

    // ---- support chat, notifications ----

    void addChat(User u, String text, boolean sendToUser) throws Exception {
        u.supportChats.add(new JSONObject().put("supportChatId", nextId++).put("chatText", text)
                .put("entryTime", now()).put("sendToUser", sendToUser));
    }

    JSONObject support(String action, Call c) throws Exception {
        if (action.equals("getDetails")) return ok("supportChats", new JSONArray(c.user.supportChats));
        if (!action.equals("addChat")) throw new Refusal("Unknown action " + action);
        if (c.s("chatText").trim().isEmpty()) throw new Refusal("The message is empty");
        addChat(c.user, c.s("chatText"), false);
        return ok();
    }

    /** Records a finished file operation for the notifications list. */
    void notify(User u, String title, String message) throws Exception {
        u.notifications.add(0, new JSONObject().put("title", title).put("message", message).put("date", now()));
    }

    JSONObject notifications(String action, Call c) throws Exception {
        if (action.equals("getNotifications")) return top(true, "data", new JSONArray(c.user.notifications));
        if (!action.equals("clearAll")) throw new Refusal("Unknown action " + action);
        c.user.notifications.clear();
        return top(true);
    }

    // ---- helpers ----

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject ok(Object... pairs) throws Exception {
        JSONObject result = new JSONObject().put("success", "true");
        for (int i = 0; i < pairs.length; i += 2) result.put((String) pairs[i], pairs[i + 1]);
        return new JSONObject().put("result", result);
    }

    static JSONObject fail(String error) throws Exception {
        return new JSONObject().put("result", new JSONObject().put("success", "false").put("error", error));
    }

    static JSONObject top(boolean success, Object... pairs) throws Exception {
        JSONObject out = new JSONObject().put("success", success);
        for (int i = 0; i < pairs.length; i += 2) out.put((String) pairs[i], pairs[i + 1]);
        return out;
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes, String fileName) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (fileName != null)
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName.replace("\"", "") + "\"");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query values are decoded but a literal '+' is kept, since the client appends some values unencoded. */
    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].isEmpty()) continue;
            out.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
        }
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Text parts become fields of c.in; the part named "file" becomes c.upload. */
    static void readMultipart(Call c, byte[] body, String boundary) throws JSONException {
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String partName = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            if (partName.equals("file")) c.upload = content;
            else c.in.put(partName, new String(content, StandardCharsets.UTF_8));
            start = next;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
