package stubserver;

import com.gardadex.beidoucircle.utils.Config;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.ToLongFunction;

/**
 * Stand-in for the app's server (Config.HOST_PORT): every call the app makes, as form posts to
 * "/" + a Config name, answered with JSON whose "result" is 0 or a stubserver.ResultCodes code.
 * Its data is held in memory; seed.json beside it holds what an operator would have entered
 * (system announcements, the start picture, the latest app version) and names the files it
 * serves. SMS codes are printed on the console, as the SMS gateway would send them, and
 * readable through smsCode(mobile, type).
 *
 * Standalone: java -cp <classes>:<gson jar> stubserver.StubServer [port]  (loopback, port 8086).
 * In-process: StubServer.start(0), port(), stop().
 */
public class StubServer implements HttpHandler {

    interface Call {
        JsonObject answer(Form q) throws Exception;
    }

    static class User {
        long id;
        String mobile, password, name, company, position, province, city, nikename, headImg, nmHeadImg;
        int sex;
        String token = "";
        String easemobPasswd;
    }

    static class Topic {
        long id;
        boolean anonymous;
        long authorId;
        String content, createTime;
        List<Long> imgIds = new ArrayList<Long>(); // beside imgPaths
        List<String> imgPaths = new ArrayList<String>();
        List<Long> likers = new ArrayList<Long>(); // oldest first
        List<Reply> replies = new ArrayList<Reply>(); // oldest first
        int shareAmount;
    }

    static class Reply {
        long id, replyerId, byReplyerId;
        String content, replyTime;
    }

    static class Notice {
        long id, ownerId, topicId, handlerId;
        boolean anonymous, read;
        int type; // 1 a reply on your topic, 3 a like
        String replyContent, topicContent, topicImg, createTime;
    }

    static class Report {
        long id, reporterId, targetId;
        String kind, type, content, createTime;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Call> calls = new HashMap<String, Call>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final JsonObject seed;

    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final List<Topic> topics = new ArrayList<Topic>(); // oldest first, deleted ones removed
    private final List<Notice> notices = new ArrayList<Notice>();
    private final List<Report> reports = new ArrayList<Report>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Random random = new Random();
    private long nextId = 1;
    private long nextUserId = 1;

    private HttpServer http;
    private ExecutorService pool;

