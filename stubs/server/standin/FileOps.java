/*
 * Carries out file manager requests against each drive account's folder on local disk, with a file
 * id being a slash path under that account's root. fileAction dispatches an action name to a
 * handler and, for the actions listed in CHANGES, sends the user a notification once the handler
 * returns without throwing; search and download are separate entry points. Handlers turn request
 * fields into checked locations through account, at, existing, source, sources and destination,
 * which refuse expired accounts, ids that normalize outside the root and missing items by throwing
 * Refusal. New names go through target, which rejects names that are empty, "." or ".." or that
 * contain a slash or backslash, and replaces an existing regular file only when the overwrite_file
 * preference is "true". Most writes first call checkSpace, which walks the whole account tree and
 * compares its size plus the added bytes with the quota; sharing links and permissions are kept in
 * the account's own maps.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;
import standin.Backend.Account;
import standin.Backend.Call;
import standin.Backend.Refusal;
import standin.Backend.User;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.*;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * The file manager actions of the stand-in backend (filemanager_url, search_url), done for real on
 * each drive account's folder. File ids are paths relative to the account folder ("/Docs/a.txt";
 * the root is "/" or "").
 */
class FileOps {

    static final List<String> VIDEO = Arrays.asList("mp4", "mkv", "avi", "mov", "webm", "3gp", "flv", "wmv", "m4v", "mpg", "mpeg");
    static final Pattern SHARD = Pattern.compile("(.+)\\.(\\d+)of(\\d+)\\.shard");
    static final byte[] MAGIC = "STANDIN-AES1".getBytes(StandardCharsets.US_ASCII);
    static final List<String> CHANGES = Arrays.asList("createFolder", "rename", "copy", "move", "remove", "edit", "encrypt", "decrypt",
            "compress", "extract", "shard", "unshard", "convert", "shrink", "export", "upload");

    final Backend b;

    FileOps(Backend b) {
        this.b = b;
    }

    /** A file or folder inside one drive account. */
    record Loc(Account acct, Path path) {}

