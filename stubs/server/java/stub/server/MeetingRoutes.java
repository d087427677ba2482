/*
 * Backend stand-in, branch activities and video meetings (J27-J33): the activity categories, the
 * activities of the user's branch by category and year, an activity's detail with its counts and
 * log, publishing an activity (with a new place and pictures), signing in, asking for leave,
 * posting a log entry; video meetings: the list, starting one on a new channel, joining, and
 * closing it when the last participant leaves. Seed: meeting-data.json.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import static stub.server.BackendServer.PAGE_SIZE;
import static stub.server.BackendServer.arr;
import static stub.server.BackendServer.byId;
import static stub.server.BackendServer.copy;
import static stub.server.BackendServer.fail;
import static stub.server.BackendServer.lng;
import static stub.server.BackendServer.now;
import static stub.server.BackendServer.num;
import static stub.server.BackendServer.obj;
import static stub.server.BackendServer.ok;
import static stub.server.BackendServer.str;

public final class MeetingRoutes {
    private final BackendServer s;
    private final JsonObject data;

    private MeetingRoutes(BackendServer s) {
        this.s = s;
        this.data = s.data();
    }

    public static void register(BackendServer s) {
        s.seed("/stub/server/meeting-data.json");
        MeetingRoutes m = new MeetingRoutes(s);
        s.route("/api/zhibuhuodong/category", true, r -> ok("获取成功", copy(arr(m.data, "huodongcategory"))));
        s.route("/api/zhibuhuodong/zhibuhuodong", true, m::activities);
        s.route("/api/zhibuhuodong/detail", true, m::detail);
        s.route("/api/zhibuhuodong/rizhi", true, m::log);
        s.route("/api/zhibuhuodong/address", true, m::addresses);
        s.route("/api/zhibuhuodong/addaddress", true, m::addAddress);
        s.route("/api/zhibuhuodong/addhuiyi", true, m::addActivity);
        s.route("/api/zhibuhuodong/addbaodao", true, m::signIn);
        s.route("/api/zhibuhuodong/addqingjia", true, m::leave);
        s.route("/api/zhibuhuodong/addrizhi", true, m::addLog);
        s.route("/api/huiyi/channel", true, m::videoMeetings);
        s.route("/api/huiyi/index", true, m::newChannel);
        s.route("/api/huiyi/add", true, m::addVideoMeeting);
        s.route("/api/huiyi/add_huiyi", true, m::joinVideoMeeting);
        s.route("/api/huiyi/changestatus", true, m::closeVideoMeeting);
    }

    // ------------------------------------------------------------------ branch activities

    /** -1 rejected; else by time: 0 not started, 1 under way, 2 ended. */
    private static int status(JsonObject a) {
        if (num(a, "shenhe") == -1) return -1;
        long t = now();
        if (t < lng(a, "bgtime")) return 0;
        return t <= lng(a, "endtime") ? 1 : 2;
    }

    private boolean mayPublish(JsonObject user) {
        for (JsonElement e : arr(data, "huodong_fabu_zhiwu")) {
            if (e.getAsString().equals(str(user, "zhiwu"))) return true;
        }
        return false;
    }

    private JsonObject userOf(int uid) {
        for (JsonElement e : arr(data, "users")) if (num(e.getAsJsonObject(), "uid") == uid) return e.getAsJsonObject();
        return new JsonObject();
    }

    /** The activity by the id parameter, when it belongs to the user's branch. */
    private JsonObject activity(BackendServer.Req r) {
        JsonObject a = byId(arr(data, "huodong"), r.intParam("id", -1));
        return a == null || num(a, "zhibu_id") != num(r.user, "zhibu_id") ? null : a;
    }

    private int count(String table, int activityId) {
        int n = 0;
        for (JsonElement e : arr(data, table)) if (num(e.getAsJsonObject(), "huodong_id") == activityId) n++;
        return n;
    }

    private JsonObject recordOf(String table, int activityId, int uid) {
        for (JsonElement e : arr(data, table)) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "huodong_id") == activityId && num(o, "uid") == uid) return o;
        }
        return null;
    }

    /** One page of the branch's activities of a category (id), newest start first, of one year if given. */
    private JsonObject activities(BackendServer.Req r) {
        if (byId(arr(data, "huodongcategory"), r.intParam("id", -1)) == null) return fail(0, "分类不存在");
        String year = r.param("year");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "huodong")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "zhibu_id") != num(r.user, "zhibu_id") || num(a, "category_id") != r.intParam("id", -1)) continue;
            if (!year.isEmpty()) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(lng(a, "bgtime") * 1000L);
                if (!year.equals(String.valueOf(c.get(Calendar.YEAR)))) continue;
            }
            rows.add(a);
        }
        rows.sort((x, y) -> Long.compare(lng(y, "bgtime"), lng(x, "bgtime")));
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            JsonObject a = rows.get(i), u = userOf(num(a, "uid"));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(a, "id"));
            o.addProperty("status", status(a));
            o.addProperty("title", str(a, "title"));
            o.addProperty("avatar", str(u, "avatar"));
            o.addProperty("username", str(u, "username"));
            o.addProperty("bgtime", lng(a, "bgtime"));
            o.addProperty("rizhi_count", count("huodongrizhi", num(a, "id")));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.addProperty("is_fabu", mayPublish(r.user));
        d.add("list", list);
        return ok("获取成功", d);
    }

    private JsonObject detail(BackendServer.Req r) {
        JsonObject a = activity(r);
        if (a == null) return fail(0, "活动不存在");
        int id = num(a, "id");
        JsonObject u = userOf(num(a, "uid"));
        JsonObject d = new JsonObject();
        d.addProperty("status", status(a));
        d.addProperty("title", str(a, "title"));
        d.addProperty("username", str(u, "username"));
        d.addProperty("avatar", str(u, "avatar"));
        d.addProperty("create_time", lng(a, "create_time"));
        d.addProperty("bgtime", lng(a, "bgtime"));
        d.addProperty("endtime", lng(a, "endtime"));
        JsonObject place = byId(arr(data, "huodongaddress"), num(a, "address_id"));
        if (place != null) {
            JsonObject address = new JsonObject();
            address.addProperty("address", str(place, "address"));
            d.add("address", address);
        }
        int members = 0;
        for (JsonElement e : arr(data, "users")) if (num(e.getAsJsonObject(), "zhibu_id") == num(a, "zhibu_id")) members++;
        d.addProperty("renshu", members);
        d.addProperty("baodaocount", count("huodongbaodao", id));
        d.addProperty("qingjiacount", count("huodongqingjia", id));
        d.addProperty("liexirenshu", num(a, "liexirenshu"));
        d.addProperty("jiluren", str(a, "jiluren"));
        d.addProperty("zhuchiren", str(a, "zhuchiren"));
        d.addProperty("content", str(a, "content"));
        d.add("cover_id", copy(arr(a, "cover_id")));
        d.addProperty("isbaodao", recordOf("huodongbaodao", id, num(r.user, "uid")) == null ? 0 : 1);
        boolean located = place != null && !str(place, "wei").isEmpty() && !str(place, "jing").isEmpty();
        d.add("wei", located ? place.get("wei") : JsonNull.INSTANCE);
        d.add("jing", located ? place.get("jing") : JsonNull.INSTANCE);
        d.add("juli", located ? place.get("juli") : JsonNull.INSTANCE);
        return ok("获取成功", d);
    }

    /** The activity's log, newest first: public entries and the user's own. */
    private JsonObject log(BackendServer.Req r) {
        JsonObject a = activity(r);
        if (a == null) return fail(0, "活动不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "huodongrizhi")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "huodong_id") != num(a, "id")) continue;
            if (num(o, "is_public") != 1 && num(o, "uid") != num(r.user, "uid")) continue;
            rows.add(o);
        }
        rows.sort((x, y) -> Long.compare(lng(y, "create_time"), lng(x, "create_time")));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject u = userOf(num(o, "uid"));
            JsonObject c = new JsonObject();
            c.addProperty("avatar", str(u, "avatar"));
            c.addProperty("username", str(u, "username"));
            c.addProperty("content", str(o, "content"));
            c.addProperty("create_time", lng(o, "create_time"));
            out.add(c);
        }
        return ok("获取成功", out);
    }

    /** The branch's places: the listed ones (not those added through "other"). */
    private JsonObject addresses(BackendServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "huodongaddress")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "zhibu_id") != num(r.user, "zhibu_id") || num(o, "uid") != 0) continue;
            JsonObject p = new JsonObject();
            p.addProperty("id", num(o, "id"));
            p.addProperty("title", str(o, "title"));
            out.add(p);
        }
        return ok("获取成功", out);
    }

    private JsonObject addAddress(BackendServer.Req r) {
        String title = r.param("title"), address = r.param("address");
        if (title.isEmpty() || address.isEmpty()) return fail(0, "请填写完整");
        JsonArray list = arr(data, "huodongaddress");
        int id = list.size() + 1;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("zhibu_id", num(r.user, "zhibu_id"));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("title", title);
        o.addProperty("address", address);
        list.add(o);
        return ok("添加成功", new JsonPrimitive(String.valueOf(id)));
    }

    private JsonObject addActivity(BackendServer.Req r) {
        if (!mayPublish(r.user)) return fail(0, "没有发布权限");
        String title = r.param("title"), content = r.param("content");
        if (title.isEmpty() || content.isEmpty() || r.param("zhuchiren").isEmpty() || r.param("jiluren").isEmpty()) {
            return fail(0, "请将信息填写完整");
        }
        if (byId(arr(data, "huodongcategory"), r.intParam("category_id", -1)) == null) return fail(0, "分类不存在");
        JsonObject place = byId(arr(data, "huodongaddress"), r.intParam("address", -1));
        if (place == null || num(place, "zhibu_id") != num(r.user, "zhibu_id")) return fail(0, "会议地点不存在");
        long begin = longParam(r, "bgtime"), end = longParam(r, "endtime");
        if (begin <= 0 || end <= 0) return fail(0, "请选择会议时间");
        if (end <= begin) return fail(0, "结束时间须晚于开始时间");
        if (!r.param("liexirenshu").isEmpty() && r.intParam("liexirenshu", -1) < 0) return fail(0, "列席人数须为数字");
        JsonArray pictures = new JsonArray();
        List<BackendServer.Part> parts = r.files.get("file[]");
        if (parts != null) for (BackendServer.Part p : parts) pictures.add(s.storeUpload(p, r.user));
        JsonArray list = arr(data, "huodong");
        int id = 0;
        for (JsonElement e : list) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        JsonObject a = new JsonObject();
        a.addProperty("id", id + 1);
        a.addProperty("zhibu_id", num(r.user, "zhibu_id"));
        a.addProperty("category_id", r.intParam("category_id", -1));
        a.addProperty("uid", num(r.user, "uid"));
        a.addProperty("title", title);
        a.addProperty("content", content);
        a.addProperty("liexirenshu", Math.max(0, r.intParam("liexirenshu", 0)));
        a.addProperty("zhuchiren", r.param("zhuchiren"));
        a.addProperty("jiluren", r.param("jiluren"));
        a.addProperty("address_id", num(place, "id"));
        a.addProperty("bgtime", begin);
        a.addProperty("endtime", end);
        a.addProperty("create_time", now());
        a.add("cover_id", pictures);
        list.add(a);
        return ok("发布成功", null);
    }

    private static long longParam(BackendServer.Req r, String name) {
        try {
            return Long.parseLong(r.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject signIn(BackendServer.Req r) {
        JsonObject a = activity(r);
        if (a == null) return fail(0, "活动不存在");
        int st = status(a);
        if (st == 2) return fail(0, "会议已结束");
        if (st == -1) return fail(0, "会议已驳回");
        int uid = num(r.user, "uid");
        if (recordOf("huodongbaodao", num(a, "id"), uid) != null) return fail(0, "您已参会");
        JsonObject o = new JsonObject();
        o.addProperty("huodong_id", num(a, "id"));
        o.addProperty("uid", uid);
        o.addProperty("create_time", now());
        arr(data, "huodongbaodao").add(o);
        return ok("参会成功", null);
    }

    private JsonObject leave(BackendServer.Req r) {
        JsonObject a = activity(r);
        if (a == null) return fail(0, "活动不存在");
        String content = r.param("content");
        if (content.isEmpty()) return fail(0, "请填写请假原因");
        if (r.intParam("type", 0) <= 0) return fail(0, "请选择请假类型");
        if (status(a) == 2) return fail(0, "会议已结束");
        int uid = num(r.user, "uid");
        if (recordOf("huodongqingjia", num(a, "id"), uid) != null) return fail(0, "您已请假");
        if (recordOf("huodongbaodao", num(a, "id"), uid) != null) return fail(0, "您已参会");
        JsonObject o = new JsonObject();
        o.addProperty("huodong_id", num(a, "id"));
        o.addProperty("uid", uid);
        o.addProperty("type", r.intParam("type", 0));
        o.addProperty("content", content);
        o.addProperty("create_time", now());
        arr(data, "huodongqingjia").add(o);
        return ok("请假成功", null);
    }

    private JsonObject addLog(BackendServer.Req r) {
        JsonObject a = activity(r);
        if (a == null) return fail(0, "活动不存在");
        String content = r.param("content");
        if (content.isEmpty()) return fail(0, "请填写完整");
        int uid = num(r.user, "uid");
        if (recordOf("huodongbaodao", num(a, "id"), uid) == null) return fail(0, "参会后才能发表日志");
        JsonArray list = arr(data, "huodongrizhi");
        JsonObject o = new JsonObject();
        o.addProperty("id", list.size() + 1);
        o.addProperty("huodong_id", num(a, "id"));
        o.addProperty("uid", uid);
        o.addProperty("content", content);
        o.addProperty("is_public", "1".equals(r.param("is_public")) ? 1 : 0);
        o.addProperty("create_time", now());
        list.add(o);
        return ok("发表成功", null);
    }

    // ------------------------------------------------------------------ video meetings

    /** What the user needs to join a channel: app id, user id, a fresh nonce and token, servers. */
    private JsonObject auth(JsonObject user) {
        JsonObject cfg = obj(data, "huiyi_config");
        JsonObject o = new JsonObject();
        o.addProperty("appid", str(cfg, "appid"));
        o.addProperty("userid", String.valueOf(num(user, "uid")));
        o.addProperty("nonce", "AK-" + UUID.randomUUID());
        o.addProperty("timestamp", now() + 48 * 3600);
        o.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject turn = new JsonObject();
        turn.addProperty("username", str(user, "username"));
        turn.addProperty("password", o.get("token").getAsString());
        o.add("turn", turn);
        o.add("gslb", copy(arr(cfg, "gslb")));
        return o;
    }

    /** One page of the video meetings, newest first, each with the user's auth for its channel. */
    private JsonObject videoMeetings(BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "huiyi")) rows.add(e.getAsJsonObject());
        rows.sort((x, y) -> Long.compare(lng(y, "create_time"), lng(x, "create_time")));
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            JsonObject m = rows.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", num(m, "id"));
            o.addProperty("status", num(m, "status"));
            o.addProperty("title", str(m, "title"));
            o.addProperty("create_time", lng(m, "create_time"));
            o.addProperty("summary", str(m, "summary"));
            o.addProperty("channelid", str(m, "channelid"));
            JsonArray users = new JsonArray();
            for (JsonElement u : arr(m, "users")) {
                JsonObject p = userOf(u.getAsInt()), q = new JsonObject();
                q.addProperty("avatar", str(p, "avatar"));
                q.addProperty("username", str(p, "username"));
                users.add(q);
            }
            o.add("userlist", users);
            JsonObject info = auth(r.user);
            info.addProperty("nickname", str(userOf(num(m, "host_uid")), "username"));
            o.add("channeinfo", info);
            out.add(o);
        }
        return ok("获取成功", out);
    }

    /** A new channel for the user to start a meeting on, with the auth to join it. */
    private JsonObject newChannel(BackendServer.Req r) {
        JsonObject d = auth(r.user);
        String channel = "dj" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        d.addProperty("channel_id", channel);
        obj(data, "huiyi_channels").addProperty(channel, num(r.user, "uid"));
        return ok("获取成功", d);
    }

    private JsonObject addVideoMeeting(BackendServer.Req r) {
        String channel = r.param("channel_id"), title = r.param("title"), summary = r.param("summary");
        if (title.isEmpty() || summary.isEmpty()) return fail(0, "请将信息填写完整");
        JsonObject issued = obj(data, "huiyi_channels");
        if (!issued.has(channel) || num(issued, channel) != num(r.user, "uid")) return fail(0, "频道无效");
        for (JsonElement e : arr(data, "huiyi")) {
            if (channel.equals(str(e.getAsJsonObject(), "channelid"))) return fail(0, "该频道已有会议");
        }
        JsonArray list = arr(data, "huiyi");
        int id = 0;
        for (JsonElement e : list) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        JsonObject m = new JsonObject();
        m.addProperty("id", id + 1);
        m.addProperty("title", title);
        m.addProperty("summary", summary);
        m.addProperty("channelid", channel);
        m.addProperty("status", 0);
        m.addProperty("host_uid", num(r.user, "uid"));
        m.addProperty("create_time", now());
        m.add("users", new JsonArray());
        list.add(m);
        return ok("创建成功", new JsonPrimitive(String.valueOf(id + 1)));
    }

    private JsonObject joinVideoMeeting(BackendServer.Req r) {
        JsonObject m = byId(arr(data, "huiyi"), r.intParam("id", -1));
        if (m == null) return fail(0, "会议不存在");
        if (num(m, "status") != 0) return fail(0, "会议已结束");
        JsonArray users = arr(m, "users");
        int uid = num(r.user, "uid");
        for (JsonElement e : users) if (e.getAsInt() == uid) return ok("已加入", null);
        users.add(uid);
        return ok("加入成功", null);
    }

    /** Closes the meeting: asked by a participant who leaves it as the last one. */
    private JsonObject closeVideoMeeting(BackendServer.Req r) {
        JsonObject m = byId(arr(data, "huiyi"), r.intParam("id", -1));
        if (m == null) return fail(0, "会议不存在");
        boolean member = false;
        for (JsonElement e : arr(m, "users")) if (e.getAsInt() == num(r.user, "uid")) member = true;
        if (!member) return fail(0, "您未参加该会议");
        m.addProperty("status", 1);
        return ok("会议已关闭", null);
    }
}
