/*
 * Stand-in for the app's backend, which can't be had here.
 *
 * A small working replacement for the API that util/NetWorkUtils.java and interfaces/NetApi.java
 * talk to (base URL .../Api/) and for the font CDN (.../ttf/). It runs on the JDK alone, as a
 * single source file, and listens on 127.0.0.1 only:
 *
 *     java stubs/server/StubServer.java <port> <dataDir> [feedbackFile]
 *
 * Port 0 picks a free port. Once it is listening it prints one line
 * "StubServer listening on http://127.0.0.1:<port>" to stdout, so a test can wait for that line
 * and read the port from it. Every answer is worked out from the request and the data folder; the
 * JSON has the field names that the app's beans read (is_success and message on each, data as
 * each bean holds it). Rejections (missing field, unknown token, wrong sign, bad value) come back
 * as HTTP 200 with {"is_success":false,"message":"..."}, the way the app reads them.
 *
 * Endpoints (GET; a trailing slash is optional):
 *   /Api/ApiToken/                  version, app_id, app_secret, platform, sign -> data: a new token
 *   /Api/ApiBg/getList/             backgrounds in dataDir/bg/ -> data: [{img, little}]
 *   /Api/ApiInfo/bgm/               music in dataDir/bgm/ -> data: {list: {"0": urls, zhcn, zhtw, ja, ko, en}}
 *   /Api/ApiTtf                     fonts in dataDir/ttf/ -> data: [{link, on, off}]
 *   /Api/ApiVersion/                dataDir/version.txt -> data: {app_version}
 *   /Api/ApiFeedBack/add/           appends the message as one JSON line to the feedback file
 *   /Api/ApiVerifyCode/get/         issues a 6-digit code for a phone (printed to stdout: no SMS here)
 *   /Api/ApiLogin/                  loginType 1000 guest (phoneId), 1002 phone + code -> data: {username, head_img_url, ...}
 *   /Api/ApiBg/getGoogleAdInfoTwo/  dataDir/ad_info.json -> data: {is_show_ad, reward_id, interstitial_id, splash_id}
 *   /ttf/<file>.ttf                 the font files (the CDN's part)
 *   /files/<dir>/<file>             images and music it lists (bg/, bgm/, img/, ttf/preview/)
 *
 * Every call after ApiToken must carry a token that this server issued (tokens live in memory
 * until it stops) and a "sign" computed as NetWorkUtils.getSign does: the values of all the other
 * query parameters in ascending key order, keys left out, the token's value held back and put last
 * (left out when empty), then MD5 as 32 lower-case hex digits. ApiToken itself is signed the same
 * way without a token.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class StubServer {

    /** Languages of the music names, in the order BgmBean's list holds them. */
    static final String[] BGM_LANGS = {"zhcn", "zhtw", "ja", "ko", "en"};
    /** Folders under the data folder that /files/ serves. */
    static final String[] SERVED_DIRS = {"bg", "bgm", "img", "ttf/preview"};
    static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    static final Pattern SAFE_HOST = Pattern.compile("^[A-Za-z0-9.\\-]+(:\\d{1,5})?$|^\\[[0-9A-Fa-f:.]+\\](:\\d{1,5})?$");
    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    /** Wrong tries a code takes before it is dropped and a new one must be asked for. */
    static final int CODE_TRIES = 5;
    static final int LOGIN_GUEST = 1000;
    static final int LOGIN_THIRD_PARTY = 1001;
    static final int LOGIN_PHONE = 1002;

    final Path dataDir;
    final Path feedbackFile;
    final SecureRandom random = new SecureRandom();
    /** Tokens issued by ApiToken, kept until the server stops. */
    final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Verification codes by phone number. */
    final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** Guest users by phoneId, phone users by phone number. */
    final Map<String, User> guests = new ConcurrentHashMap<>();
    final Map<String, User> phoneUsers = new ConcurrentHashMap<>();
    int port;

    record Code(String code, long expiresAt, AtomicInteger wrongTries) { }

    record User(String userId, String username, int loginType) { }

    /** A rejection: answered as {"is_success":false,"message":...}. */
    static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    StubServer(Path dataDir, Path feedbackFile) {
        this.dataDir = dataDir;
        this.feedbackFile = feedbackFile;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2 || args.length > 3) {
            System.err.println("usage: java stubs/server/StubServer.java <port> <dataDir> [feedbackFile]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path dataDir = Paths.get(args[1]).toAbsolutePath().normalize();
        if (!Files.isDirectory(dataDir)) {
            System.err.println("StubServer: no data folder " + dataDir);
            System.exit(2);
        }
        Path feedback = args.length == 3
                ? Paths.get(args[2])
                : Paths.get(System.getProperty("java.io.tmpdir"), "timetools-stub", "feedback.log");
        StubServer stub = new StubServer(dataDir, feedback.toAbsolutePath().normalize());
        stub.start(port);
    }

    void start(int wantedPort) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 50);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        port = server.getAddress().getPort();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop(0)));
        System.out.println("StubServer data folder: " + dataDir);
        System.out.println("StubServer feedback file: " + feedbackFile);
        System.out.println("StubServer listening on http://127.0.0.1:" + port);
        System.out.flush();
    }

    // ---------------------------------------------------------------- dispatch

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String method = ex.getRequestMethod();
        try {
            if (!method.equals("GET") && !method.equals("HEAD")) {
                sendJson(ex, 405, error("method not allowed: " + method));
                return;
            }
            if (path.startsWith("/ttf/")) {
                serveFile(ex, dataDir.resolve("ttf"), decodePath(path.substring("/ttf/".length())), true);
                return;
            }
            if (path.startsWith("/files/")) {
                serveDataFile(ex, decodePath(path.substring("/files/".length())));
                return;
            }
            String route = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            Map<String, String> q;
            try {
                q = parseQuery(ex.getRequestURI().getRawQuery());
            } catch (Refused r) {
                log(ex, "refused: " + r.getMessage());
                sendJson(ex, 200, error(r.getMessage()));
                return;
            }
            Object answer;
            try {
                switch (route) {
                    case "/Api/ApiToken" -> answer = apiToken(q);
                    case "/Api/ApiBg/getList" -> answer = bgList(ex, q);
                    case "/Api/ApiInfo/bgm" -> answer = bgmList(ex, q);
                    case "/Api/ApiTtf" -> answer = ttfList(ex, q);
                    case "/Api/ApiVersion" -> answer = version(q);
                    case "/Api/ApiFeedBack/add" -> answer = feedback(q);
                    case "/Api/ApiVerifyCode/get" -> answer = verifyCode(q);
                    case "/Api/ApiLogin" -> answer = login(ex, q);
                    case "/Api/ApiBg/getGoogleAdInfoTwo" -> answer = adInfo(q);
                    default -> {
                        log(ex, "404");
                        sendJson(ex, 404, error("no such endpoint: " + path));
                        return;
                    }
                }
            } catch (Refused r) {
                log(ex, "refused: " + r.getMessage());
                sendJson(ex, 200, error(r.getMessage()));
                return;
            }
            log(ex, "ok");
            sendJson(ex, 200, answer);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            try {
                sendJson(ex, 500, error("server error: " + e));
            } catch (IOException | RuntimeException ignored) {
                // the response may already have been started
            }
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- endpoints

    Object apiToken(Map<String, String> q) throws Refused {
        require(q, "version", "app_id", "app_secret", "platform", "sign");
        checkSign(q);
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.add(token);
        return ok(token);
    }

    Object bgList(HttpExchange ex, Map<String, String> q) throws Refused, IOException {
        authorize(q, "version");
        String base = baseUrl(ex);
        List<Object> list = new ArrayList<>();
        for (Path img : listFiles(dataDir.resolve("bg"), ".png", ".jpg", ".jpeg")) {
            String name = img.getFileName().toString();
            Path thumb = dataDir.resolve("bg").resolve("little").resolve(name);
            String full = base + "/files/bg/" + urlPart(name);
            String little = Files.isRegularFile(thumb) ? base + "/files/bg/little/" + urlPart(name) : full;
            list.add(obj("img", full, "little", little));
        }
        return ok(list);
    }

    Object bgmList(HttpExchange ex, Map<String, String> q) throws Refused, IOException {
        authorize(q, "version");
        String base = baseUrl(ex);
        Path dir = dataDir.resolve("bgm");
        Properties names = new Properties();
        Path namesFile = dir.resolve("names.properties");
        if (Files.isRegularFile(namesFile)) {
            try (Reader r = Files.newBufferedReader(namesFile, StandardCharsets.UTF_8)) {
                names.load(r);
            }
        }
        List<Object> urls = new ArrayList<>();
        Map<String, List<Object>> byLang = new LinkedHashMap<>();
        for (String lang : BGM_LANGS) {
            byLang.put(lang, new ArrayList<>());
        }
        for (Path f : listFiles(dir, ".wav", ".mp3")) {
            String file = f.getFileName().toString();
            urls.add(base + "/files/bgm/" + urlPart(file));
            String fallback = names.getProperty(file + ".en", stripExtension(file));
            for (String lang : BGM_LANGS) {
                byLang.get(lang).add(names.getProperty(file + "." + lang, fallback));
            }
        }
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("0", urls);
        list.putAll(byLang);
        return ok(obj("list", list));
    }

    Object ttfList(HttpExchange ex, Map<String, String> q) throws Refused, IOException {
        authorize(q, "version");
        String base = baseUrl(ex);
        Path dir = dataDir.resolve("ttf");
        List<Object> list = new ArrayList<>();
        for (Path f : listFiles(dir, ".ttf")) {
            String file = f.getFileName().toString();
            String name = stripExtension(file);
            list.add(obj(
                    "link", base + "/ttf/" + urlPart(file),
                    "on", previewUrl(base, dir, name + "_on.png"),
                    "off", previewUrl(base, dir, name + "_off.png")));
        }
        return ok(list);
    }

    static String previewUrl(String base, Path ttfDir, String file) {
        // TTFRvAdapter hands "off" to Glide and calls equals on it, so it is never null.
        return Files.isRegularFile(ttfDir.resolve("preview").resolve(file))
                ? base + "/files/ttf/preview/" + urlPart(file) : "";
    }

    Object version(Map<String, String> q) throws Refused, IOException {
        authorize(q, "version", "phoneId");
        Path f = dataDir.resolve("version.txt");
        if (!Files.isRegularFile(f)) {
            throw new Refused("no version on the server");
        }
        String text = Files.readString(f, StandardCharsets.UTF_8).trim();
        int appVersion;
        try {
            appVersion = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Refused("the server's version is not a number: " + text);
        }
        return ok(obj("app_version", appVersion));
    }

    Object feedback(Map<String, String> q) throws Refused, IOException {
        authorize(q, "version", "question", "ver", "system_version", "contact", "phone_model");
        String question = q.get("question");
        if (question.trim().isEmpty()) {
            throw new Refused("the question is empty");
        }
        Map<String, Object> entry = obj(
                "time", OffsetDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                "question", question,
                "contact", q.get("contact"),
                "phone_model", q.get("phone_model"),
                "ver", q.get("ver"),
                "system_version", q.get("system_version"),
                "version", q.get("version"));
        String line = Json.write(entry) + "\n";
        synchronized (this) {
            Path parent = feedbackFile.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(feedbackFile, line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND, StandardOpenOption.WRITE);
        }
        return ok(null);
    }

    Object verifyCode(Map<String, String> q) throws Refused {
        authorize(q, "version", "phone");
        String phone = q.get("phone");
        if (!PHONE.matcher(phone).matches()) {
            throw new Refused("not a phone number: " + phone);
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, System.currentTimeMillis() + CODE_TTL_MS, new AtomicInteger()));
        // No SMS can be sent from here, so the code goes to stdout.
        System.out.println("StubServer verify code for " + phone + ": " + code);
        System.out.flush();
        return ok(obj("phone", phone, "expires_in", CODE_TTL_MS / 1000));
    }

    Object login(HttpExchange ex, Map<String, String> q) throws Refused {
        authorize(q, "version", "loginType");
        int loginType;
        try {
            loginType = Integer.parseInt(q.get("loginType"));
        } catch (NumberFormatException e) {
            throw new Refused("loginType is not a number: " + q.get("loginType"));
        }
        User user;
        switch (loginType) {
            case LOGIN_GUEST -> {
                require(q, "phoneId");
                String phoneId = q.get("phoneId");
                if (phoneId.isEmpty()) {
                    throw new Refused("phoneId is empty");
                }
                user = guests.computeIfAbsent(phoneId, k -> new User(newUserId(), "Guest" + digits(6), LOGIN_GUEST));
            }
            case LOGIN_PHONE -> {
                require(q, "phone", "code");
                String phone = q.get("phone");
                Code c = codes.get(phone);
                if (c == null) {
                    throw new Refused("no verification code was sent to " + phone);
                }
                if (System.currentTimeMillis() > c.expiresAt()) {
                    codes.remove(phone, c);
                    throw new Refused("the verification code has expired");
                }
                if (!c.code().equals(q.get("code"))) {
                    if (c.wrongTries().incrementAndGet() >= CODE_TRIES) {
                        codes.remove(phone, c);
                        throw new Refused("wrong verification code; ask for a new one");
                    }
                    throw new Refused("wrong verification code");
                }
                if (!codes.remove(phone, c)) {
                    throw new Refused("the verification code was already used");
                }
                user = phoneUsers.computeIfAbsent(phone,
                        k -> new User(newUserId(), "User" + phone.substring(phone.length() - 4), LOGIN_PHONE));
            }
            case LOGIN_THIRD_PARTY -> throw new Refused("third-party login is not available on this server");
            default -> throw new Refused("unknown loginType: " + loginType);
        }
        Path avatar = dataDir.resolve("img").resolve("avatar.png");
        String head = Files.isRegularFile(avatar) ? baseUrl(ex) + "/files/img/avatar.png" : "";
        return ok(obj(
                "user_id", user.userId(),
                "username", user.username(),
                "head_img_url", head,
                "login_type", user.loginType()));
    }

    Object adInfo(Map<String, String> q) throws Refused, IOException {
        authorize(q, "app_version", "version", "test");
        Path f = dataDir.resolve("ad_info.json");
        if (!Files.isRegularFile(f)) {
            throw new Refused("no ad info on the server");
        }
        Object parsed;
        try {
            parsed = Json.parse(Files.readString(f, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new Refused("the server's ad_info.json is not valid JSON: " + e.getMessage());
        }
        // The file holds the data object; a whole bean ({"data": {...}}) is read too.
        if (parsed instanceof Map<?, ?> m && m.get("data") instanceof Map<?, ?> inner) {
            parsed = inner;
        }
        if (!(parsed instanceof Map<?, ?> data)) {
            throw new Refused("the server's ad_info.json is not an object");
        }
        if (!(data.get("is_show_ad") instanceof Boolean show)) {
            throw new Refused("the server's ad_info.json has no boolean is_show_ad");
        }
        Map<String, Object> out = obj("is_show_ad", show);
        for (String key : new String[]{"reward_id", "interstitial_id", "splash_id"}) {
            Object ids = data.containsKey(key) ? data.get(key) : new ArrayList<>();
            if (!(ids instanceof List<?> l) || !l.stream().allMatch(o -> o instanceof String)) {
                throw new Refused("the server's ad_info.json: " + key + " is not a list of strings");
            }
            out.put(key, ids);
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- checks

    static void require(Map<String, String> q, String... fields) throws Refused {
        for (String f : fields) {
            if (!q.containsKey(f)) {
                throw new Refused("missing field: " + f);
            }
        }
    }

    /** Fields, then the token, then the sign: the order of the checks decides the message. */
    void authorize(Map<String, String> q, String... fields) throws Refused {
        require(q, fields);
        require(q, "token", "sign");
        if (!tokens.contains(q.get("token"))) {
            throw new Refused("unknown token");
        }
        checkSign(q);
    }

    static void checkSign(Map<String, String> q) throws Refused {
        if (!sign(q).equals(q.get("sign").toLowerCase(Locale.ROOT))) {
            throw new Refused("wrong sign");
        }
    }

    /** As NetWorkUtils.getSign: values in ascending key order, the token's value last, MD5 hex. */
    static String sign(Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        String token = "";
        for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet()) {
            if (e.getKey().equals("sign")) {
                continue;
            }
            if (e.getKey().equals("token")) {
                token = e.getValue();
            } else {
                sb.append(e.getValue());
            }
        }
        if (!token.isEmpty()) {
            sb.append(token);
        }
        return md5(sb.toString());
    }

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return HexFormat.of().formatHex(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, String> parseQuery(String raw) throws Refused {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                k = URLDecoder.decode(k, StandardCharsets.UTF_8);
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new Refused("badly encoded query: " + pair);
            }
            if (q.containsKey(k)) {
                throw new Refused("field given twice: " + k);
            }
            q.put(k, v);
        }
        return q;
    }

    /** The address the client used, so the URLs handed out reach this server from where it is. */
    String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || !SAFE_HOST.matcher(host).matches()) {
            host = "127.0.0.1:" + port;
        }
        return "http://" + host;
    }

    static List<Path> listFiles(Path dir, String... extensions) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(dir)) {
            return out;
        }
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
            for (Path p : ds) {
                String n = p.getFileName().toString().toLowerCase(Locale.ROOT);
                if (!Files.isRegularFile(p) || n.startsWith(".")) {
                    continue;
                }
                for (String ext : extensions) {
                    if (n.endsWith(ext)) {
                        out.add(p);
                        break;
                    }
                }
            }
        }
        Collections.sort(out);
        return out;
    }

    static String stripExtension(String file) {
        int dot = file.lastIndexOf('.');
        return dot > 0 ? file.substring(0, dot) : file;
    }

    static String urlPart(String name) {
        return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String decodePath(String raw) {
        // Path segments: a '+' is a plus here, not a space.
        return URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    String newUserId() {
        return "u" + digits(8);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    void serveDataFile(HttpExchange ex, String rel) throws IOException {
        for (String dir : SERVED_DIRS) {
            if (rel.startsWith(dir + "/")) {
                serveFile(ex, dataDir.resolve(dir), rel.substring(dir.length() + 1), false);
                return;
            }
        }
        log(ex, "404");
        sendJson(ex, 404, error("not found"));
    }

    void serveFile(HttpExchange ex, Path root, String rel, boolean fontsOnly) throws IOException {
        Path f = root.resolve(rel).normalize();
        boolean allowed = f.startsWith(root) && Files.isRegularFile(f)
                && !f.getFileName().toString().startsWith(".")
                && (!fontsOnly || f.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ttf"));
        if (!allowed) {
            log(ex, "404");
            sendJson(ex, 404, error("not found"));
            return;
        }
        long size = Files.size(f);
        ex.getResponseHeaders().set("Content-Type", contentType(f));
        log(ex, "file " + size + " bytes");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(size));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        // A fixed length: FileUtils.writeResponseToDisk divides by the body's contentLength.
        ex.sendResponseHeaders(200, size);
        try (InputStream in = Files.newInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.transferTo(out);
        }
    }

    static String contentType(Path f) {
        String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".ttf")) return "font/ttf";
        return "application/octet-stream";
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = obj("is_success", true, "message", "ok");
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    static Map<String, Object> error(String message) {
        return obj("is_success", false, "message", message);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static synchronized void log(HttpExchange ex, String outcome) {
        System.out.println("StubServer " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + outcome);
        System.out.flush();
    }

    // ---------------------------------------------------------------- JSON by hand

    /** Just enough JSON: writes maps, lists, strings, numbers, booleans, null; parses the same. */
    static final class Json {
        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(sb, v);
            return sb.toString();
        }

        static void write(StringBuilder sb, Object v) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof String s) {
                string(sb, s);
            } else if (v instanceof Boolean || v instanceof Integer || v instanceof Long) {
                sb.append(v);
            } else if (v instanceof Double d) {
                if (d.isNaN() || d.isInfinite()) {
                    throw new IllegalArgumentException("not a JSON number: " + d);
                }
                sb.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString(d.longValue()) : d.toString());
            } else if (v instanceof Map<?, ?> m) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    string(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (v instanceof List<?> l) {
                sb.append('[');
                for (int i = 0; i < l.size(); i++) {
                    if (i > 0) sb.append(',');
                    write(sb, l.get(i));
                }
                sb.append(']');
            } else {
                throw new IllegalArgumentException("cannot write " + v.getClass());
            }
        }

        static void string(StringBuilder sb, String s) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    case '\b' -> sb.append("\\b");
                    case '\f' -> sb.append("\\f");
                    default -> {
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                            sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                    }
                }
            }
            sb.append('"');
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.ws();
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) {
                throw p.fail("trailing text");
            }
            return v;
        }

        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        IllegalArgumentException fail(String why) {
            return new IllegalArgumentException(why + " at offset " + i);
        }

        void ws() {
            while (i < s.length() && " \t\r\n\uFEFF".indexOf(s.charAt(i)) >= 0) i++;
        }

        char peek() {
            if (i >= s.length()) throw fail("unexpected end");
            return s.charAt(i);
        }

        void expect(char c) {
            if (peek() != c) throw fail("expected '" + c + "'");
            i++;
        }

        Object value() {
            char c = peek();
            if (c == '{') return object();
            if (c == '[') return array();
            if (c == '"') return str();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            if (c == '-' || (c >= '0' && c <= '9')) return number();
            throw fail("unexpected '" + c + "'");
        }

        Map<String, Object> object() {
            expect('{');
            Map<String, Object> m = new LinkedHashMap<>();
            ws();
            if (peek() == '}') { i++; return m; }
            while (true) {
                ws();
                String k = str();
                ws();
                expect(':');
                ws();
                m.put(k, value());
                ws();
                if (peek() == ',') { i++; continue; }
                expect('}');
                return m;
            }
        }

        List<Object> array() {
            expect('[');
            List<Object> l = new ArrayList<>();
            ws();
            if (peek() == ']') { i++; return l; }
            while (true) {
                ws();
                l.add(value());
                ws();
                if (peek() == ',') { i++; continue; }
                expect(']');
                return l;
            }
        }

        String str() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = peek();
                i++;
                if (c == '"') return sb.toString();
                if (c < 0x20) throw fail("control character in string");
                if (c != '\\') { sb.append(c); continue; }
                char e = peek();
                i++;
                switch (e) {
                    case '"', '\\', '/' -> sb.append(e);
                    case 'b' -> sb.append('\b');
                    case 'f' -> sb.append('\f');
                    case 'n' -> sb.append('\n');
                    case 'r' -> sb.append('\r');
                    case 't' -> sb.append('\t');
                    case 'u' -> {
                        if (i + 4 > s.length()) throw fail("short \\u escape");
                        try {
                            sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        } catch (NumberFormatException x) {
                            throw fail("bad \\u escape");
                        }
                        i += 4;
                    }
                    default -> throw fail("bad escape");
                }
            }
        }

        Object number() {
            int start = i;
            if (peek() == '-') i++;
            while (i < s.length() && "0123456789.eE+-".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            try {
                if (n.matches("-?(0|[1-9]\\d*)")) {
                    return Long.parseLong(n);
                }
                if (n.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) {
                    return Double.parseDouble(n);
                }
            } catch (NumberFormatException ignored) {
                // falls through to the error below
            }
            i = start;
            throw fail("bad number '" + n + "'");
        }
    }
}