    JSONObject fileAction(String action, Call c) throws Exception {
        User u = c.user;
        JSONObject out;
        switch (action) {
            case "list": out = list(c); break;
            case "createFolder": out = createFolder(c); break;
            case "rename": out = rename(c); break;
            case "copy": out = transfer(c, false); break;
            case "move": out = transfer(c, true); break;
            case "remove":
                for (Loc l : sources(c)) {
                    if (l.path.equals(l.acct.root)) throw new Refusal("The drive root cannot be removed");
                    deleteTree(l.path);
                }
                out = Backend.ok();
                break;
            case "getContent":
                out = Backend.ok("content", new String(Files.readAllBytes(file(source(c, "view"))), StandardCharsets.UTF_8));
                break;
            case "edit":
                Loc edited = source(c, "view");
                byte[] text = c.s("content").getBytes(StandardCharsets.UTF_8);
                checkSpace(edited.acct, text.length - Files.size(file(edited)));
                Files.write(edited.path, text);
                out = Backend.ok();
                break;
            case "encrypt":
            case "decrypt": out = crypt(c, action.equals("encrypt")); break;
            case "compress": out = compress(c); break;
            case "extract": out = extract(c); break;
            case "getSharingLink": out = sharingLink(c); break;
            case "getPermissions":
            case "addPermissions":
            case "changePermissions": out = permissions(action, c); break;
            case "shard": out = shard(c); break;
            case "unshard": out = unshard(c); break;
            case "checksum":
                byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file(source(c, "provider"))));
                out = Backend.ok("checksum", String.format("%032x", new BigInteger(1, md5)));
                break;
            case "convert":
            case "shrink":
            case "export": out = media(action, c); break;
            case "upload": out = upload(c); break;
            default: throw new Refusal("Unknown action " + action);
        }
        if (CHANGES.contains(action)) {
            List<String> names = c.list("items").isEmpty() ? c.list("fileIds") : c.list("items");
            String what = names.isEmpty() ? pick(c.s("fileName"), c.s("item"), c.s("fileId"), c.s("newPath")) : String.join(", ", names);
            String title = action.substring(0, 1).toUpperCase() + action.substring(1);
            b.notify(u, title, title + " finished: " + what);
        }
        return out;
    }

    // ---- locating items ----

    static String pick(String... values) {
        for (String v : values)
            if (v != null && !v.isEmpty() && !v.equals("null")) return v;
        return "";
    }

    Account account(User u, String name, String provider) {
        Account a = b.findAccount(u, name, provider);
        if (a == null) throw new Refusal("No drive account named \"" + name + "\"");
        if (a.expired) throw new Refusal(a.name + " needs to be re-authenticated");
        return a;
    }

    Path at(Account a, String id) {
        Path p = a.root.resolve(id.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(a.root)) throw new Refusal("Invalid path " + id);
        return p;
    }

    Path existing(Account a, String id) {
        Path p = at(a, id);
        if (!Files.exists(p)) throw new Refusal("\"" + id + "\" was not found in " + a.name);
        return p;
    }

    String idOf(Account a, Path p) {
        return p.equals(a.root) ? "/" : "/" + a.root.relativize(p).toString().replace('\\', '/');
    }

    /** The single item of a request: fileId (or item/path) in accountName and provider (or view). */
    Loc source(Call c, String providerKey) {
        Account a = account(c.user, c.s("accountName"), pick(c.s(providerKey), c.s("provider"), c.s("view")));
        return new Loc(a, existing(a, pick(c.s("fileId"), c.s("item"), c.s("path"))));
    }

    /** The items of a request: index-aligned fileIds/items with accounts/providers. */
    List<Loc> sources(Call c) {
        List<String> ids = c.list("fileIds"), items = c.list("items"), accounts = c.list("accounts"), providers = c.list("providers");
        List<Loc> out = new ArrayList<>();
        for (int i = 0; i < Math.max(ids.size(), items.size()); i++) {
            Account a = account(c.user, get(accounts, i), get(providers, i));
            out.add(new Loc(a, existing(a, pick(get(ids, i), get(items, i)))));
        }
        if (out.isEmpty()) throw new Refusal("No item was selected");
        return out;
    }

    static String get(List<String> list, int i) {
        return i < list.size() ? list.get(i) : "";
    }

    Loc destination(Call c) {
        Account a = account(c.user, c.s("destinationAccount"), c.s("destinationProvider"));
        return new Loc(a, folder(existing(a, pick(c.s("destinationFolderId"), c.s("newPath")))));
    }

    static Path folder(Path p) {
        if (!Files.isDirectory(p)) throw new Refusal("\"" + p.getFileName() + "\" is not a folder");
        return p;
    }

    static Path file(Loc l) {
        if (!Files.isRegularFile(l.path)) throw new Refusal("\"" + l.path.getFileName() + "\" is a folder");
        return l.path;
    }

    /** A free name in dir; an existing file is replaced only when the user's overwrite_file preference is "true". */
    static Path target(User u, Path dir, String name, Path source) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals(".") || name.equals(".."))
            throw new Refusal("\"" + name + "\" is not a valid name");
        Path t = dir.resolve(name);
        if (t.equals(source)) throw new Refusal("\"" + name + "\" is already there");
        if (Files.exists(t)) {
            if (Files.isRegularFile(t) && "true".equals(u.preferences.get("overwrite_file"))) Files.delete(t);
            else throw new Refusal("An item named \"" + name + "\" already exists there");
        }
        return t;
    }

    void write(Account a, Path t, byte[] data) throws IOException {
        checkSpace(a, data.length);
        Files.write(t, data);
    }

    void checkSpace(Account a, long adding) throws IOException {
        if (adding > 0 && sizeOf(a.root) + adding > a.quota) throw new Refusal("Not enough space in " + a.name);
    }

    long sizeOf(Path p) throws IOException {
        try (Stream<Path> s = Files.walk(p)) {
            long total = 0;
            for (Path f : (Iterable<Path>) s::iterator)
                if (Files.isRegularFile(f)) total += Files.size(f);
            return total;
        }
    }

    void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (Files.isDirectory(from)) {
            Files.createDirectories(to);
            try (Stream<Path> s = Files.list(from)) {
                for (Path child : s.collect(Collectors.toList())) copyTree(child, to.resolve(child.getFileName().toString()));
            }
        } else {
            Files.copy(from, to);
        }
    }

    JSONObject row(Account a, Path p) throws Exception {
        boolean dir = Files.isDirectory(p);
        String parent = idOf(a, p.getParent());
        JSONObject r = new JSONObject().put("id", idOf(a, p)).put("name", p.getFileName().toString())
                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Files.getLastModifiedTime(p).toMillis())))
                .put("parentId", parent).put("virtualParentId", parent).put("type", dir ? "dir" : "file")
                .put("account", a.name).put("provider", a.provider);
        if (!dir) r.put("size", String.valueOf(Files.size(p)));
        // Dropbox Business top-level folders are team folders, addressed by their shared folder id
        if (dir && a.provider.equals("dropboxbusiness") && p.getParent().equals(a.root)) r.put("sharedFolderId", idOf(a, p));
        return r;
    }

    // ---- actions ----

    /** An "all<Provider>" view also holds that provider's business accounts, as the client counts them. */
    JSONObject list(Call c) throws Exception {
        String name = c.s("accountName"), view = c.s("view");
        List<Account> accounts = new ArrayList<>();
        if (name.isEmpty() && view.startsWith("all")) {
            for (Account a : c.user.accounts)
                if (!a.expired && (view.equals("allDrives") || a.provider.startsWith(view.substring(3).toLowerCase()))) accounts.add(a);
        } else {
            accounts.add(account(c.user, name, view));
        }
        JSONArray out = new JSONArray();
        for (Account a : accounts) {
            try (Stream<Path> s = Files.list(folder(existing(a, pick(c.s("fileId"), c.s("path")))))) {
                List<Path> children = s.sorted(Comparator.comparing((Path p) -> !Files.isDirectory(p))
                        .thenComparing(p -> p.getFileName().toString().toLowerCase())).collect(Collectors.toList());
                for (Path p : children) out.put(row(a, p));
            }
        }
        return new JSONObject().put("result", out);
    }

    JSONObject search(Call c) throws Exception {
        String query = c.s("query").trim().toLowerCase();
        if (query.isEmpty()) throw new Refusal("Enter something to search for");
        JSONArray out = new JSONArray();
        for (Account a : c.user.accounts) {
            if (a.expired) continue;
            try (Stream<Path> s = Files.walk(a.root)) {
                for (Path p : s.collect(Collectors.toList()))
                    if (!p.equals(a.root) && p.getFileName().toString().toLowerCase().contains(query))
                        out.put(row(a, p).put("pathInDrive", idOf(a, p)));
            }
        }
        return Backend.top(true, "result", out);
    }

    JSONObject createFolder(Call c) throws Exception {
        Account a = account(c.user, c.s("accountName"), c.s("provider"));
        String newPath = c.s("newPath");
        int slash = newPath.lastIndexOf('/');
        Path parent = folder(existing(a, pick(c.s("parentId"), newPath.substring(0, Math.max(slash, 0)))));
        Path t = target(c.user, parent, newPath.substring(slash + 1).trim(), null);
        Files.createDirectory(t);
        return Backend.ok("createdFolderId", idOf(a, t));
    }

    JSONObject rename(Call c) throws Exception {
        Loc l = source(c, "view");
        if (l.path.equals(l.acct.root)) throw new Refusal("The drive root cannot be renamed");
        String newPath = c.s("newItemPath");
        Files.move(l.path, target(c.user, l.path.getParent(), newPath.substring(newPath.lastIndexOf('/') + 1).trim(), l.path));
        return Backend.ok();
    }

    JSONObject transfer(Call c, boolean move) throws Exception {
        List<Loc> items = sources(c);
        Loc dest = destination(c);
        String single = c.s("singleFilename").trim();
        for (Loc l : items) {
            if (dest.path.startsWith(l.path)) throw new Refusal("A folder cannot go inside itself");
            Path t = target(c.user, dest.path, items.size() == 1 && !single.isEmpty() ? single : l.path.getFileName().toString(), l.path);
            if (move && l.acct == dest.acct) {
                Files.move(l.path, t);
            } else {
                checkSpace(dest.acct, sizeOf(l.path));
                copyTree(l.path, t);
                if (move) deleteTree(l.path);
            }
        }
        return Backend.ok();
    }

    JSONObject crypt(Call c, boolean encrypt) throws Exception {
        Loc l = source(c, "provider");
        if (Files.isDirectory(l.path)) throw new Refusal("Folders cannot be " + (encrypt ? "encrypted" : "decrypted") + "; compress the folder first");
        String key = c.s("encryptionKey");
        if (key.isEmpty()) throw new Refusal("A key is needed");
        Loc dest = destination(c);
        String name = pick(c.s(encrypt ? "encryptedFilename" : "decryptedFilename"), c.s("singleFileName")).trim();
        byte[] data = Files.readAllBytes(l.path), salt = new byte[16], iv = new byte[12];
        if (encrypt) {
            b.random.nextBytes(salt);
            b.random.nextBytes(iv);
        } else {
            if (data.length < MAGIC.length + 44 || !Arrays.equals(Arrays.copyOf(data, MAGIC.length), MAGIC))
                throw new Refusal("\"" + l.path.getFileName() + "\" is not an encrypted file");
            salt = Arrays.copyOfRange(data, MAGIC.length, MAGIC.length + 16);
            iv = Arrays.copyOfRange(data, MAGIC.length + 16, MAGIC.length + 28);
        }
        // AES-256-GCM with a key derived from the given key; a wrong key fails the GCM tag check
        byte[] aesKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(key.toCharArray(), salt, 20000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (encrypt) {
                out.write(MAGIC);
                out.write(salt);
                out.write(iv);
                out.write(cipher.doFinal(data));
            } else {
                out.write(cipher.doFinal(data, MAGIC.length + 28, data.length - MAGIC.length - 28));
            }
        } catch (AEADBadTagException e) {
            throw new Refusal("Wrong key: \"" + l.path.getFileName() + "\" could not be decrypted");
        }
        write(dest.acct, target(c.user, dest.path, name, l.path), out.toByteArray());
        return Backend.ok();
    }

    /** A password ("" for none) encrypts each file with AES. */
    byte[] zip(List<Loc> items, String password) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes, password.toCharArray())) {
            for (Loc l : items) addToZip(zip, l.path, l.path.getFileName().toString(), !password.isEmpty());
        } catch (ZipException e) {
            throw new Refusal(e.getMessage());
        }
        return bytes.toByteArray();
    }

    static void addToZip(ZipOutputStream zip, Path p, String entry, boolean encrypt) throws IOException {
        ZipParameters params = new ZipParameters();
        params.setEncryptFiles(encrypt);
        params.setEncryptionMethod(EncryptionMethod.AES);
        if (Files.isDirectory(p)) {
            params.setFileNameInZip(entry + "/");
            zip.putNextEntry(params);
            zip.closeEntry();
            try (Stream<Path> s = Files.list(p)) {
                for (Path child : s.collect(Collectors.toList())) addToZip(zip, child, entry + "/" + child.getFileName(), encrypt);
            }
        } else {
            params.setFileNameInZip(entry);
            zip.putNextEntry(params);
            Files.copy(p, zip);
            zip.closeEntry();
        }
    }

    JSONObject compress(Call c) throws Exception {
        List<Loc> items = sources(c);
        Loc dest = destination(c);
        write(dest.acct, target(c.user, dest.path, c.s("compressedFilename").trim(), null), zip(items, c.s("zipPassword")));
        return Backend.ok();
    }

    JSONObject extract(Call c) throws Exception {
        Path archive = file(source(c, "provider"));
        Loc dest = destination(c);
        String folderName = c.s("folderName").trim();
        Path into = folderName.isEmpty() ? dest.path : target(c.user, dest.path, folderName, null);
        boolean overwrite = "true".equals(c.user.preferences.get("overwrite_file"));
        try (ZipFile zip = new ZipFile(archive.toFile(), c.s("zipPassword").toCharArray())) {
            long total = 0;
            for (FileHeader entry : zip.getFileHeaders()) total += Math.max(0, entry.getUncompressedSize());
            checkSpace(dest.acct, total);
            // opening a file checks the password: all are opened before anything is written
            for (FileHeader entry : zip.getFileHeaders()) if (!entry.isDirectory()) zip.getInputStream(entry).close();
            Files.createDirectories(into);
            for (FileHeader entry : zip.getFileHeaders()) {
                Path t = into.resolve(entry.getFileName()).normalize();
                if (!t.startsWith(into)) throw new Refusal("The archive holds an unsafe path: " + entry.getFileName());
                if (entry.isDirectory()) {
                    Files.createDirectories(t);
                } else {
                    Files.createDirectories(t.getParent());
                    if (Files.exists(t) && !overwrite) throw new Refusal("An item named \"" + t.getFileName() + "\" already exists there");
                    Files.write(t, zip.getInputStream(entry).readAllBytes());
                }
            }
        } catch (ZipException e) {
            if (e.getType() == ZipException.Type.WRONG_PASSWORD) throw new Refusal("Wrong password: \"" + archive.getFileName() + "\" could not be extracted");
            throw new Refusal("\"" + archive.getFileName() + "\" is not a readable zip archive (" + e.getMessage() + ")");
        }
        return Backend.ok();
    }

    JSONObject sharingLink(Call c) throws Exception {
        Loc l = source(c, "view");
        String value = pick(c.s("access"), "view") + "|" + idOf(l.acct, l.path), token = null;
        for (Map.Entry<String, String> e : l.acct.links.entrySet())
            if (e.getValue().equals(value)) token = e.getKey();
        if (token == null) {
            token = Long.toHexString(b.random.nextLong() & Long.MAX_VALUE) + Long.toHexString(b.random.nextLong() & Long.MAX_VALUE);
            l.acct.links.put(token, value);
        }
        return Backend.ok("sharingLink", "http://localhost:" + b.port() + "/api/filemanager_url?action=download&link=" + token);
    }

    JSONObject permissions(String action, Call c) throws Exception {
        Loc l = source(c, "view");
        Map<String, JSONObject> shared = l.acct.permissions.computeIfAbsent(idOf(l.acct, l.path), k -> new LinkedHashMap<>());
        List<String> users = c.list("userIds");
        if (action.equals("addPermissions")) {
            String permission = c.s("permissions");
            if (!permission.equals("readOnly") && !permission.equals("edit")) throw new Refusal("Choose read or write access");
            if (users.isEmpty()) throw new Refusal("No user id was added");
            for (String user : users)
                shared.put(user.trim(), new JSONObject().put("userId", user.trim()).put("permissionId", "perm" + b.nextId++)
                        .put("canonicalId", user.trim()).put("permission", permission));
        } else if (action.equals("changePermissions")) {
            List<String> levels = c.list("permissions");
            for (int i = 0; i < users.size(); i++) {
                JSONObject entry = shared.get(users.get(i));
                if (entry == null) throw new Refusal(users.get(i) + " has no access to change");
                if (get(levels, i).equals("none")) shared.remove(users.get(i));
                else entry.put("permission", get(levels, i));
            }
        }
        return Backend.ok("sharedWith", new JSONArray(shared.values()));
    }

    JSONObject shard(Call c) throws Exception {
        Loc l = source(c, "provider");
        byte[] data = Files.readAllBytes(file(l));
        List<String> accounts = c.list("destinationAccounts"), providers = c.list("destinationProviders");
        if (accounts.isEmpty()) throw new Refusal("No drive to put the shards on");
        String folderId = pick(c.s("newPath"), idOf(l.acct, l.path.getParent())), base = c.s("singleFilename").trim();
        int n = accounts.size(), partSize = (data.length + n - 1) / n;
        List<Path> targets = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Account a = account(c.user, accounts.get(i), get(providers, i));
            Files.createDirectories(at(a, folderId));
            targets.add(target(c.user, at(a, folderId), base + "." + (i + 1) + "of" + n + ".shard", l.path));
        }
        for (int i = 0; i < n; i++)
            write(account(c.user, accounts.get(i), get(providers, i)), targets.get(i),
                    Arrays.copyOfRange(data, Math.min(i * partSize, data.length), Math.min((i + 1) * partSize, data.length)));
        return Backend.ok();
    }

    JSONObject unshard(Call c) throws Exception {
        Loc l = source(c, "provider");
        Matcher m = SHARD.matcher(l.path.getFileName().toString());
        if (!m.matches()) throw new Refusal("\"" + l.path.getFileName() + "\" is not a shard");
        int n = Integer.parseInt(m.group(3));
        String folderId = idOf(l.acct, l.path.getParent());
        List<Account> drives = new ArrayList<>(List.of(l.acct));
        List<String> accounts = c.list("destinationAccounts"), providers = c.list("destinationProviders");
        for (int i = 0; i < accounts.size(); i++) drives.add(account(c.user, accounts.get(i), get(providers, i)));
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (int i = 1; i <= n; i++) {
            String part = m.group(1) + "." + i + "of" + n + ".shard";
            Path found = null;
            for (Account a : drives)
                if (found == null && Files.isRegularFile(at(a, folderId).resolve(part))) found = at(a, folderId).resolve(part);
            if (found == null) throw new Refusal("Shard " + i + " of " + n + " (" + part + ") is on none of the drives");
            joined.write(Files.readAllBytes(found));
        }
        Path dir = folder(existing(l.acct, pick(c.s("destinationFolderId"), folderId)));
        write(l.acct, target(c.user, dir, c.s("unshardedFilename").trim(), l.path), joined.toByteArray());
        return Backend.ok();
    }

    /** convert, shrink and export: "WxH" scales down to fit, High/Medium/Low re-encode as JPEG, anything else is an image type. */
    JSONObject media(String action, Call c) throws Exception {
        List<Loc> items = sources(c);
        Loc dest = destination(c);
        String format = c.s("format").trim(), single = c.s("singleFilename").trim();
        Map<String, Float> qualities = new HashMap<>(Map.of("high", 0.9f, "medium", 0.6f, "low", 0.3f));
        for (Loc l : items) {
            String name = file(l).getFileName().toString();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot + 1).toLowerCase() : "";
            if (VIDEO.contains(ext)) throw new Refusal("Videos cannot be processed here (" + name + ")");
            BufferedImage image;
            String sourceFormat;
            try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(Files.readAllBytes(l.path)))) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (!readers.hasNext()) throw new Refusal("\"" + name + "\" is not an image");
                ImageReader reader = readers.next();
                reader.setInput(in);
                image = reader.read(0);
                sourceFormat = reader.getFormatName().toLowerCase();
            }
            String outFormat = format.toLowerCase();
            float quality = -1;
            if (format.matches("\\d+x\\d+")) {
                String[] wh = format.split("x");
                double f = Math.min(1.0, Math.min(Double.parseDouble(wh[0]) / image.getWidth(), Double.parseDouble(wh[1]) / image.getHeight()));
                int w = Math.max(1, (int) Math.round(image.getWidth() * f)), h = Math.max(1, (int) Math.round(image.getHeight() * f));
                BufferedImage scaled = new BufferedImage(w, h, image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                Graphics2D g = scaled.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, w, h, null);
                g.dispose();
                image = scaled;
                outFormat = sourceFormat;
            } else if (qualities.containsKey(outFormat)) {
                quality = qualities.get(outFormat);
                outFormat = "jpeg";
            }
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(outFormat);
            if (!writers.hasNext()) throw new Refusal("Images cannot be written as " + format);
            String outExt = format.matches("\\d+x\\d+") ? ext : outFormat.equals("jpeg") ? "jpg" : outFormat;
            String outName = items.size() == 1 && !single.isEmpty() ? single
                    : base + (action.equals("export") ? "" : "-" + format.toLowerCase()) + "." + outExt;
            write(dest.acct, target(c.user, dest.path, outName, l.path), encode(image, writers.next(), outFormat, quality));
        }
        return Backend.ok();
    }

    static byte[] encode(BufferedImage image, ImageWriter writer, String format, float quality) throws Exception {
        if ((format.equals("jpeg") || format.equals("jpg") || format.equals("bmp")) && image.getType() != BufferedImage.TYPE_INT_RGB) {
            BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(image, 0, 0, Color.WHITE, null);
            g.dispose();
            image = rgb;
        }
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (quality >= 0 && param.canWriteCompressed()) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(quality);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } finally {
            writer.dispose();
        }
        return bytes.toByteArray();
    }

    JSONObject upload(Call c) throws Exception {
        if (c.upload == null) throw new Refusal("No file was sent");
        if (!c.s("fileSize").isEmpty() && Long.parseLong(c.s("fileSize")) != c.upload.length) throw new Refusal("The upload was incomplete");
        Account a = account(c.user, c.s("accountName"), c.s("provider"));
        Path dir = folder(existing(a, pick(c.s("fileId"), c.s("path"))));
        Path t = target(c.user, dir, c.s("fileName").trim(), null);
        write(a, t, c.upload);
        return Backend.ok("fileId", idOf(a, t));
    }

    /** GET: one file (a folder comes as a zip), a sharing link, or downloadMultiple as one zip. */
    void download(Call c) throws Exception {
        byte[] bytes;
        String name;
        if (c.s("action").equals("downloadMultiple")) {
            bytes = zip(sources(c), "");
            name = pick(c.s("toFilename"), "files.zip");
        } else {
            Loc l = null;
            if (!c.s("link").isEmpty()) {
                for (User u : b.users.values())
                    for (Account a : u.accounts)
                        if (a.links.containsKey(c.s("link"))) l = new Loc(a, existing(a, a.links.get(c.s("link")).split("\\|", 2)[1]));
                if (l == null) throw new Refusal("This sharing link is not valid");
            } else {
                l = source(c, "view");
            }
            name = l.path.equals(l.acct.root) ? l.acct.name : l.path.getFileName().toString();
            if (Files.isDirectory(l.path)) {
                bytes = zip(List.of(new Loc(l.acct, l.path)), "");
                name += ".zip";
            } else {
                bytes = Files.readAllBytes(l.path);
            }
        }
        String type = URLConnection.guessContentTypeFromName(name);
        Backend.send(c.ex, 200, type == null ? "application/octet-stream" : type, bytes, name);
    }
}