    public StubServer() throws IOException {
        seed = gson.fromJson(new InputStreamReader(resource("seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement f : seed.getAsJsonArray("files")) {
            try (InputStream in = resource(f.getAsString())) {
                files.put(f.getAsString(), in.readAllBytes());
            }
        }

        calls.put(Config.CHECK_START_PIC, this::startPic);
        calls.put(Config.CHECK_UPDATE, this::checkUpdate);
        calls.put(Config.SYSTEM_ANNOUNCEMENT_LIST, this::announcements);

        calls.put(Config.CHECK_MOBILE_NUMBER, this::checkMobile);
        calls.put(Config.SMS_CODE, this::sendSmsCode);
        calls.put(Config.CHECK_SMS_CODE, this::checkSmsCode);
        calls.put(Config.REGISTER, this::register);
        calls.put(Config.LOGIN, this::login);
        calls.put(Config.FIND_PASSWORD, this::findPassword);
        calls.put(Config.UPDATE_PASSWORD, this::updatePassword);
        calls.put(Config.USER_INFO, this::userInfo);
        calls.put(Config.UPDATE_USER, this::updateUser);
        calls.put(Config.UPDATE_HEADIMG, this::updateHeadImg);
        calls.put(Config.UPLOAD_PICTURE, this::uploadPicture);

        calls.put(Config.REAL_DYNAMIC_LIST, q -> list(q, false));
        calls.put(Config.ANONYMOUS_DYNAMIC_LIST, q -> list(q, true));
        calls.put(Config.REAL_DYNAMIC_DETAIL, q -> detail(q, false));
        calls.put(Config.ANONYMOUS_DYNAMIC_DETAIL, q -> detail(q, true));
        calls.put(Config.REAL_DYNAMIC_CHECK, q -> check(q, false));
        calls.put(Config.ANONYMOUS_CHECK, q -> check(q, true));
        calls.put(Config.RELEASE_DYNAMIC, q -> release(q, false));
        calls.put(Config.ANONYMOUS_RELEASE_DYNAMIC, q -> release(q, true));
        calls.put(Config.DELETE_TOPIC, q -> deleteTopic(q, false));
        calls.put(Config.ANONYMOUS_DELETE_TOPIC, q -> deleteTopic(q, true));
        calls.put(Config.LIKE_TOPICT, q -> like(q, false));
        calls.put(Config.ANONYMOUS_LIKE_TOPICT, q -> like(q, true));
        calls.put(Config.SHARE_TOPICT, q -> share(q, false));
        calls.put(Config.ANONYMOUS_SHARE_TOPICT, q -> share(q, true));
        calls.put(Config.SEND_REPLY, q -> sendReply(q, false));
        calls.put(Config.ANONYMOUS_SEND_REPLY, q -> sendReply(q, true));
        calls.put(Config.REAL_DYNAMIC_REPLYLIST, q -> replyList(q, false));
        calls.put(Config.ANONYMOUS_DYNAMIC_REPLYLIST, q -> replyList(q, true));
        calls.put(Config.DELETE_REPLY, q -> deleteReply(q, false));
        calls.put(Config.ANONYMOUS_DELETE_REPLY, q -> deleteReply(q, true));
        calls.put(Config.LIKE_TOPICT_LIST, this::likeList);
        calls.put(Config.NOTICE, q -> notice(q, false));
        calls.put(Config.ANONYMOUS_NOTICE, q -> notice(q, true));
        calls.put(Config.REPORT_DYNAMIC, this::reportTopic);
        calls.put(Config.REPORT_USER, this::reportUser);
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts a server on loopback; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("StubServer: http://127.0.0.1:" + s.port() + "/");
    }

    /** The last SMS code sent to mobile for type (1 register, 2 find password), or null. */
    public synchronized String smsCode(String mobile, int type) {
        return smsCodes.get(mobile + "/" + type);
    }

    /** How many reports (of topics and users) have been kept. */
    public synchronized int reportCount() {
        return reports.size();
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String host = ex.getRequestHeaders().getFirst("Host");
            Form q = new Form(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"),
                    ex.getRequestBody().readAllBytes(), host != null ? host : "127.0.0.1:" + port());
            byte[] file;
            Call call = calls.get(path);
            synchronized (this) {
                file = files.get(path);
            }
            if (call != null) {
                JsonObject answer;
                synchronized (this) {
                    try {
                        answer = call.answer(q);
                    } catch (Form.Refused e) {
                        answer = result(e.code);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        answer = result(ResultCodes.SERVER_ERROR);
                    }
                }
                send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (file != null) {
                send(ex, 200, Pictures.contentType(path), file);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("missing resource stubserver/" + name);
        }
        return in;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject result(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", code);
        return o;
    }

    private static JsonObject ok() {
        return result(ResultCodes.SUCCESS);
    }

    /** an object from name/value pairs; null values are left out */
    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
            }
        }
        return o;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** the user of the login fields: accessToken must be the user's current token, loginId its number */
    private User me(Form q) {
        String token = q.opt("accessToken");
        for (User u : users.values()) {
            if (!token.isEmpty() && token.equals(u.token) && u.mobile.equals(q.opt("loginId"))) {
                return u;
            }
        }
        throw new Form.Refused(ResultCodes.BAD_TOKEN);
    }

    private String mobile(Form q) {
        String m = q.str("mobileNum");
        if (!m.matches("1[3-9]\\d{9}")) {
            Form.refuse(ResultCodes.MOBILE_INVALID);
        }
        return m;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    private User user(long id) {
        User u = users.get(id);
        if (u == null) {
            Form.refuse(ResultCodes.USER_NOT_FOUND);
        }
        return u;
    }

    private Topic topic(Form q, boolean anonymous) {
        long id = q.lng("topicId");
        for (Topic t : topics) {
            if (t.id == id && t.anonymous == anonymous) {
                return t;
            }
        }
        throw new Form.Refused(ResultCodes.TOPIC_NOT_FOUND);
    }

    private void checkSms(String mobile, int type, Form q) {
        String code = smsCodes.get(mobile + "/" + type);
        if (code == null || !code.equals(q.opt("smsCode"))) {
            Form.refuse(ResultCodes.SMS_CODE_WRONG);
        }
    }

    /**
     * One page of a newest-first list: pageSize items, after the item whose id is referId when
     * referType is 2 (or, that item being gone, after the first older id).
     */
    private <T> JsonObject page(Form q, List<T> items, ToLongFunction<T> id, Function<T, JsonElement> json) {
        int size = (int) q.lngOr("pageSize", 10);
        if (size <= 0) {
            size = 10;
        }
        long referId = q.lngOr("referId", 0);
        int from = 0;
        if (referId != 0 && q.lngOr("referType", 2) == 2) {
            from = -1;
            for (int i = 0; i < items.size() && from < 0; i++) {
                if (id.applyAsLong(items.get(i)) == referId) {
                    from = i + 1;
                }
            }
            for (int i = 0; i < items.size() && from < 0; i++) {
                if (id.applyAsLong(items.get(i)) < referId) {
                    from = i;
                }
            }
            if (from < 0) {
                from = items.size();
            }
        }
        List<T> pageItems = items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
        JsonArray list = new JsonArray();
        for (T t : pageItems) {
            list.add(json.apply(t));
        }
        JsonObject o = ok();
        o.addProperty("totalSize", items.size());
        o.addProperty("headId", pageItems.isEmpty() ? 0 : id.applyAsLong(pageItems.get(0)));
        o.addProperty("endId", pageItems.isEmpty() ? 0 : id.applyAsLong(pageItems.get(pageItems.size() - 1)));
        o.add("list", list);
        return o;
    }

    private JsonObject loginAnswer(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject o = ok();
        o.addProperty("accessToken", u.token);
        o.addProperty("userId", Long.toString(u.id));
        o.addProperty("loginId", u.mobile);
        o.addProperty("easemobPasswd", u.easemobPasswd);
        return o;
    }

    // ---------------------------------------------------------------- shapes

    /** UserItem */
    private JsonObject userItem(User u, Form q) {
        return obj("id", u.id, "name", u.name, "sex", u.sex, "company", u.company, "position", u.position,
                "province", u.province, "city", u.city, "headImg", q.url(u.headImg), "nikename", u.nikename);
    }

    /** a topic's author: the real person, or only the nickname and anonymous head image */
    private JsonObject author(Topic t, Form q) {
        User u = users.get(t.authorId);
        if (t.anonymous) {
            return obj("id", u.id, "nikename", u.nikename, "headImg", q.url(u.nmHeadImg));
        }
        return obj("id", u.id, "headImg", q.url(u.headImg), "nikename", u.nikename, "name", u.name,
                "company", u.company, "position", u.position, "province", u.province, "city", u.city);
    }

    /** {id, name}: the name shown beside likes and replies (the nickname on anonymous topics) */
    private JsonObject idName(long userId, boolean anonymous) {
        User u = users.get(userId);
        return obj("id", u.id, "name", anonymous ? u.nikename : u.name);
    }

    /** RealDynamicTopicItem */
    private JsonObject topicItem(Topic t, User me, Form q) {
        JsonArray imgs = new JsonArray();
        for (int i = 0; i < t.imgPaths.size(); i++) {
            imgs.add(obj("id", t.imgIds.get(i), "url", q.url(t.imgPaths.get(i))));
        }
        return obj("id", t.id, "createTime", t.createTime, "content", t.content, "user", author(t, q),
                "praiseFlag", t.likers.contains(me.id) ? 1 : 0, "praiseAmount", t.likers.size(),
                "shareAmount", t.shareAmount, "replyAmount", t.replies.size(), "topicImgs", imgs);
    }

    /** LastReplies */
    private JsonObject lastReply(Reply r, boolean anonymous) {
        return obj("id", r.id, "replyer", idName(r.replyerId, anonymous),
                "byReplyer", r.byReplyerId == 0 ? null : idName(r.byReplyerId, anonymous), "content", r.content);
    }

    /** RealDynamicItem: the topic with its latest 6 likes and latest 5 replies, oldest of them first */
    private JsonObject dynamicItem(Topic t, User me, Form q) {
        JsonObject o = topicItem(t, me, q);
        JsonArray praises = new JsonArray();
        for (Long id : t.likers.subList(Math.max(0, t.likers.size() - 6), t.likers.size())) {
            praises.add(idName(id, t.anonymous));
        }
        JsonArray replies = new JsonArray();
        for (Reply r : t.replies.subList(Math.max(0, t.replies.size() - 5), t.replies.size())) {
            replies.add(lastReply(r, t.anonymous));
        }
        o.add("lastPraises", praises);
        o.add("lastReplies", replies);
        return o;
    }

    /** RealDynamicReplyItem */
    private JsonObject replyItem(Reply r, Form q) {
        User u = users.get(r.replyerId);
        JsonObject replyer = obj("id", u.id, "name", u.name, "headImg", q.url(u.headImg), "nmHeadImg", q.url(u.nmHeadImg),
                "province", u.province, "company", u.company, "city", u.city, "position", u.position, "nikename", u.nikename);
        JsonObject by = null;
        if (r.byReplyerId != 0) {
            User b = users.get(r.byReplyerId);
            by = obj("id", b.id, "name", b.name, "nikename", b.nikename);
        }
        return obj("id", r.id, "content", r.content, "replyTime", r.replyTime, "replyer", replyer, "byReplyer", by);
    }

    /** NoticeItem */
    private JsonObject noticeItem(Notice n, Form q) {
        User u = users.get(n.handlerId);
        JsonObject handler = obj("id", u.id, "headImg", q.url(u.headImg), "name", u.name, "nikename", u.nikename,
                "nmHeadImg", q.url(u.nmHeadImg), "company", u.company, "position", u.position,
                "province", u.province, "city", u.city);
        return obj("id", n.id, "type", n.type, "topicId", n.topicId, "replyContent", n.replyContent,
                "topicContent", n.topicContent, "topicImg", q.url(n.topicImg), "createTime", n.createTime,
                "handler", handler);
    }

    /** an unread notice for the topic's author, unless the author did it */
    private void notify(Topic t, User handler, int type, String replyContent) {
        if (handler.id == t.authorId) {
            return;
        }
        Notice n = new Notice();
        n.id = nextId++;
        n.anonymous = t.anonymous;
        n.ownerId = t.authorId;
        n.topicId = t.id;
        n.handlerId = handler.id;
        n.type = type;
        n.replyContent = replyContent;
        n.topicContent = t.content;
        n.topicImg = t.imgPaths.isEmpty() ? "" : t.imgPaths.get(0).replaceFirst("/([^/]*)$", "1/$1");
        n.createTime = now();
        notices.add(n);
    }

    // ---------------------------------------------------------------- system

    private JsonObject startPic(Form q) {
        JsonObject pic = seed.getAsJsonObject("startPic");
        JsonObject o = ok();
        o.addProperty("id", pic == null ? 0 : pic.get("id").getAsLong());
        o.addProperty("url", pic == null ? "" : q.url(pic.get("file").getAsString()));
        return o;
    }

    private JsonObject checkUpdate(Form q) {
        me(q);
        JsonObject v = seed.getAsJsonObject("latestVersion");
        JsonObject o = ok();
        o.addProperty("versionCode", v.get("versionCode").getAsInt());
        o.addProperty("url", q.url(v.get("file").getAsString()));
        return o;
    }

    private JsonObject announcements(Form q) {
        me(q);
        List<JsonObject> items = new ArrayList<JsonObject>();
        for (JsonElement e : seed.getAsJsonArray("announcements")) {
            items.add(e.getAsJsonObject());
        }
        items.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return page(q, items, a -> a.get("id").getAsLong(), a -> {
            JsonObject o = a.deepCopy();
            o.addProperty("url", q.url(a.get("url").getAsString()));
            return o;
        });
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject checkMobile(Form q) {
        JsonObject o = ok();
        o.addProperty("existFlag", byMobile(mobile(q)) != null ? 1 : 0);
        return o;
    }

    private JsonObject sendSmsCode(Form q) {
        String mobile = mobile(q);
        int type = (int) q.lng("type");
        if (type != 1 && type != 2) {
            Form.refuse(ResultCodes.BAD_PARAMS);
        }
        if (type == 1 && byMobile(mobile) != null) {
            Form.refuse(ResultCodes.MOBILE_REGISTERED);
        }
        if (type == 2 && byMobile(mobile) == null) {
            Form.refuse(ResultCodes.MOBILE_NOT_REGISTERED);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "/" + type, code);
        System.out.println("StubServer SMS to " + mobile + " (type " + type + "): " + code);
        return ok();
    }

    private JsonObject checkSmsCode(Form q) {
        checkSms(mobile(q), 1, q);
        return ok();
    }

    private JsonObject register(Form q) {
        String mobile = mobile(q);
        if (byMobile(mobile) != null) {
            Form.refuse(ResultCodes.MOBILE_REGISTERED);
        }
        checkSms(mobile, 1, q);
        User u = new User();
        u.mobile = mobile;
        u.password = q.str("password");
        u.name = q.str("name");
        u.sex = (int) q.lngOr("sex", 1);
        u.company = q.opt("company");
        u.position = q.opt("position");
        u.province = q.opt("province");
        u.city = q.opt("city");
        u.id = nextUserId++;
        u.nikename = "匿名用户" + u.id;
        u.headImg = seed.get("defaultHeadImg").getAsString();
        u.nmHeadImg = seed.get("defaultNmHeadImg").getAsString();
        u.easemobPasswd = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        users.put(u.id, u);
        smsCodes.remove(mobile + "/1");
        return loginAnswer(u);
    }

    private JsonObject login(Form q) {
        User u = byMobile(mobile(q));
        if (u == null) {
            Form.refuse(ResultCodes.MOBILE_NOT_REGISTERED);
        }
        if (!u.password.equalsIgnoreCase(q.str("password"))) {
            Form.refuse(ResultCodes.PASSWORD_WRONG);
        }
        return loginAnswer(u);
    }

    private JsonObject findPassword(Form q) {
        String mobile = mobile(q);
        User u = byMobile(mobile);
        if (u == null) {
            Form.refuse(ResultCodes.MOBILE_NOT_REGISTERED);
        }
        checkSms(mobile, 2, q);
        u.password = q.str("newPassword");
        smsCodes.remove(mobile + "/2");
        return ok();
    }

    private JsonObject updatePassword(Form q) {
        User u = me(q);
        if (!u.password.equalsIgnoreCase(q.str("oldPassword"))) {
            Form.refuse(ResultCodes.OLD_PASSWORD_WRONG);
        }
        u.password = q.str("newPassword");
        return ok();
    }

    // ---------------------------------------------------------------- profiles and pictures

    private JsonObject userInfo(Form q) {
        me(q);
        JsonObject o = ok();
        o.add("user", userItem(user(q.lng("infoUserId")), q));
        return o;
    }

    private JsonObject updateUser(Form q) {
        User u = me(q);
        String name = q.str("name");
        if (q.has("nikename") && q.opt("nikename").isEmpty()) {
            Form.refuse(ResultCodes.BAD_PARAMS);
        }
        u.name = name;
        u.sex = (int) q.lngOr("sex", u.sex);
        u.company = q.opt("company");
        u.position = q.opt("position");
        u.province = q.opt("province");
        u.city = q.opt("city");
        if (q.has("nikename")) {
            u.nikename = q.opt("nikename");
        }
        return ok();
    }

    private String picture(Form q, String dir) throws IOException {
        String path = Pictures.store(q.files.get("file"), dir, nextId, files);
        if (path == null) {
            Form.refuse(ResultCodes.PICTURE_INVALID);
        }
        nextId++;
        return path;
    }

    private JsonObject updateHeadImg(Form q) throws IOException {
        User u = me(q);
        u.headImg = picture(q, "head");
        JsonObject o = ok();
        o.addProperty("url", q.url(u.headImg));
        return o;
    }

    private JsonObject uploadPicture(Form q) throws IOException {
        me(q);
        JsonObject o = ok();
        o.addProperty("url", q.url(picture(q, "topic")));
        return o;
    }

    // ---------------------------------------------------------------- topics

    private JsonObject release(Form q, boolean anonymous) {
        User u = me(q);
        Topic t = new Topic();
        for (String url : q.opt("imgs").split(",")) {
            if (url.trim().isEmpty()) {
                continue;
            }
            String path = URI.create(url.trim()).getPath();
            path = path == null ? "" : path.replaceFirst("^/", "");
            if (!path.startsWith("upload/topic/") || !files.containsKey(path)) {
                Form.refuse(ResultCodes.PICTURE_INVALID);
            }
            t.imgPaths.add(path);
            t.imgIds.add(nextId++);
        }
        t.content = q.opt("content");
        if (t.content.isEmpty() && t.imgPaths.isEmpty()) {
            Form.refuse(ResultCodes.CONTENT_EMPTY);
        }
        t.id = nextId++;
        t.anonymous = anonymous;
        t.authorId = u.id;
        t.createTime = now();
        topics.add(t);
        JsonObject o = ok();
        o.addProperty("id", t.id);
        return o;
    }

    private JsonObject list(Form q, boolean anonymous) {
        User me = me(q);
        long authorId = q.lngOr("authorId", 0);
        List<Topic> items = new ArrayList<Topic>();
        for (Topic t : topics) {
            if (t.anonymous == anonymous && (authorId == 0 || t.authorId == authorId)) {
                items.add(t);
            }
        }
        Collections.reverse(items);
        return page(q, items, t -> t.id, t -> dynamicItem(t, me, q));
    }

    private JsonObject detail(Form q, boolean anonymous) {
        User me = me(q);
        JsonObject o = ok();
        o.add("topic", topicItem(topic(q, anonymous), me, q));
        return o;
    }

    private JsonObject check(Form q, boolean anonymous) {
        me(q);
        long id = q.lng("topicId");
        int exist = 0;
        for (Topic t : topics) {
            if (t.id == id && t.anonymous == anonymous) {
                exist = 1;
            }
        }
        JsonObject o = ok();
        o.addProperty("existFlag", exist);
        return o;
    }

    private JsonObject deleteTopic(Form q, boolean anonymous) {
        User me = me(q);
        Topic t = topic(q, anonymous);
        if (t.authorId != me.id) {
            Form.refuse(ResultCodes.NOT_OWNER);
        }
        topics.remove(t);
        return ok();
    }

    private JsonObject like(Form q, boolean anonymous) {
        User me = me(q);
        Topic t = topic(q, anonymous);
        long flag = q.lng("flag");
        if (flag == 1) {
            if (t.likers.contains(me.id)) {
                Form.refuse(ResultCodes.ALREADY_LIKED);
            }
            t.likers.add(me.id);
            notify(t, me, 3, "");
        } else if (flag == 0) {
            if (!t.likers.remove(Long.valueOf(me.id))) {
                Form.refuse(ResultCodes.NOT_LIKED);
            }
        } else {
            Form.refuse(ResultCodes.BAD_PARAMS);
        }
        JsonObject o = ok();
        o.add("user", idName(me.id, anonymous));
        return o;
    }

    private JsonObject share(Form q, boolean anonymous) {
        me(q);
        topic(q, anonymous).shareAmount++;
        return ok();
    }

    private JsonObject likeList(Form q) {
        me(q);
        List<Long> likers = new ArrayList<Long>(topic(q, false).likers);
        Collections.reverse(likers);
        return page(q, likers, id -> id, id -> userItem(users.get(id), q));
    }

    // ---------------------------------------------------------------- replies

    private JsonObject sendReply(Form q, boolean anonymous) {
        User me = me(q);
        Topic t = topic(q, anonymous);
        Reply r = new Reply();
        r.content = q.opt("content");
        if (r.content.isEmpty()) {
            Form.refuse(ResultCodes.CONTENT_EMPTY);
        }
        r.byReplyerId = q.lngOr("byReplyerId", 0);
        if (r.byReplyerId != 0) {
            user(r.byReplyerId);
        }
        r.id = nextId++;
        r.replyerId = me.id;
        r.replyTime = now();
        t.replies.add(r);
        notify(t, me, 1, r.content);
        JsonObject o = ok();
        o.add("reply", lastReply(r, anonymous));
        return o;
    }

    private JsonObject replyList(Form q, boolean anonymous) {
        me(q);
        List<Reply> replies = new ArrayList<Reply>(topic(q, anonymous).replies);
        Collections.reverse(replies);
        return page(q, replies, r -> r.id, r -> replyItem(r, q));
    }

    private JsonObject deleteReply(Form q, boolean anonymous) {
        User me = me(q);
        long id = q.lng("replyId");
        for (Topic t : topics) {
            for (Reply r : t.replies) {
                if (t.anonymous == anonymous && r.id == id) {
                    if (r.replyerId != me.id) {
                        Form.refuse(ResultCodes.NOT_OWNER);
                    }
                    t.replies.remove(r);
                    return ok();
                }
            }
        }
        throw new Form.Refused(ResultCodes.REPLY_NOT_FOUND);
    }

    // ---------------------------------------------------------------- notices and reports

    /** the user's unread notices (readFlag 0), newest first, at most pageSize; they become read */
    private JsonObject notice(Form q, boolean anonymous) {
        User me = me(q);
        boolean read = q.lngOr("readFlag", 0) == 1;
        int size = (int) q.lngOr("pageSize", 10);
        JsonArray list = new JsonArray();
        for (int i = notices.size() - 1; i >= 0 && list.size() < size; i--) {
            Notice n = notices.get(i);
            if (n.ownerId == me.id && n.anonymous == anonymous && n.read == read) {
                list.add(noticeItem(n, q));
                n.read = true;
            }
        }
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    private JsonObject report(Form q, String kind, long targetId) {
        Report r = new Report();
        r.reporterId = me(q).id;
        r.type = q.opt("type");
        r.content = q.opt("content");
        if (r.type.isEmpty() && r.content.isEmpty()) {
            Form.refuse(ResultCodes.CONTENT_EMPTY);
        }
        r.id = nextId++;
        r.kind = kind;
        r.targetId = targetId;
        r.createTime = now();
        reports.add(r);
        return ok();
    }

    private JsonObject reportTopic(Form q) {
        me(q);
        long id = q.lng("topicId");
        for (Topic t : topics) {
            if (t.id == id) {
                return report(q, "topic", id);
            }
        }
        throw new Form.Refused(ResultCodes.TOPIC_NOT_FOUND);
    }

    private JsonObject reportUser(Form q) {
        me(q);
        return report(q, "user", user(q.lng("byReportUserId")).id);
    }
}
