/*
 * Stand-in for the app's backend, which can't be had. It is a small HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 that serves the paths the app calls. State lives in
 * memory, in a Gson JsonObject tree seeded from stub/server/backend-data.json on the class path.
 * Every answer is computed from that store: lists are filtered and paged, logins are checked
 * against the stored users, submissions are stored. Used by the tests and the start launcher.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in. {@link #start(int)} binds it, {@link #data()} is the live store. Request
 * handling is synchronized on this object, so a test that reads or changes {@link #data()} while
 * the app may be calling should do so inside {@code synchronized (server) {...}}.
 */
public final class BackendServer {

    /** The message the app shows (and the server sends with status -1) for a missing session. */
    public static final String EXPIRED = "身份信息已过期,请重新登录";
    public static final String SEED_RESOURCE = "/stub/server/backend-data.json";
    public static final String SESSION_COOKIE = "PHPSESSID";
    public static final int PAGE_SIZE = 10;
    /** Lifetime of a login token and of a session cookie, in seconds. */
    public static final long TOKEN_SECONDS = 30L * 24 * 3600;

    private static final Pattern API_LIST = Pattern.compile("^/([A-Za-z0-9_]+)/apilist(?:-(\\d+))?\\.html$");

    /** A request as the handlers see it: query and body parameters merged, file parts apart. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        public final Map<String, List<Part>> files = new LinkedHashMap<String, List<Part>>();
        public final Map<String, String> cookies = new LinkedHashMap<String, String>();
        /** The logged-in user's record in the store, or null. */
        public JsonObject user;
        final List<String> setCookies = new ArrayList<String>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** First value of a parameter, trimmed; "" when absent. */
        public String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0).trim();
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public Part file(String name) {
            List<Part> v = files.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        void add(String name, String value) {
            List<String> v = params.get(name);
            if (v == null) params.put(name, v = new ArrayList<String>());
            v.add(value);
        }
    }

    /** One file part of a multipart body. */
    public static final class Part {
        public final String name, filename, contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** An endpoint: returns the JSON envelope. */
    public interface Api {
        JsonObject handle(Req r) throws Exception;
    }

    private static final class Route {
        final boolean login;
        final Api api;

        Route(boolean login, Api api) {
            this.login = login;
            this.api = api;
        }
    }

    private static final class Blob {
        final String type;
        final byte[] bytes;

        Blob(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    /** Uploaded files and generated placeholders, by path. */
    private final Map<String, Blob> blobs = new HashMap<String, Blob>();
    /** Pages a module writes from the store each time they are asked for ({title, body}), by path. */
    private final Map<String, Supplier<JsonObject>> builtPages = new HashMap<String, Supplier<JsonObject>>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private int uploadCounter;

    // ------------------------------------------------------------------ lifecycle

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed data file. */
    public static BackendServer start(int port) {
        return start(port, loadSeed());
    }

    /** Starts with the given store instead of the seed file (it is used as is, not copied). */
    public static BackendServer start(int port, JsonObject store) {
        try {
            return new BackendServer(port, store);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not bind port " + port, e);
        }
    }

    /** A fresh copy of the seed data file. */
    public static JsonObject loadSeed() {
        InputStream in = BackendServer.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) throw new IllegalStateException("missing class-path resource " + SEED_RESOURCE);
        try {
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            JsonObject o = new Gson().fromJson(reader, JsonObject.class);
            reader.close();
            return o;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final java.util.List<HttpServer> extra = new java.util.ArrayList<>();

    private BackendServer(int port, JsonObject store) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        this.data = store;
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    /**
     * Serves the same paths over HTTPS too, on another free port of 127.0.0.1, with the given
     * TLS context (for hosts the app names, such as its server list); returns that port.
     */
    public int serveHttps(javax.net.ssl.SSLContext tls) throws IOException {
        com.sun.net.httpserver.HttpsServer https =
                com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
        https.setExecutor(pool);
        https.createContext("/", this::exchange);
        https.start();
        extra.add(https);
        return https.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        for (HttpServer server : extra) server.stop(0);
        pool.shutdownNow();
    }

    /** The live store (seeded from the data file). Synchronize on this server while changing it. */
    public JsonObject data() {
        return data;
    }

    /** Bytes stored under a served path by an upload (or a generated placeholder), or null. */
    public synchronized byte[] file(String path) {
        Blob b = blobs.get(path);
        return b == null ? null : b.bytes;
    }

    /**
     * Adds or replaces an endpoint; login = answer status -1 without a valid session. Returns the
     * endpoint it replaced, or null (a module may keep or wrap one another module serves).
     */
    public synchronized Api route(String path, boolean login, Api api) {
        Route previous = routes.put(path, new Route(login, api));
        return previous == null ? null : previous.api;
    }

    /** Serves the page at path as build writes it ({title, body}) when it is asked for. */
    public synchronized void buildPage(String path, Supplier<JsonObject> build) {
        builtPages.put(path, build);
    }

    /** Standalone run: java stub.server.BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend stand-in at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ endpoints

    private void registerRoutes() {
        // Start, login and account (J1, J2, J3, J7, J8, J9).
        route("/api/index/mobilecount", false, this::mobileCount);
        route("/api/login/tokenapilogin", false, this::tokenApiLogin);
        route("/api/login/tokenlogin", false, this::tokenLogin);
        route("/api/sendms/index", false, this::sendSms);
        route("/api/login/find", false, this::findPassword);
        route("/api/index/ipaddress", false, this::ipAddress);
        route("/api/login/erweima", true, this::qrLogin);
        route("/api/index/dangyuaninfo", true, r -> {
            JsonObject d = new JsonObject();
            d.add("info", userInfo(r.user));
            return ok("获取成功", d);
        });
        route("/api/index/fankui", true, this::feedback);
        route("/api/userindex/avatar", true, this::avatar);
        // Site settings and home (J5, J10).
        route("/api/index/websiteinfo", false, r -> ok("获取成功", copy(obj(data, "website"))));
        route("/api/index/banben", false, this::version);
        route("/api/index/banner", false, this::banner);
        route("/api/zhibu/index", true, this::branches);
        route("/api/index/getrandavatar", false, this::randomAvatars);
        // Channels and lists (J11, J13), services tab.
        route("/api/notlogin/daohang", false, this::navigation);
        route("/api/index/daohangcategory", true, this::navigation);
        route("/api/notlogin/lists", false, r -> articleList(r, r.param("name"), r.param("id")));
        route("/api/daohang/fuwu", false, r -> ok("获取成功", copy(arr(data, "fuwu"))));
        for (String module : MODULES) {
            try {
                Class.forName("stub.server." + module).getMethod("register", BackendServer.class).invoke(null, this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("backend module " + module, e);
            }
        }
    }

    /** The routes of each job area beyond the start's: stub.server.NAME.register(BackendServer). */
    private static final String[] MODULES = {
            "ReadingRoutes",
            "TestRoutes", "PointsRoutes",
            "MeetingRoutes",
            "JoinRoutes",
            "GovernanceRoutes",
            "MineRoutes",
            "BranchRoutes",
            "CommunityRoutes",
            "ParticipationRoutes",
    };

    /**
     * Adds a module's seed data (a class-path JSON object) to the store: new keys are added,
     * arrays under keys that exist are extended.
     */
    public synchronized void seed(String resource) {
        InputStream in = BackendServer.class.getResourceAsStream(resource);
        if (in == null) throw new IllegalStateException("missing class-path resource " + resource);
        JsonObject more = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        for (Map.Entry<String, JsonElement> e : more.entrySet()) {
            if (data.has(e.getKey()) && data.get(e.getKey()).isJsonArray() && e.getValue().isJsonArray()) {
                data.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
            } else {
                data.add(e.getKey(), e.getValue());
            }
        }
    }

    private JsonObject mobileCount(Req r) {
        JsonObject rec = new JsonObject();
        rec.addProperty("shebeixinxi", r.param("shebeixinxi"));
        rec.addProperty("mobile", r.param("mobile"));
        rec.addProperty("os", r.param("os"));
        rec.addProperty("version", r.param("version"));
        rec.addProperty("create_time", now());
        arr(data, "mobilecount").add(rec);
        return ok("记录成功", null);
    }

    private JsonObject tokenLogin(Req r) {
        String username = r.param("username"), password = r.param("password");
        if (username.isEmpty() || password.isEmpty()) return fail(0, "请输入用户名和密码");
        JsonObject u = null;
        for (JsonElement e : arr(data, "users")) {
            JsonObject o = e.getAsJsonObject();
            if (username.equals(str(o, "username")) || username.equals(str(o, "mobile"))) u = o;
        }
        if (u == null || !password.equals(str(u, "password"))) return fail(0, "用户名或密码错误");
        String token = randomHex(16);
        JsonObject t = new JsonObject();
        t.addProperty("uid", num(u, "uid"));
        t.addProperty("expires", now() + TOKEN_SECONDS);
        t.addProperty("shebeixinxi", r.param("shebeixinxi"));
        obj(data, "tokens").add(token, t);
        openSession(r, num(u, "uid"));
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("uid", num(u, "uid"));
        return ok("登录成功", d);
    }

    private JsonObject tokenApiLogin(Req r) {
        JsonObject u = userOfToken(r.param("token"));
        if (u == null) return fail(-1, EXPIRED);
        obj(data, "tokens").getAsJsonObject(r.param("token")).addProperty("shebeixinxi", r.param("shebeixinxi"));
        openSession(r, num(u, "uid"));
        JsonObject d = new JsonObject();
        d.addProperty("uid", num(u, "uid"));
        return ok("登录成功", d);
    }

    private JsonObject sendSms(Req r) {
        String mobile = r.param("mobile"), username = r.param("username");
        if (!mobile.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
        JsonObject u = userWhere("mobile", mobile);
        if (u == null) return fail(0, "该手机号未注册");
        if (!username.isEmpty() && !username.equals(str(u, "username"))) return fail(0, "用户名与手机号不匹配");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        JsonObject rec = new JsonObject();
        rec.addProperty("code", code);
        rec.addProperty("username", str(u, "username"));
        rec.addProperty("create_time", now());
        obj(data, "smscodes").add(mobile, rec);
        return ok("发送成功", null);
    }

    private JsonObject findPassword(Req r) {
        String mobile = r.param("mobile"), code = r.param("code");
        String password = r.param("password"), repassword = r.param("repassword");
        if (mobile.isEmpty() || code.isEmpty()) return fail(0, "请输入手机号和验证码");
        JsonObject sent = obj(data, "smscodes").getAsJsonObject(mobile);
        if (sent == null || !code.equals(str(sent, "code"))) return fail(0, "验证码错误");
        if (password.isEmpty()) return fail(0, "请输入新密码");
        if (!password.equals(repassword)) return fail(0, "两次输入的密码不一致");
        JsonObject u = userWhere("mobile", mobile);
        if (u == null) return fail(0, "该手机号未注册");
        u.addProperty("password", password);
        obj(data, "smscodes").remove(mobile);
        return ok("密码修改成功", null);
    }

    private JsonObject ipAddress(Req r) {
        JsonObject o = ok("获取成功", copy(arr(data, "servers")));
        o.addProperty("message", "获取成功"); // SelectServiceActivity's IPBean reads getMessage()
        return o;
    }

    private JsonObject qrLogin(Req r) {
        JsonObject rec = new JsonObject();
        for (Map.Entry<String, List<String>> p : r.params.entrySet()) {
            if (!p.getKey().equals("token")) rec.addProperty(p.getKey(), r.param(p.getKey()));
        }
        rec.addProperty("uid", num(r.user, "uid"));
        rec.addProperty("create_time", now());
        arr(data, "erweima").add(rec);
        return ok("扫码登录成功,请在电脑上继续操作", null);
    }

    private JsonObject feedback(Req r) {
        String content = r.param("content");
        if (content.isEmpty()) return fail(0, "请输入反馈内容");
        JsonObject rec = new JsonObject();
        JsonArray list = arr(data, "fankui");
        rec.addProperty("id", list.size() + 1);
        rec.addProperty("uid", num(r.user, "uid"));
        rec.addProperty("content", content);
        rec.addProperty("create_time", now());
        list.add(rec);
        return ok("提交成功,感谢您的反馈", null);
    }

    private JsonObject avatar(Req r) {
        Part p = r.file("UpFile");
        if (p == null || p.bytes.length == 0) return fail(0, "请选择要上传的图片");
        String path = storeUpload(p, r.user);
        r.user.addProperty("avatar", path);
        JsonObject d = new JsonObject();
        d.addProperty("imgUrl", path);
        return ok("上传成功", d);
    }

    private JsonObject version(Req r) {
        String type = r.param("type").isEmpty() ? "1" : r.param("type");
        for (JsonElement e : arr(data, "banben")) {
            if (type.equals(str(e.getAsJsonObject(), "type"))) return ok("获取成功", copy(e));
        }
        return fail(0, "暂无版本信息");
    }

    private JsonObject banner(Req r) {
        String id = r.param("id");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "banners")) {
            if (id.equals(str(e.getAsJsonObject(), "position"))) out.add(copy(e));
        }
        return ok("获取成功", out);
    }

    private JsonObject branches(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "zhibu")) {
            JsonObject b = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", b.get("id"));
            o.add("title", b.get("title"));
            o.add("icon", b.get("icon"));
            out.add(o);
        }
        return ok("获取成功", out);
    }

    private JsonObject randomAvatars(Req r) {
        List<JsonElement> members = new ArrayList<JsonElement>(), groups = new ArrayList<JsonElement>();
        for (JsonElement e : arr(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (num(u, "is_dangyuan") == 1 && !str(u, "avatar").isEmpty()) {
                JsonObject o = new JsonObject();
                o.add("uid", u.get("uid"));
                o.add("avatar", u.get("avatar"));
                members.add(o);
            }
        }
        for (JsonElement e : arr(data, "zhibu")) {
            JsonObject o = new JsonObject();
            o.add("id", e.getAsJsonObject().get("id"));
            o.add("icon", e.getAsJsonObject().get("icon"));
            groups.add(o);
        }
        Collections.shuffle(members, random);
        Collections.shuffle(groups, random);
        JsonObject d = new JsonObject();
        d.add("dangyuan", toArray(members.subList(0, Math.min(4, members.size()))));
        d.add("zuzhi", toArray(groups.subList(0, Math.min(4, groups.size()))));
        return ok("获取成功", d);
    }

    /** Navigation entries of one type (0 = follow tab when absent, 1 = study, 5 = affairs grid). */
    private JsonObject navigation(Req r) {
        String type = r.param("type").isEmpty() ? "0" : r.param("type");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "daohang")) {
            JsonObject n = e.getAsJsonObject();
            if (!type.equals(str(n, "type"))) continue;
            JsonObject o = copy(n).getAsJsonObject();
            JsonObject ch = obj(data, "channels").getAsJsonObject(str(n, "active"));
            o.add("category", ch == null ? new JsonArray() : copy(ch.get("category")));
            out.add(o);
        }
        return ok("获取成功", out);
    }

    /** One page of a channel's articles, newest first; categoryId "" gives all, "N" category N only. */
    private JsonObject articleList(Req r, String active, String categoryId) {
        JsonObject ch = obj(data, "channels").getAsJsonObject(active);
        if (ch == null) return fail(0, "栏目不存在");
        int cid = 0;
        if (!categoryId.isEmpty()) {
            try {
                cid = Integer.parseInt(categoryId);
            } catch (NumberFormatException e) {
                return fail(0, "栏目不存在");
            }
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "articles")) {
            JsonObject a = e.getAsJsonObject();
            if (active.equals(str(a, "active")) && (cid == 0 || cid == num(a, "cid"))) rows.add(a);
        }
        rows.sort(Comparator.comparingLong((JsonObject a) -> lng(a, "create_time"))
                .thenComparingLong(a -> lng(a, "id")).reversed());
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) list.add(copy(rows.get(i)));
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.add("category", copy(ch.get("category")));
        d.addProperty("total", rows.size());
        d.addProperty("page", page);
        return ok("获取成功", d);
    }

    // ------------------------------------------------------------------ users and sessions

    /** data.info for a user: the record less its password, with computed branch, level and ranks. */
    private JsonObject userInfo(JsonObject u) {
        JsonObject i = copy(u).getAsJsonObject();
        i.remove("password");
        JsonObject branch = byId(arr(data, "zhibu"), num(u, "zhibu_id"));
        i.addProperty("zuzhicat", branch == null ? "" : str(branch, "title"));
        if (!i.has("jilu_time_inter")) i.addProperty("jilu_time_inter", str(obj(data, "website"), "jilu_time_inter"));
        if (!i.has("alias")) i.addProperty("alias", "dj_" + num(u, "uid"));
        int score = num(u, "score");
        JsonObject level = null, next = null;
        for (JsonElement e : arr(data, "jifendengji")) {
            JsonObject l = e.getAsJsonObject();
            if (num(l, "jifen") <= score) level = l;
            else if (next == null) next = l;
        }
        i.add("jifendengji", level == null ? JsonNull.INSTANCE : copy(level));
        i.add("jifennext", next == null ? JsonNull.INSTANCE : copy(next));
        int inBranch = 1;
        Map<Integer, Integer> totals = new HashMap<Integer, Integer>();
        for (JsonElement e : arr(data, "users")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "zhibu_id") == num(u, "zhibu_id") && num(o, "score") > score) inBranch++;
            Integer t = totals.get(num(o, "zhibu_id"));
            totals.put(num(o, "zhibu_id"), (t == null ? 0 : t) + num(o, "score"));
        }
        int mine = totals.containsKey(num(u, "zhibu_id")) ? totals.get(num(u, "zhibu_id")) : 0, branchRank = 1;
        for (int t : totals.values()) if (t > mine) branchRank++;
        i.addProperty("zhibuneirank", inBranch);
        i.addProperty("zhiburank", branchRank);
        return i;
    }

    private void openSession(Req r, int uid) {
        String sid = randomHex(13);
        JsonObject s = new JsonObject();
        s.addProperty("uid", uid);
        s.addProperty("expires", now() + TOKEN_SECONDS);
        obj(data, "sessions").add(sid, s);
        r.setCookies.add(SESSION_COOKIE + "=" + sid + "; Path=/");
    }

    /** The session cookie's user, else the token parameter's, else null. */
    private JsonObject currentUser(Req r) {
        String sid = r.cookies.get(SESSION_COOKIE);
        if (sid != null) {
            JsonObject s = obj(data, "sessions").getAsJsonObject(sid);
            if (s != null && lng(s, "expires") > now()) {
                JsonObject u = byUid(num(s, "uid"));
                if (u != null) return u;
            }
        }
        return userOfToken(r.param("token"));
    }

    private JsonObject userOfToken(String token) {
        if (token == null || token.isEmpty()) return null;
        JsonObject t = obj(data, "tokens").getAsJsonObject(token);
        if (t == null || lng(t, "expires") <= now()) return null;
        return byUid(num(t, "uid"));
    }

    private JsonObject byUid(int uid) {
        for (JsonElement e : arr(data, "users")) if (num(e.getAsJsonObject(), "uid") == uid) return e.getAsJsonObject();
        return null;
    }

    private JsonObject userWhere(String field, String value) {
        for (JsonElement e : arr(data, "users")) if (value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    /** Keeps an uploaded part under /uploads/u/N_name and records it in data.uploads; returns the path. */
    public synchronized String storeUpload(Part p, JsonObject user) {
        String name = p.filename == null || p.filename.isEmpty() ? "file.bin" : p.filename;
        name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "/uploads/u/" + (++uploadCounter) + "_" + name;
        String type = p.contentType == null || p.contentType.isEmpty() ? contentType(path) : p.contentType;
        blobs.put(path, new Blob(type, p.bytes));
        JsonObject rec = new JsonObject();
        rec.addProperty("path", path);
        rec.addProperty("field", p.name);
        rec.addProperty("name", p.filename);
        rec.addProperty("size", p.bytes.length);
        rec.addProperty("uid", user == null ? 0 : num(user, "uid"));
        rec.addProperty("create_time", now());
        arr(data, "uploads").add(rec);
        return path;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            synchronized (this) {
                serve(ex, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serve(HttpExchange ex, Req r) throws Exception {
        Route route = routes.get(r.path);
        Matcher list = API_LIST.matcher(r.path);
        if (route == null && list.matches() && obj(data, "channels").has(list.group(1))) {
            final String active = list.group(1), cid = list.group(2) == null ? "" : list.group(2);
            route = new Route(true, q -> articleList(q, active, cid));
        }
        if (route != null) {
            r.user = currentUser(r);
            JsonObject reply = route.login && r.user == null ? fail(-1, EXPIRED) : route.api.handle(r);
            for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            send(ex, 200, "application/json; charset=utf-8", withBase(gson.toJson(reply)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Blob blob = blobs.get(r.path);
        if (blob != null) {
            sendFile(ex, blob);
            return;
        }
        String html = page(r.path);
        if (html != null) {
            send(ex, 200, "text/html; charset=utf-8", withBase(html).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = r.path.toLowerCase(Locale.ROOT);
        if (lower.matches(".*\\.(png|jpg|jpeg|gif)$")) {
            blob = new Blob(contentType(lower), placeholderImage(r.path));
        } else if (lower.endsWith(".txt")) {
            blob = new Blob("text/plain; charset=utf-8", bookText(r.path).getBytes(StandardCharsets.UTF_8));
        } else if (lower.endsWith(".apk")) {
            blob = new Blob("application/vnd.android.package-archive",
                    ("stand-in package " + r.path + "\n").getBytes(StandardCharsets.UTF_8));
        }
        if (blob != null) {
            blobs.put(r.path, blob);
            sendFile(ex, blob);
            return;
        }
        send(ex, 404, "text/plain; charset=utf-8", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath());
        parseQuery(ex.getRequestURI().getRawQuery(), r);
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String h : cookieHeaders) {
                for (String c : h.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) parseMultipart(body, m.group(1), r);
        } else if (body.length > 0 && !type.toLowerCase(Locale.ROOT).contains("json")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), r);
        }
        return r;
    }

    /** Parses a=b&c=d; a stray '?' (a second query appended to a URL that had one) also separates. */
    private static void parseQuery(String q, Req r) throws UnsupportedEncodingException {
        if (q == null) return;
        for (String pair : q.split("[&?]")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            r.add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4, dataEnd = Math.max(dataStart, next - 2); // CRLF before the boundary
            byte[] bytes = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, bytes, 0, bytes.length);
            String name = headerValue(headers, "name"), filename = headerValue(headers, "filename"), ctype = "";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) ctype = line.substring(13).trim();
            }
            if (name != null) {
                if (filename != null) {
                    List<Part> v = r.files.get(name);
                    if (v == null) r.files.put(name, v = new ArrayList<Part>());
                    v.add(new Part(name, filename, ctype, bytes));
                } else {
                    r.add(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A file as a web server sends it: HEAD answers its length, "Range: bytes=a-b" a part (206). */
    private static void sendFile(HttpExchange ex, Blob blob) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Type", blob.type);
            ex.getResponseHeaders().set("Content-Length", String.valueOf(blob.bytes.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("^bytes=(\\d*)-(\\d*)$").matcher(range.trim());
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, blob.type, blob.bytes);
            return;
        }
        int length = blob.bytes.length;
        long from, to;
        if (m.group(1).isEmpty()) { // the last N bytes
            from = Math.max(0, length - Long.parseLong(m.group(2)));
            to = length - 1;
        } else {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? length - 1 : Math.min(length - 1, Long.parseLong(m.group(2)));
        }
        if (from >= length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
            send(ex, 416, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(blob.bytes, (int) from, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        send(ex, 206, blob.type, part);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    // ------------------------------------------------------------------ pages and placeholder files

    /** A built page, a stored page (data.pages) or an article's page (its url), as plain HTML; null if none. */
    private String page(String path) {
        Supplier<JsonObject> built = builtPages.get(path);
        JsonObject p = built != null ? built.get() : obj(data, "pages").getAsJsonObject(path);
        if (p != null) return html(str(p, "title"), str(p, "body"));
        for (JsonElement e : arr(data, "articles")) {
            JsonObject a = e.getAsJsonObject();
            if (path.equals(str(a, "url").replace("{base}", ""))) return html(str(a, "title"), str(a, "content"));
        }
        return null;
    }

    private static String html(String title, String body) {
        String t = escape(title);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1><p>" + escape(body) + "</p></body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** An e-book's text: the article whose upfile is this path gives title and content. */
    private String bookText(String path) {
        for (JsonElement e : arr(data, "articles")) {
            JsonObject a = e.getAsJsonObject();
            if (path.equals(str(a, "upfile"))) {
                StringBuilder sb = new StringBuilder(str(a, "title")).append("\n\n");
                for (int i = 1; i <= 3; i++) sb.append("第").append(i).append("章\n").append(str(a, "content")).append("\n\n");
                return sb.toString();
            }
        }
        return "stand-in text file " + path + "\n";
    }

    /** A 64x64 solid-colour image, its colour taken from the path. */
    private static byte[] placeholderImage(String path) throws IOException {
        String lower = path.toLowerCase(Locale.ROOT);
        String format = lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "jpg" : "png";
        int h = path.hashCode();
        int rgb = 0x404040 | ((h & 0x7f) << 16) | (((h >> 8) & 0x7f) << 8) | ((h >> 16) & 0x7f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png") || p.endsWith(".gif")) return "image/png"; // .gif placeholders are PNG bytes
        if (p.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ JSON helpers

    public static JsonObject ok(String msg, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        o.add("data", d == null ? JsonNull.INSTANCE : d);
        return o;
    }

    public static JsonObject fail(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /** The server's own base URL in place of every {base} in the output. */
    private String withBase(String s) {
        return s.replace("{base}", baseUrl());
    }

    /** A child object of o, created empty when missing. */
    public static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonObject()) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    /** A child array of o, created empty when missing. */
    public static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String key) {
        return (int) lng(o, key);
    }

    public static long lng(JsonObject o, String key) {
        try {
            return Long.parseLong(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static JsonObject byId(JsonArray a, int id) {
        for (JsonElement e : a) if (num(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    public static JsonElement copy(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : e.deepCopy();
    }

    private static JsonArray toArray(List<JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        return sb.toString();
    }
}
