/* Stand-in for the app's own server, its upload storage (Qiniu) and its push center, which can't be
 * had here: a small HTTP server on this machine that keeps its state in memory and computes every
 * reply from the requests it has seen. It answers in the app's envelope {"code","msg","data"}.
 * HTTP on 127.0.0.1:90 (the app's test base .../zento/ and the CDN path /cdn/), HTTPS on 127.0.0.1:443
 * (upload storage and the push center) with the certificate in stubs/standin/standin.p12.
 * Seed data (users, posts, topics, tags, report types, a notice) comes from stubs/standin/seed.json.
 * Run alone: see README ("The server stand-in"). */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class JogaServer {
    public static final String CDN = "http://test.qarvel.example:90/cdn/";
    private static JogaServer running;
    private HttpServer httpServer;
    private HttpsServer httpsServer;

    private final Gson gson = new Gson();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Reply> replies = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> following = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<JsonObject> topics = new ArrayList<>();
    private final JsonArray tags;
    private final JsonArray reportTypes;
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final Map<String, byte[]> storage = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> pushTopics = new HashMap<>();
    private final String adminName;
    private final String adminPassword;
    private int nextId = 1000;

    static class User {
        int id;
        String name, desc = "", avatar = "", sex = "male", loginKey;
        String fcmId;
    }

    static class Post {
        int id, userId, categoryId, topicId, plays, shares, downloads;
        String type, title = "", content = "", categoryName = "";
        List<String> media = new ArrayList<>();
        List<String> tags = new ArrayList<>();
        Set<Integer> likes = new HashSet<>(), collects = new HashSet<>(), readers = new HashSet<>();
        long createTime;
        boolean deleted;
    }

    static class Comment {
        int id, postId, userId;
        String content, createAt;
        Set<Integer> likes = new HashSet<>();
        boolean deleted;
    }

    static class Reply {
        int id, commentId, userId, refUserId;
        String content, createAt;
        Set<Integer> likes = new HashSet<>();
        boolean deleted;
    }

    static class Message {
        int id, toUserId, fromUserId;
        String type, data = "", extra = "";
        long time;
        boolean official;
        JsonObject detail;
        Set<Integer> readBy = new HashSet<>();
    }

    /** Starts the server once in this JVM (tests call it; a second call returns the running one). */
    public static synchronized JogaServer startOnce() throws Exception {
        if (running == null) {
            running = new JogaServer(new File(System.getProperty("standin.dir", "stubs/standin")));
            running.listen(Integer.getInteger("standin.http", 90), Integer.getInteger("standin.https", 443));
        }
        return running;
    }

    /** Stops the running server, if any, and starts one from the seed again (a test class's clean start). */
    public static synchronized JogaServer fresh() throws Exception {
        if (running != null) {
            running.httpServer.stop(0);
            running.httpsServer.stop(0);
            running = null;
        }
        return startOnce();
    }

    /** Whether a client has reported the post as read. */
    public synchronized boolean wasRead(int postId) {
        Post post = posts.get(postId);
        return post != null && !post.readers.isEmpty();
    }

    /** The topics the push center holds for a device token; null while it has not registered. */
    public synchronized Set<String> pushTopics(String token) {
        Set<String> topics = pushTopics.get(token);
        return topics == null ? null : new HashSet<>(topics);
    }

    /** Puts a post into a topic, as the operators curate topics. */
    public synchronized void addToTopic(int postId, int topicId) {
        posts.get(postId).topicId = topicId;
    }

    /** The reports received so far, each as the parameters it was sent with. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("stand-in server on 127.0.0.1:" + Integer.getInteger("standin.http", 90)
                + " (https " + Integer.getInteger("standin.https", 443) + ")");
    }

    JogaServer(File dir) throws IOException {
        JsonObject seed;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "seed.json")), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(in).getAsJsonObject();
        }
        adminName = seed.getAsJsonObject("admin").get("username").getAsString();
        adminPassword = seed.getAsJsonObject("admin").get("password").getAsString();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("userId").getAsInt();
            u.name = o.get("userName").getAsString();
            u.desc = o.get("userDesc").getAsString();
            u.avatar = CDN + o.get("userAvatar").getAsString();
            users.put(u.id, u);
        }
        long time = System.currentTimeMillis() / 1000 - 3600;
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsInt();
            p.userId = o.get("userId").getAsInt();
            p.type = o.get("dataType").getAsString();
            p.title = o.has("title") ? o.get("title").getAsString() : "";
            p.content = o.get("content").getAsString();
            p.categoryId = o.get("categoryId").getAsInt();
            p.categoryName = o.get("categoryName").getAsString();
            p.topicId = o.has("topicId") ? o.get("topicId").getAsInt() : 0;
            for (JsonElement m : o.getAsJsonArray("media")) {
                p.media.add(CDN + m.getAsString());
            }
            p.createTime = time++;
            posts.put(p.id, p);
        }
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            topics.add(e.getAsJsonObject());
        }
        tags = seed.getAsJsonArray("tags");
        reportTypes = seed.getAsJsonArray("reportTypes");
        for (JsonElement e : seed.getAsJsonArray("notices")) {
            JsonObject o = e.getAsJsonObject();
            Message m = new Message();
            m.id = nextId++;
            m.official = true;
            m.fromUserId = o.get("msgUserId").getAsInt();
            m.type = o.get("msgType").getAsString();
            m.data = o.get("msgData").getAsString();
            m.extra = o.get("msgExtra").getAsString();
            m.time = time;
            messages.add(m);
        }
        for (JsonElement e : seed.getAsJsonArray("media")) {
            String name = e.getAsString();
            storage.put(name, Files2.read(new File(dir, "media/" + name)));
        }
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        httpServer = http;
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        httpsServer = https;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "standin".toCharArray();
        try (InputStream in = new FileInputStream(new File(System.getProperty("standin.dir", "stubs/standin"), "standin.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes read their EC groups from the first security provider once per JVM;
        // once the app's test environment has put Conscrypt first, that fails (binary curves) and
        // every later handshake dies. Setting them up now, at the server's start, keeps them working.
        ssl.createSSLEngine();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    // ---------------------------------------------------------------- request plumbing

    static final class Files2 {
        static byte[] read(File f) throws IOException {
            try (InputStream in = new FileInputStream(f)) {
                return readAll(in);
            }
        }

        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** One request: its path without the base, and its query and form parameters. */
    final class Req {
        final String path;
        final Map<String, String> params = new HashMap<>();
        final byte[] body;
        final HttpExchange exchange;
        Integer user;

        Req(HttpExchange ex) throws IOException {
            exchange = ex;
            String p = ex.getRequestURI().getPath().replaceAll("/+", "/");
            path = p.startsWith("/zento/") ? p.substring(7) : p.substring(1);
            parse(ex.getRequestURI().getRawQuery());
            body = Files2.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parse(String raw) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                // A '+' in a query or form value is kept as a literal plus here. Standard
                // application/x-www-form-urlencoded decoding, which URLDecoder does on its own,
                // turns it into a space.
                params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v.replace("+", "%2B"), "UTF-8"));
            }
        }

        String s(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int me() {
            return user == null ? 0 : user;
        }
    }

    static final class Reply2 {
        final int code;
        final String msg;
        final JsonElement data;

        Reply2(int code, String msg, JsonElement data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    static Reply2 ok(JsonElement data) {
        return new Reply2(1000, "success", data == null ? new JsonObject() : data);
    }

    static Reply2 fail(int code, String msg) {
        return new Reply2(code, msg, new JsonObject());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (r.path.startsWith("cdn/")) {
                byte[] file = storage.get(r.path.substring(4));
                if (file == null) {
                    send(ex, 404, new byte[0], contentType(r.path));
                } else {
                    sendFile(ex, file, contentType(r.path));
                }
                return;
            }
            if (r.path.startsWith("FCMCenter/")) {
                send(ex, 200, pushCenter(r).getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            if (r.path.isEmpty() || r.path.startsWith("mkblk") || r.path.startsWith("bput") || r.path.startsWith("mkfile")) {
                upload(r);
                return;
            }
            Reply2 reply;
            synchronized (this) {
                reply = route(r);
            }
            JsonObject env = new JsonObject();
            env.addProperty("code", reply.code);
            env.addProperty("msg", reply.msg);
            env.add("data", reply.data);
            send(ex, 200, gson.toJson(env).getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static String contentType(String path) {
        return path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/webp";
    }

    /**
     * A file from storage; a resumed download's "bytes=from-..." range gets the rest from there (206).
     * -Dstandin.cdnDelayMs=N makes a slow link: 512-byte pieces, N ms apart.
     */
    private static void sendFile(HttpExchange ex, byte[] file, String type) throws IOException, InterruptedException {
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the start of the Range header is read. An end bound, as in bytes=0-99, is ignored
        // and the whole rest of the file is sent, with no Content-Range header; a standard HTTP
        // server sends just the asked bytes with Content-Range. A start past the end gives an
        // empty 206 here instead of 416. A suffix range such as bytes=-500 does not match the
        // pattern, so parseInt throws and handle answers 500.
        int from = range == null ? 0 : Math.min(file.length, Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")));
        byte[] part = java.util.Arrays.copyOfRange(file, from, file.length);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(range == null ? 200 : 206, part.length == 0 ? -1 : part.length);
        int delay = Integer.getInteger("standin.cdnDelayMs", 0);
        try (OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < part.length; i += 512) {
                out.write(part, i, Math.min(512, part.length - i));
                out.flush();
                Thread.sleep(delay);
            }
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Endpoints that need a session answer 1101 without one; an unknown token is 1101 everywhere. */
    private static final Set<String> OPEN = new HashSet<>(java.util.Arrays.asList(
            "user/v1/login-third", "user/v1/login-admin", "system/v1/for-you", "video/v1/home-list",
            "article/v1/home-list", "system/v1/ugc-post-list", "system/v1/topic-post-list", "video/v1/info",
            "article/v1/info", "video/v1/category-post-list", "article/v1/category-post-list",
            "system/v2/topic-banner-list", "system/v2/topic-rcmd-list", "system/v2/topic-normal-list",
            "system/v1/tag-list", "system/v1/report-type", "system/v1/app-open-trigger", "system/v1/for-you-cache",
            "video/v1/comment-list", "article/v1/comment-list", "video/v1/reply-list", "article/v1/reply-list",
            "video/v1/share", "article/v1/share", "video/v1/play", "video/v1/download", "article/v1/download",
            "system/v1/read-posts", "user/v1/other-info",
            "system/v1/other-post-list", "system/v1/other-like-list", "user/v1/other-followings",
            "user/v1/other-followers", "user/v1/recommend", "system/v1/ugc-log-start", "user/v1/feedback",
            "user/v1/fcm-token", "system/v1/official-message-info"));

    private Reply2 route(Req r) {
        String token = r.s("token");
        if (!token.isEmpty()) {
            r.user = sessions.get(token);
            if (r.user == null) {
                return fail(1101, "session invalid");
            }
        } else if (!OPEN.contains(r.path)) {
            return fail(1101, "please log in");
        }
        String kind = r.path.startsWith("video/") ? "video" : "article";
        String p = r.path;
        switch (p) {
            case "user/v1/login-third": return loginThird(r);
            case "user/v1/login-admin": return loginAdmin(r);
            case "user/v1/mine-info": return userInfo(r, r.me());
            case "user/v1/other-info": return userInfo(r, r.i("otherUserId", 0));
            case "user/v1/edit": return edit(r);
            case "user/v1/feedback":
                feedback.add(new HashMap<>(r.params));
                return ok(null);
            case "user/v1/fcm-token":
                if (r.user != null) users.get(r.user).fcmId = r.s("fcmId");
                return ok(null);
            case "user/v1/mine-followings": return userList(r, followingOf(r.me()));
            case "user/v1/mine-followers": return userList(r, followersOf(r.me()));
            case "user/v1/other-followings": return userList(r, followingOf(r.i("otherUserId", 0)));
            case "user/v1/other-followers": return userList(r, followersOf(r.i("otherUserId", 0)));
            case "user/v1/follow-create": return follow(r, true);
            case "user/v1/follow-cancel": return follow(r, false);
            case "user/v1/recommend": return recommend(r);
            case "user/v1/report-create":
                reports.add(new HashMap<>(r.params));
                return ok(null);
            case "system/v1/for-you":
            case "system/v1/for-you-cache": return postPage(r, x -> true);
            case "system/v1/friends-post-list": return postPage(r, x -> followingOf(r.me()).contains(x.userId));
            case "video/v1/home-list": return postPage(r, x -> x.type.equals("video"));
            case "article/v1/home-list": return postPage(r, x -> !x.type.equals("video"));
            case "system/v1/ugc-post-list": {
                String type = r.s("type");
                return postPage(r, x -> type.isEmpty() ? !x.type.equals("video") : x.type.equals(type));
            }
            case "system/v1/mine-collect-list": return postPage(r, x -> x.collects.contains(r.me()));
            case "system/v1/mine-post-list": return postPage(r, x -> x.userId == r.me());
            case "system/v1/other-post-list": return postPage(r, x -> x.userId == r.i("otherUserId", 0));
            case "system/v1/mine-like-list": return postPage(r, x -> x.likes.contains(r.me()));
            case "system/v1/other-like-list": return postPage(r, x -> x.likes.contains(r.i("otherUserId", 0)));
            case "system/v1/topic-post-list": return postPage(r, x -> x.topicId == r.i("topicId", -1));
            case "video/v1/category-post-list":
            case "article/v1/category-post-list": {
                Post of = posts.get(r.i(kind + "Id", 0));
                int cat = of == null ? -1 : of.categoryId;
                return postPage(r, x -> x.categoryId == cat && (of == null || x.id != of.id));
            }
            case "video/v1/info":
            case "article/v1/info": {
                Post post = posts.get(r.i(kind + "Id", 0));
                if (post == null || post.deleted) return fail(1402, "content unavailable");
                return ok(postData(r, Collections.singletonList(post), "", false));
            }
            case "video/v1/create": return create(r, "video", Collections.singletonList(r.s("qiniuKey")), "", r.s("videoDesc"), r.s("videoTag"));
            case "article/v1/create": {
                List<String> keys = new ArrayList<>();
                for (String k : r.s("qiniuKeys").split(",")) if (!k.isEmpty()) keys.add(k);
                return create(r, r.s("articleType").isEmpty() ? "image-text" : r.s("articleType"), keys, r.s("articleTitle"), r.s("articleContent"), r.s("articleTag"));
            }
            case "video/v1/delete":
            case "article/v1/delete": {
                Post post = posts.get(postId(r));
                if (post == null || post.userId != r.me()) return fail(1403, "not yours");
                post.deleted = true;
                return ok(null);
            }
            case "video/v1/like-create":
            case "article/v1/like-create": return mark(r, x -> x.likes, true, "like_" + kind);
            case "video/v1/like-cancel":
            case "article/v1/like-cancel": return mark(r, x -> x.likes, false, null);
            case "video/v1/collect-create":
            case "article/v1/collect-create": return mark(r, x -> x.collects, true, null);
            case "video/v1/collect-cancel":
            case "article/v1/collect-cancel": return mark(r, x -> x.collects, false, null);
            case "video/v1/share":
            case "article/v1/share": return count(r, x -> x.shares++);
            case "video/v1/play": return count(r, x -> x.plays++);
            case "video/v1/download":
            case "article/v1/download": return count(r, x -> x.downloads++);
            case "system/v1/read-posts": {
                for (String id : (r.s("videoIds") + "," + r.s("articleIds")).split(",")) {
                    Post post = id.isEmpty() ? null : posts.get(Integer.parseInt(id));
                    if (post != null) post.readers.add(r.me());
                }
                JsonObject d = new JsonObject();
                d.addProperty("interval", 60);
                return ok(d);
            }
            case "video/v1/comment-list":
            case "article/v1/comment-list": return commentList(r, kind);
            case "video/v1/comment-create":
            case "article/v1/comment-create": return commentCreate(r, kind);
            case "video/v1/reply-list":
            case "article/v1/reply-list": return replyList(r);
            case "video/v1/reply-create":
            case "article/v1/reply-create": return replyCreate(r, kind);
            case "video/v1/comment-like":
            case "article/v1/comment-like":
            case "video/v1/comment-notlike":
            case "article/v1/comment-notlike": {
                Comment c = comments.get(r.i("commentId", 0));
                if (c == null) return fail(1404, "no such comment");
                if (p.endsWith("notlike")) c.likes.remove(r.me()); else c.likes.add(r.me());
                return ok(null);
            }
            case "video/v1/reply-like":
            case "article/v1/reply-like":
            case "video/v1/reply-notlike":
            case "article/v1/reply-notlike": {
                Reply rp = replies.get(r.i("replyId", 0));
                if (rp == null) return fail(1404, "no such reply");
                if (p.endsWith("notlike")) rp.likes.remove(r.me()); else rp.likes.add(r.me());
                return ok(null);
            }
            case "video/v1/comment-cancel":
            case "article/v1/comment-cancel": {
                Comment c = comments.get(r.i("commentId", 0));
                if (c == null || c.userId != r.me()) return fail(1403, "not yours");
                c.deleted = true;
                return ok(null);
            }
            case "video/v1/reply-cancel":
            case "article/v1/reply-cancel": {
                Reply rp = replies.get(r.i("replyId", 0));
                if (rp == null || rp.userId != r.me()) return fail(1403, "not yours");
                rp.deleted = true;
                return ok(null);
            }
            case "system/v1/message-info": return messageList(r, false);
            case "system/v1/official-message-info": return messageList(r, true);
            case "system/v1/read-message": {
                for (String id : r.s("msgIds").split(",")) {
                    for (Message m : messages) if (String.valueOf(m.id).equals(id.trim())) m.readBy.add(r.me());
                }
                return ok(null);
            }
            case "system/v1/message-unreads": {
                int n = 0;
                for (Message m : messages) if (!m.official && m.toUserId == r.me() && !m.readBy.contains(r.me())) n++;
                JsonObject d = new JsonObject();
                d.addProperty("unreadMsgs", n);
                return ok(d);
            }
            case "system/v2/topic-banner-list": return topicList(r, "banner");
            case "system/v2/topic-rcmd-list": return topicList(r, "rcmd");
            case "system/v2/topic-normal-list": return topicList(r, "normal");
            case "system/v1/tag-list": {
                JsonObject d = new JsonObject();
                d.add("list", tags);
                return ok(d);
            }
            case "system/v1/report-type": return ok(reportTypes);
            case "video/v1/report-create":
            case "article/v1/report-create":
                reports.add(new HashMap<>(r.params));
                return ok(null);
            case "system/v1/upload-token": return uploadToken(r);
            case "system/v1/app-open-trigger":
            case "system/v1/ugc-log-start": return ok(null);
            default: return fail(1404, "unknown endpoint " + p);
        }
    }

    // ---------------------------------------------------------------- users and follows

    private Reply2 session(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        JsonObject d = new JsonObject();
        d.addProperty("userId", String.valueOf(u.id));
        d.addProperty("token", token);
        return ok(d);
    }

    private Reply2 loginThird(Req r) {
        String type = r.s("loginType");
        if (!Set.of("facebook", "google", "twitter").contains(type) || r.s("loginToken").isEmpty()) {
            return fail(1201, "login failed");
        }
        String key = type + ":" + r.s("loginToken");
        for (User u : users.values()) {
            if (key.equals(u.loginKey)) return session(u);
        }
        User u = new User();
        u.id = nextId++;
        u.name = type + " user " + u.id;
        u.loginKey = key;
        users.put(u.id, u);
        return session(u);
    }

    private Reply2 loginAdmin(Req r) {
        if (!adminName.equals(r.s("username")) || !adminPassword.equals(r.s("password"))) {
            return fail(1202, "wrong username or password");
        }
        return session(users.values().iterator().next());
    }

    private int followed(int me, int other) {
        if (me == other) return 4;
        boolean a = followingOf(me).contains(other);
        boolean b = followingOf(other).contains(me);
        return a && b ? 3 : a ? 1 : 2;
    }

    private Set<Integer> followingOf(int user) {
        return following.computeIfAbsent(user, k -> new HashSet<>());
    }

    private Set<Integer> followersOf(int user) {
        Set<Integer> out = new HashSet<>();
        for (Map.Entry<Integer, Set<Integer>> e : following.entrySet()) {
            if (e.getValue().contains(user)) out.add(e.getKey());
        }
        return out;
    }

    private JsonObject userJson(User u, int me) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("userName", u.name);
        o.addProperty("userDesc", u.desc);
        o.addProperty("userAvatar", u.avatar);
        o.addProperty("followed", followed(me, u.id));
        return o;
    }

    private Reply2 userInfo(Req r, int id) {
        User u = users.get(id);
        if (u == null) return fail(1404, "no such user");
        JsonObject info = userJson(u, r.me());
        info.addProperty("userSex", u.sex);
        int likes = 0;
        for (Post p : posts.values()) if (p.userId == id && !p.deleted) likes += p.likes.size();
        info.addProperty("userLikes", likes);
        info.addProperty("userFans", followersOf(id).size());
        info.addProperty("userFolws", followingOf(id).size());
        JsonObject d = new JsonObject();
        d.add("userInfo", info);
        return ok(d);
    }

    private Reply2 edit(Req r) {
        User u = users.get(r.me());
        if (r.s("userName").trim().isEmpty()) return fail(1203, "name taken or empty");
        u.name = r.s("userName");
        u.desc = r.s("userDesc");
        if (!r.s("userSex").isEmpty()) u.sex = r.s("userSex");
        if (!r.s("userAvatar").isEmpty()) u.avatar = r.s("userAvatar");
        return ok(null);
    }

    private Reply2 follow(Req r, boolean on) {
        int to = r.i("toUserId", 0);
        if (!users.containsKey(to) || to == r.me()) return fail(1404, "no such user");
        boolean changed = on ? followingOf(r.me()).add(to) : followingOf(r.me()).remove(to);
        if (!changed) return fail(1401, on ? "already followed" : "not followed");
        if (on) notify(to, r.me(), "follow", new JsonObject());
        return ok(null);
    }

    private <T> List<T> slice(Req r, List<T> all, JsonObject d) {
        int num = Math.max(1, r.i("num", 10));
        int page = r.i("page", 0);
        int from = page > 0 ? (page - 1) * num : Math.max(0, r.i("mark", 0));
        int to = Math.min(all.size(), from + num);
        d.addProperty("mark", String.valueOf(to));
        d.addProperty("next", to < all.size() ? "yes" : "no");
        return from >= all.size() ? new ArrayList<>() : all.subList(from, to);
    }

    private Reply2 userList(Req r, Set<Integer> ids) {
        List<Integer> sorted = new ArrayList<>(ids);
        Collections.sort(sorted);
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject info = new JsonObject();
        for (int id : slice(r, sorted, d)) {
            JsonObject item = new JsonObject();
            item.addProperty("userId", id);
            list.add(item);
            info.add(String.valueOf(id), userJson(users.get(id), r.me()));
        }
        d.add("list", list);
        d.add("usersInfo", info);
        return ok(d);
    }

    private Reply2 recommend(Req r) {
        List<Integer> ids = new ArrayList<>();
        for (User u : users.values()) {
            if (u.id != r.me() && !followingOf(r.me()).contains(u.id)) ids.add(u.id);
        }
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject info = new JsonObject();
        JsonObject status = new JsonObject();
        for (int id : slice(r, ids, d)) {
            JsonObject item = new JsonObject();
            item.addProperty("userId", id);
            list.add(item);
            info.add(String.valueOf(id), userJson(users.get(id), r.me()));
            status.addProperty(String.valueOf(id), followed(r.me(), id));
        }
        d.add("list", list);
        d.add("userInfo", info);
        d.add("followStatus", status);
        return ok(d);
    }

    // ---------------------------------------------------------------- posts

    private Reply2 postPage(Req r, Predicate<Post> filter) {
        List<Post> all = new ArrayList<>();
        for (Post p : posts.values()) if (!p.deleted && filter.test(p)) all.add(p);
        Collections.reverse(all);
        JsonObject d = new JsonObject();
        List<Post> page = slice(r, all, d);
        JsonObject data = postData(r, page, d.get("mark").getAsString(), d.get("next").getAsString().equals("yes"));
        return ok(data);
    }

    private static String size(String url) {
        return url.endsWith(".mp4") ? "720*1280" : "640*640";
    }

    private JsonObject postData(Req r, List<Post> page, String mark, boolean next) {
        JsonObject d = new JsonObject();
        d.addProperty("mark", mark);
        d.addProperty("next", next ? "yes" : "no");
        JsonArray list = new JsonArray();
        JsonObject usersInfo = new JsonObject(), videos = new JsonObject(), articles = new JsonObject();
        JsonObject attachments = new JsonObject(), videoCats = new JsonObject(), articleCats = new JsonObject();
        for (Post p : page) {
            JsonObject item = new JsonObject();
            item.addProperty("id", p.id);
            item.addProperty("userId", p.userId);
            item.addProperty("dataType", p.type);
            item.addProperty("createTime", p.createTime);
            list.add(item);
            usersInfo.add(String.valueOf(p.userId), userJson(users.get(p.userId), r.me()));
            JsonObject cat = new JsonObject();
            cat.addProperty("categoryId", String.valueOf(p.categoryId));
            cat.addProperty("categoryName", p.categoryName);
            String id = String.valueOf(p.id);
            if (p.type.equals("video")) {
                String url = p.media.isEmpty() ? "" : p.media.get(0);
                String image = p.media.size() > 1 ? p.media.get(1) : url;
                JsonObject v = new JsonObject();
                v.addProperty("videoDesc", p.content);
                v.addProperty("videoImage", image);
                v.addProperty("videoThumbnail", image);
                v.addProperty("videoUrl", url);
                v.addProperty("videoLowUrl", url);
                v.addProperty("videoHighUrl", url);
                counters(v, "video", p);
                v.addProperty("videoImageSize", "640*640");
                v.addProperty("videoThumbnailSize", "640*640");
                v.addProperty("videoUrlSizeL", "720*1280");
                v.addProperty("videoUrlSizeM", "720*1280");
                v.addProperty("videoUrlSizeH", "720*1280");
                v.addProperty("categoryId", String.valueOf(p.categoryId));
                v.addProperty("categoryName", p.categoryName);
                v.addProperty("videoDurations", 10000L);
                videos.add(id, v);
                videoCats.add(id, cat);
            } else {
                JsonObject a = new JsonObject();
                a.addProperty("articleTitle", p.title);
                a.addProperty("articleContent", p.content);
                String image = p.media.isEmpty() ? "" : p.media.get(0);
                a.addProperty("articleImage", image);
                a.addProperty("articleThumbnail", image);
                counters(a, "article", p);
                a.addProperty("articleImageSize", "640*640");
                a.addProperty("articleThumbnailSize", "640*640");
                a.addProperty("categoryId", String.valueOf(p.categoryId));
                a.addProperty("categoryName", p.categoryName);
                articles.add(id, a);
                articleCats.add(id, cat);
                JsonArray att = new JsonArray();
                for (String url : p.media) {
                    JsonObject o = new JsonObject();
                    o.addProperty("url", url);
                    o.addProperty("size", size(url));
                    att.add(o);
                }
                attachments.add(id, att);
            }
        }
        d.add("list", list);
        d.add("usersInfo", usersInfo);
        d.add("videosInfo", videos);
        d.add("articlesInfo", articles);
        d.add("attachments", attachments);
        d.add("videosCategory", videoCats);
        d.add("articlesCategory", articleCats);
        return d;
    }

    private void counters(JsonObject o, String prefix, Post p) {
        int comments = 0;
        for (Comment c : this.comments.values()) if (c.postId == p.id && !c.deleted) comments++;
        o.addProperty(prefix + "Plays", p.plays);
        o.addProperty(prefix + "Likes", p.likes.size());
        o.addProperty(prefix + "Comments", comments);
        o.addProperty(prefix + "Shares", p.shares);
        o.addProperty(prefix + "Downloads", p.downloads);
        o.addProperty(prefix + "Forwards", p.shares);
        o.addProperty(prefix + "Collects", p.collects.size());
    }

    private Reply2 create(Req r, String type, List<String> keys, String title, String content, String tag) {
        if (!type.equals("text") && keys.isEmpty()) return fail(1301, "no media");
        for (String key : keys) {
            if (!storage.containsKey(key)) return fail(1302, "no upload under key " + key);
        }
        Post p = new Post();
        p.id = nextId++;
        p.userId = r.me();
        p.type = type;
        p.title = title;
        p.content = content;
        // Tag ids ("2,3") name the post's category after the first tag.
        for (JsonElement t : tags) {
            if (tag.split(",")[0].equals(t.getAsJsonObject().get("tagId").getAsString())) {
                p.categoryName = t.getAsJsonObject().get("tagName").getAsString();
                p.categoryId = t.getAsJsonObject().get("tagId").getAsInt();
            }
        }
        for (String key : keys) p.media.add(CDN + key);
        p.createTime = System.currentTimeMillis() / 1000;
        posts.put(p.id, p);
        JsonObject d = new JsonObject();
        d.addProperty(type.equals("video") ? "videoId" : "articleId", p.id);
        return ok(d);
    }

    /** The post a request names: videoId or articleId, as the app sends them. */
    private static int postId(Req r) {
        return r.i("videoId", r.i("articleId", 0));
    }

    private Reply2 mark(Req r, Function<Post, Set<Integer>> set, boolean on, String messageType) {
        Post p = posts.get(postId(r));
        if (p == null || p.deleted) return fail(1402, "content unavailable");
        boolean changed = on ? set.apply(p).add(r.me()) : set.apply(p).remove(r.me());
        if (changed && messageType != null) notify(p.userId, r.me(), messageType, postDetail(p));
        return ok(null);
    }

    private Reply2 count(Req r, java.util.function.Consumer<Post> counter) {
        Post p = posts.get(postId(r));
        if (p == null || p.deleted) return fail(1402, "content unavailable");
        counter.accept(p);
        return ok(null);
    }

    // ---------------------------------------------------------------- comments

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private JsonObject commentJson(Comment c, int me) {
        JsonObject o = new JsonObject();
        int n = 0;
        for (Reply rp : replies.values()) if (rp.commentId == c.id && !rp.deleted) n++;
        o.addProperty("commentId", c.id);
        o.addProperty("commentUserId", c.userId);
        o.addProperty("commentContent", c.content);
        o.addProperty("commentLikes", c.likes.size());
        o.addProperty("commentReplies", n);
        o.addProperty("commentCreateAt", c.createAt);
        o.addProperty("isMine", c.userId == me ? "yes" : "no");
        o.addProperty("isLike", c.likes.contains(me) ? "yes" : "no");
        return o;
    }

    private JsonObject replyJson(Reply rp, int me) {
        JsonObject o = new JsonObject();
        o.addProperty("replyCommentId", rp.commentId);
        o.addProperty("replyId", rp.id);
        o.addProperty("replyUserId", rp.userId);
        o.addProperty("refUserId", rp.refUserId);
        o.addProperty("replyContent", rp.content);
        o.addProperty("replyLikes", rp.likes.size());
        o.addProperty("replyCreateAt", rp.createAt);
        o.addProperty("isMine", rp.userId == me ? "yes" : "no");
        o.addProperty("isLike", rp.likes.contains(me) ? "yes" : "no");
        return o;
    }

    private void addUser(JsonObject usersInfo, int id, int me) {
        User u = users.get(id);
        if (u != null) usersInfo.add(String.valueOf(id), userJson(u, me));
    }

    private Reply2 commentList(Req r, String kind) {
        int postId = r.i(kind + "Id", 0);
        List<Comment> all = new ArrayList<>();
        for (Comment c : comments.values()) if (c.postId == postId && !c.deleted) all.add(c);
        Collections.reverse(all);
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray(), top = new JsonArray(), topReplies = new JsonArray();
        JsonObject usersInfo = new JsonObject();
        for (Comment c : slice(r, all, d)) {
            list.add(commentJson(c, r.me()));
            addUser(usersInfo, c.userId, r.me());
        }
        Comment topComment = comments.get(r.i("commentId", 0));
        if (topComment != null && !topComment.deleted) {
            top.add(commentJson(topComment, r.me()));
            addUser(usersInfo, topComment.userId, r.me());
        }
        Reply topReply = replies.get(r.i("replyId", 0));
        if (topReply != null && !topReply.deleted) {
            topReplies.add(replyJson(topReply, r.me()));
            addUser(usersInfo, topReply.userId, r.me());
            addUser(usersInfo, topReply.refUserId, r.me());
        }
        d.add("list", list);
        d.add("usersInfo", usersInfo);
        d.add("topComments", top);
        d.add("topReplies", topReplies);
        return ok(d);
    }

    private Reply2 commentCreate(Req r, String kind) {
        Post p = posts.get(r.i(kind + "Id", r.i("videoId", 0)));
        if (p == null || p.deleted) return fail(1402, "content unavailable");
        if (r.s("content").trim().isEmpty()) return fail(1303, "empty comment");
        Comment c = new Comment();
        c.id = nextId++;
        c.postId = p.id;
        c.userId = r.me();
        c.content = r.s("content");
        c.createAt = now();
        comments.put(c.id, c);
        JsonObject detail = postDetail(p);
        detail.addProperty("commentId", c.id);
        detail.addProperty("commentContent", c.content);
        notify(p.userId, r.me(), "comment_" + kind, detail);
        JsonObject d = new JsonObject();
        d.addProperty("commentId", c.id);
        return ok(d);
    }

    private Reply2 replyList(Req r) {
        List<Reply> all = new ArrayList<>();
        for (Reply rp : replies.values()) if (rp.commentId == r.i("commentId", 0) && !rp.deleted) all.add(rp);
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject usersInfo = new JsonObject();
        for (Reply rp : slice(r, all, d)) {
            list.add(replyJson(rp, r.me()));
            addUser(usersInfo, rp.userId, r.me());
            addUser(usersInfo, rp.refUserId, r.me());
        }
        d.add("list", list);
        d.add("usersInfo", usersInfo);
        return ok(d);
    }

    private Reply2 replyCreate(Req r, String kind) {
        Comment c = comments.get(r.i("commentId", 0));
        if (c == null || c.deleted) return fail(1404, "no such comment");
        if (r.s("content").trim().isEmpty()) return fail(1303, "empty reply");
        Reply rp = new Reply();
        rp.id = nextId++;
        rp.commentId = c.id;
        rp.userId = r.me();
        rp.refUserId = r.i("refUserId", c.userId);
        rp.content = r.s("content");
        rp.createAt = now();
        replies.put(rp.id, rp);
        JsonObject detail = postDetail(posts.get(c.postId));
        detail.addProperty("commentId", c.id);
        detail.addProperty("commentContent", c.content);
        detail.addProperty("replyId", rp.id);
        detail.addProperty("replyContent", rp.content);
        notify(rp.refUserId, r.me(), "reply_" + kind, detail);
        JsonObject d = new JsonObject();
        d.addProperty("replyId", rp.id);
        return ok(d);
    }

    // ---------------------------------------------------------------- messages and topics

    private JsonObject postDetail(Post p) {
        JsonObject o = new JsonObject();
        String image = p.media.isEmpty() ? "" : p.media.get(p.type.equals("video") && p.media.size() > 1 ? 1 : 0);
        if (p.type.equals("video")) {
            o.addProperty("videoId", p.id);
            o.addProperty("videoImage", image);
        } else {
            o.addProperty("articleId", p.id);
            o.addProperty("articleImage", image);
            o.addProperty("articleContent", p.content);
            o.addProperty("articleType", p.type);
        }
        return o;
    }

    private void notify(int to, int from, String type, JsonObject detail) {
        if (to == from) return;
        Message m = new Message();
        m.id = nextId++;
        m.toUserId = to;
        m.fromUserId = from;
        m.type = type;
        m.time = System.currentTimeMillis() / 1000;
        m.detail = detail;
        messages.add(m);
    }

    private boolean visible(Message m, int me) {
        return m.official || m.toUserId == me;
    }

    private Reply2 messageList(Req r, boolean official) {
        List<Message> all = new ArrayList<>();
        for (Message m : messages) if (m.official == official && visible(m, r.me())) all.add(m);
        Collections.reverse(all);
        JsonObject d = new JsonObject();
        JsonArray lists = new JsonArray();
        JsonObject usersInfo = new JsonObject();
        for (Message m : slice(r, all, d)) {
            JsonObject o = new JsonObject();
            o.addProperty("msgId", m.id);
            o.addProperty("msgType", m.type);
            o.addProperty("msgTime", m.time);
            o.addProperty("msgStatus", m.readBy.contains(r.me()) ? 2 : 1);
            if (official) {
                o.addProperty("msgUserId", m.fromUserId);
                o.addProperty("msgData", m.data);
                o.addProperty("msgExtra", m.extra);
                addUser(usersInfo, m.fromUserId, r.me());
            } else {
                JsonObject data = m.detail.deepCopy();
                User from = users.get(m.fromUserId);
                data.addProperty("userId", from.id);
                data.addProperty("userName", from.name);
                data.addProperty("userAvatar", from.avatar);
                o.add("msgData", data);
            }
            lists.add(o);
        }
        d.add("lists", lists);
        d.add("usersInfo", usersInfo);
        return ok(d);
    }

    private Reply2 topicList(Req r, String kind) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject t : topics) if (t.get("kind").getAsString().equals(kind)) all.add(t);
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject t : slice(r, all, d)) {
            JsonObject o = t.deepCopy();
            o.remove("kind");
            o.addProperty("topicIcon", CDN + t.get("topicIcon").getAsString());
            o.addProperty("topicBanner", CDN + t.get("topicBanner").getAsString());
            list.add(o);
        }
        d.add("list", list);
        return ok(d);
    }

    // ---------------------------------------------------------------- upload storage and push center

    private Reply2 uploadToken(Req r) {
        String ext = "MP4".equalsIgnoreCase(r.s("fileType")) ? ".mp4" : ".webp";
        String key = "u" + r.me() + "_" + (nextId++) + ext;
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "joga:" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
        JsonObject d = new JsonObject();
        // The token has the three colon-separated parts of a Qiniu upload token, but its first
        // part is a fixed word and its middle part is the key, not a signature. No upload path
        // here ever checks a token, while Qiniu rejects a token whose signature or deadline does
        // not hold.
        d.addProperty("qiniuToken", "standin:" + key + ":" + encoded);
        d.addProperty("qiniuKey", key);
        JsonArray hosts = new JsonArray();
        hosts.add("127.0.0.1:" + Integer.getInteger("standin.https", 443));
        d.addProperty("qiniuUrl", gson.toJson(hosts));
        d.addProperty("qiniuCdn", CDN.substring(0, CDN.length() - 1));
        return ok(d);
    }

    private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();

    /** Form upload (multipart POST to /) and block upload (mkblk, bput, mkfile), as the Qiniu SDK sends them. */
    private void upload(Req r) throws IOException {
        String path = r.path;
        JsonObject reply = new JsonObject();
        if (path.isEmpty()) {
            Map<String, byte[]> parts = multipart(r);
            String key = new String(parts.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8);
            byte[] file = parts.get("file");
            // Only the key and file parts of the form are read, and any token part is ignored. A
            // form without a key is refused here, whereas Qiniu stores such a file under its hash.
            // Setting the system property standin.refuseUploads makes every form upload fail with
            // this 400.
            if (key.isEmpty() || file == null || System.getProperty("standin.refuseUploads") != null) {
                send(r.exchange, 400, "{\"error\":\"upload refused\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            storage.put(key, file);
            reply.addProperty("key", key);
            // The hash is the hex of Java's Arrays.hashCode of the bytes, not Qiniu's etag, which
            // is built from SHA-1 digests, so it will not match an etag computed on the client.
            reply.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
        } else if (path.startsWith("mkblk") || path.startsWith("bput")) {
            // Qiniu hands out a new ctx after each mkblk and bput. Here a block keeps the ctx that
            // mkblk made, and bput takes it from the second path segment. The block size in the
            // mkblk path and the offset in the bput path are ignored, so bytes are appended in the
            // order the requests arrive.
            String ctx = path.startsWith("mkblk") ? UUID.randomUUID().toString() : path.split("/")[1];
            blocks.computeIfAbsent(ctx, k -> new ByteArrayOutputStream()).write(r.body);
            reply.addProperty("ctx", ctx);
            reply.addProperty("offset", blocks.get(ctx).size());
            // The crc32 is always 0 here, where Qiniu returns the CRC32 of the bytes it received
            // for the block.
            reply.addProperty("crc32", 0);
            reply.addProperty("host", "");
        } else {
            String[] seg = path.split("/");
            // The path is read as mkfile/<size>/key/<URL-safe Base64 key>. The declared size and
            // any further segments, such as a mime type or x: variables, are ignored. A ctx in the
            // body that is not held is skipped, so the stored file can be shorter than the size
            // the client declared.
            String key = new String(Base64.getUrlDecoder().decode(seg[3]), StandardCharsets.UTF_8);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream b = blocks.remove(ctx.trim());
                if (b != null) all.write(b.toByteArray());
            }
            storage.put(key, all.toByteArray());
            reply.addProperty("key", key);
        }
        send(r.exchange, 200, gson.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Map<String, byte[]> multipart(Req r) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return parts;
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String b = new String(boundary, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(b))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            String value = part.substring(head + 4, part.length() - 2);
            parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private synchronized String pushCenter(Req r) {
        JsonObject body = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (r.path.endsWith("/register")) {
            pushTopics.putIfAbsent(body.get("fcmToken").getAsString(), new HashSet<>());
        } else if (r.path.endsWith("/topics")) {
            Set<String> set = pushTopics.computeIfAbsent(body.get("token").getAsString(), k -> new HashSet<>());
            for (JsonElement t : body.getAsJsonArray("topics")) set.add(t.getAsString());
        }
        return "{\"code\":200}";
    }
}
