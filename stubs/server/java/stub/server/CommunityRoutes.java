/*
 * Part of the backend stand-in (the app's backend can't be had): volunteering and help, poverty
 * aid, political birthdays (J49-J53). Volunteer and help projects count their stored applications
 * and offers, an application or offer is checked and stored; the poverty screen's tabs, the
 * user's aid archives, their editing and their log; aid experience posts, each with its page;
 * the party members' political birthdays computed from their joining date, gifts, blessings sent
 * (only within three days of the birthday, paid with points) and received. Seed: community-data.json.
 */
package stub.server;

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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CommunityRoutes {
    /** A blessing may be sent from this many days before a political birthday until the day. */
    static final int BLESS_DAYS = 3;

    private final BackendServer s;
    private final JsonObject data;

    private CommunityRoutes(BackendServer s) {
        this.s = s;
        this.data = s.data();
    }

    public static void register(BackendServer s) {
        s.seed("/stub/server/community-data.json");
        CommunityRoutes c = new CommunityRoutes(s);
        // the policy tab's channels join the others
        for (Map.Entry<String, JsonElement> e : obj(c.data, "fupin_channels").entrySet()) {
            obj(c.data, "channels").add(e.getKey(), e.getValue());
        }
        for (JsonElement e : arr(c.data, "bangfuxinde")) c.addPage(e.getAsJsonObject());
        // volunteering and help (J49)
        s.route("/api/Zyzandbangfu/zhiyuanzhe", false, r -> c.projects("zhiyuanzhe", "zhiyuanzhe_shenqing"));
        s.route("/api/zyzandbangfu/bangfu", false, r -> c.projects("bangfu", "bangfu_jilu"));
        s.route("/api/zyzandbangfu/addzhiyuanzhe", true, c::apply);
        s.route("/api/zyzandbangfu/addbangfu", true, c::offerHelp);
        // poverty aid (J50, J51)
        s.route("/api/daohang/fupin", true, c::povertyTabs);
        s.route("/api/jingzhunfupin/fupin", true, c::archives);
        s.route("/api/jingzhunfupin/detail", true, c::archive);
        s.route("/api/jingzhunfupin/editfupin", true, c::editArchive);
        s.route("/api/jingzhunfupin/rizhi", true, c::log);
        s.route("/api/jingzhunfupin/addrizhi", true, c::addLog);
        s.route("/api/jingzhunfupin/bangfuxinde", true, c::experiences);
        s.route("/api/jingzhunfupin/addbangfuxinde", true, c::addExperience);
        // political birthdays (J52, J53)
        s.route("/api/liwu/shengrilist", true, c::birthdays);
        s.route("/liwu/apilist", true, c::gifts);
        s.route("/api/liwu/songli", true, c::sendGift);
        s.route("/api/liwu/myliwu", true, c::received);
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject userOf(int uid) {
        for (JsonElement e : arr(data, "users")) if (num(e.getAsJsonObject(), "uid") == uid) return e.getAsJsonObject();
        return null;
    }

    private static int nextId(JsonArray list) {
        int id = 0;
        for (JsonElement e : list) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        return id + 1;
    }

    private JsonArray uploads(BackendServer.Req r) {
        JsonArray pictures = new JsonArray();
        List<BackendServer.Part> parts = r.files.get("file[]");
        if (parts != null) for (BackendServer.Part p : parts) pictures.add(s.storeUpload(p, r.user));
        return pictures;
    }

    private static JsonArray page(List<JsonObject> rows, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) out.add(rows.get(i));
        return out;
    }

    private static long longParam(BackendServer.Req r, String name) {
        try {
            return Long.parseLong(r.param(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ volunteering and help

    /** The projects, newest first, each with its author and the number of its stored records. */
    private JsonObject projects(String table, String records) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, table)) {
            JsonObject p = e.getAsJsonObject(), o = copy(p).getAsJsonObject();
            JsonObject u = userOf(num(p, "uid"));
            o.addProperty("username", u == null ? "" : str(u, "username"));
            o.addProperty("avatar", u == null ? "" : str(u, "avatar"));
            int count = 0;
            for (JsonElement x : arr(data, records)) if (num(x.getAsJsonObject(), "xiangmu_id") == num(p, "id")) count++;
            o.addProperty("count", count);
            rows.add(o);
        }
        rows.sort((x, y) -> Long.compare(lng(y, "create_time"), lng(x, "create_time")));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) out.add(o);
        return ok("获取成功", out);
    }

    /** A project still open for the user, or the refusal. */
    private JsonObject check(BackendServer.Req r, String table, String records, String done) {
        JsonObject p = byId(arr(data, table), r.intParam("id", -1));
        if (p == null) return fail(0, "项目不存在");
        if (lng(p, "endtime") > 0 && lng(p, "endtime") < now()) return fail(0, "该项目已截止");
        for (JsonElement e : arr(data, records)) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "xiangmu_id") == num(p, "id") && num(o, "uid") == num(r.user, "uid")) return fail(0, done);
        }
        return null;
    }

    private JsonObject apply(BackendServer.Req r) {
        if (r.param("lianxiren").isEmpty() || r.param("mobile").isEmpty() || r.param("beizhu").isEmpty()
                || r.param("shanchang").isEmpty()) return fail(0, "请填写完整");
        JsonObject refused = check(r, "zhiyuanzhe", "zhiyuanzhe_shenqing", "您已申请过该项目");
        if (refused != null) return refused;
        JsonArray list = arr(data, "zhiyuanzhe_shenqing");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(list));
        o.addProperty("xiangmu_id", r.intParam("id", -1));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("lianxiren", r.param("lianxiren"));
        o.addProperty("mobile", r.param("mobile"));
        o.addProperty("shanchang", r.param("shanchang"));
        o.addProperty("beizhu", r.param("beizhu"));
        o.add("cover_id", uploads(r));
        o.addProperty("create_time", now());
        list.add(o);
        return ok("申请成功", null);
    }

    private JsonObject offerHelp(BackendServer.Req r) {
        if (r.param("lianxiren").isEmpty() || r.param("mobile").isEmpty() || r.param("beizhu").isEmpty()) {
            return fail(0, "请填写完整");
        }
        JsonObject refused = check(r, "bangfu", "bangfu_jilu", "您已帮扶过该项目");
        if (refused != null) return refused;
        JsonArray list = arr(data, "bangfu_jilu");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(list));
        o.addProperty("xiangmu_id", r.intParam("id", -1));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("lianxiren", r.param("lianxiren"));
        o.addProperty("mobile", r.param("mobile"));
        o.addProperty("beizhu", r.param("beizhu"));
        o.addProperty("create_time", now());
        list.add(o);
        return ok("加入成功", null);
    }

    // ------------------------------------------------------------------ poverty aid

    /** The poverty screen's tabs, each with its channel's categories. */
    private JsonObject povertyTabs(BackendServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "fupin_daohang")) {
            JsonObject o = copy(e).getAsJsonObject();
            JsonObject ch = obj(data, "channels").getAsJsonObject(str(o, "active"));
            o.add("category", ch == null ? new JsonArray() : copy(ch.get("category")));
            out.add(o);
        }
        return ok("获取成功", out);
    }

    /** The archive of the id parameter, when the user is its helper. */
    private JsonObject archiveOf(BackendServer.Req r) {
        JsonObject a = byId(arr(data, "fupin"), r.intParam("id", -1));
        return a == null || num(a, "uid") != num(r.user, "uid") ? null : a;
    }

    private JsonObject archives(BackendServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "fupin")) {
            JsonObject a = e.getAsJsonObject();
            if (num(a, "uid") != num(r.user, "uid")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", num(a, "id"));
            o.addProperty("fupinren", str(a, "fupinren"));
            out.add(o);
        }
        return ok("获取成功", out);
    }

    private JsonObject archive(BackendServer.Req r) {
        JsonObject a = archiveOf(r);
        if (a == null) return fail(0, "档案不存在");
        JsonObject d = new JsonObject();
        for (String k : new String[]{"dizhi", "yuanyin", "jihua", "renshu", "xiaoguo"}) d.addProperty(k, str(a, k));
        d.addProperty("bgtime", lng(a, "bgtime"));
        d.addProperty("endtime", lng(a, "endtime"));
        return ok("获取成功", d);
    }

    private JsonObject editArchive(BackendServer.Req r) {
        JsonObject a = archiveOf(r);
        if (a == null) return fail(0, "档案不存在");
        String[] fields = {"dizhi", "yuanyin", "jihua", "renshu", "xiaoguo"};
        for (String k : fields) if (r.param(k).isEmpty()) return fail(0, "请填写完整");
        long begin = longParam(r, "bgtime"), end = longParam(r, "endtime");
        if (begin < 0 || end < 0) return fail(0, "请选择帮扶时间");
        if (end < begin) return fail(0, "结束时间不能早于开始时间");
        for (String k : fields) a.addProperty(k, r.param(k));
        a.addProperty("bgtime", begin);
        a.addProperty("endtime", end);
        return ok("保存成功", null);
    }

    /** The archive's log, newest first. */
    private JsonObject log(BackendServer.Req r) {
        JsonObject a = archiveOf(r);
        if (a == null) return fail(0, "档案不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "fupin_rizhi")) {
            if (num(e.getAsJsonObject(), "fupin_id") == num(a, "id")) rows.add(e.getAsJsonObject());
        }
        rows.sort((x, y) -> Long.compare(lng(y, "create_time"), lng(x, "create_time")));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject l = new JsonObject();
            l.addProperty("title", str(o, "title"));
            l.addProperty("content", str(o, "content"));
            l.add("cover_id", copy(arr(o, "cover_id")));
            l.addProperty("create_time", lng(o, "create_time"));
            out.add(l);
        }
        return ok("获取成功", out);
    }

    private JsonObject addLog(BackendServer.Req r) {
        JsonObject a = archiveOf(r);
        if (a == null) return fail(0, "档案不存在");
        if (r.param("title").isEmpty() || r.param("content").isEmpty()) return fail(0, "请将信息填写完整");
        JsonArray list = arr(data, "fupin_rizhi");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(list));
        o.addProperty("fupin_id", num(a, "id"));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("title", r.param("title"));
        o.addProperty("content", r.param("content"));
        o.add("cover_id", uploads(r));
        o.addProperty("create_time", now());
        list.add(o);
        return ok("发布成功", null);
    }

    private static String experienceUrl(JsonObject post) {
        return "/index/jingzhunfupin/xinde/id/" + num(post, "id") + ".html";
    }

    /** An experience post's page, for the web screen its row opens. */
    private void addPage(JsonObject post) {
        JsonObject u = userOf(num(post, "uid"));
        JsonObject page = new JsonObject();
        page.addProperty("title", "帮扶心得 - " + (u == null ? "" : str(u, "username")));
        page.addProperty("body", str(post, "content"));
        obj(data, "pages").add(experienceUrl(post), page);
    }

    /** One page of the experience posts, newest first, in the forum rows' shape. */
    private JsonObject experiences(BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "bangfuxinde")) rows.add(e.getAsJsonObject());
        rows.sort((x, y) -> Long.compare(lng(y, "create_time"), lng(x, "create_time")));
        List<JsonObject> shaped = new ArrayList<>();
        for (JsonObject p : rows) {
            JsonObject u = userOf(num(p, "uid"));
            JsonObject o = new JsonObject();
            o.addProperty("id", num(p, "id"));
            o.addProperty("url", experienceUrl(p));
            o.addProperty("username", u == null ? "" : str(u, "username"));
            o.addProperty("avatar", u == null ? "" : str(u, "avatar"));
            o.addProperty("content", str(p, "content"));
            o.add("cover_id", copy(arr(p, "cover_id")));
            o.addProperty("create_time", lng(p, "create_time"));
            o.addProperty("pinglunnum", num(p, "pinglunnum"));
            o.addProperty("zannum", num(p, "zannum"));
            o.addProperty("is_zan", false);
            shaped.add(o);
        }
        return ok("获取成功", page(shaped, Math.max(1, r.intParam("page", 1)), PAGE_SIZE));
    }

    private JsonObject addExperience(BackendServer.Req r) {
        if (r.param("content").isEmpty()) return fail(0, "请填写完整");
        JsonArray list = arr(data, "bangfuxinde");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(list));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("content", r.param("content"));
        o.add("cover_id", uploads(r));
        o.addProperty("zannum", 0);
        o.addProperty("pinglunnum", 0);
        o.addProperty("create_time", now());
        list.add(o);
        addPage(o);
        return ok("发布成功", null);
    }

    // ------------------------------------------------------------------ political birthdays

    private static LocalDate joined(JsonObject u) {
        return Instant.ofEpochSecond(lng(u, "endtime")).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Days from today to the member's next political birthday (0 on the day). */
    static int daysToBirthday(JsonObject u) {
        LocalDate today = LocalDate.now(), join = joined(u);
        LocalDate next = join.withYear(today.getYear());
        if (next.isBefore(today)) next = join.withYear(today.getYear() + 1);
        return (int) ChronoUnit.DAYS.between(today, next);
    }

    /** The party members other than the user, nearest political birthday first, a page at a time. */
    private JsonObject birthdays(BackendServer.Req r) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement e : arr(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (num(u, "is_dangyuan") == 1 && num(u, "uid") != num(r.user, "uid") && lng(u, "endtime") > 0) members.add(u);
        }
        members.sort((x, y) -> daysToBirthday(x) != daysToBirthday(y)
                ? Integer.compare(daysToBirthday(x), daysToBirthday(y)) : Integer.compare(num(x, "uid"), num(y, "uid")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : members) {
            JsonObject o = new JsonObject();
            o.addProperty("uid", num(u, "uid"));
            o.addProperty("username", str(u, "username"));
            o.addProperty("avatar", str(u, "avatar"));
            o.addProperty("dangyuantype", str(u, "dangyuantype").isEmpty() ? "正式党员" : str(u, "dangyuantype"));
            o.addProperty("endtime", lng(u, "endtime"));
            o.addProperty("daycount", daysToBirthday(u));
            o.addProperty("shengri", joined(u).format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
            rows.add(o);
        }
        return ok("获取成功", page(rows, Math.max(1, r.intParam("page", 1)), PAGE_SIZE));
    }

    private JsonObject gifts(BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "liwu")) rows.add(copy(e).getAsJsonObject());
        JsonObject d = new JsonObject();
        d.add("list", page(rows, Math.max(1, r.intParam("page", 1)), PAGE_SIZE));
        d.add("category", new JsonArray());
        d.add("curid", new JsonArray());
        return ok("获取成功", d);
    }

    /** A gift and blessing to a member within the days before the political birthday, paid with points. */
    private JsonObject sendGift(BackendServer.Req r) {
        JsonObject to = userOf(r.intParam("touid", -1));
        if (to == null || num(to, "is_dangyuan") != 1) return fail(0, "党员不存在");
        if (num(to, "uid") == num(r.user, "uid")) return fail(0, "不能给自己送礼物");
        JsonObject gift = byId(arr(data, "liwu"), r.intParam("liwuid", -1));
        if (gift == null) return fail(0, "礼物不存在");
        if (r.param("content").isEmpty()) return fail(0, "请填写祝福语");
        if (daysToBirthday(to) > BLESS_DAYS) return fail(0, "还未到政治生日,暂不能送祝福");
        int price = num(gift, "price");
        if (num(r.user, "score") < price) return fail(0, "积分不足");
        JsonArray list = arr(data, "liwu_songli");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(list));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("touid", num(to, "uid"));
        o.addProperty("liwuid", num(gift, "id"));
        o.addProperty("content", r.param("content"));
        o.addProperty("create_time", now());
        list.add(o);
        if (price > 0) {
            // the points history shows what the gift cost
            JsonArray records = arr(data, "jifenjilu");
            JsonObject rec = new JsonObject();
            rec.addProperty("id", nextId(records));
            rec.addProperty("uid", num(r.user, "uid"));
            rec.addProperty("rule", "songli");
            rec.addProperty("beizhu", "赠送礼物:" + str(gift, "title"));
            rec.addProperty("jifen", -price);
            rec.addProperty("create_time", now());
            records.add(rec);
            r.user.addProperty("score", num(r.user, "score") - price);
        }
        return ok("祝福成功", null);
    }

    /** The blessings a member (uid, else the user) received, newest first, tiaoshu a page. */
    private JsonObject received(BackendServer.Req r) {
        int uid = r.intParam("uid", num(r.user, "uid"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "liwu_songli")) if (num(e.getAsJsonObject(), "touid") == uid) rows.add(e.getAsJsonObject());
        rows.sort((x, y) -> lng(y, "create_time") != lng(x, "create_time")
                ? Long.compare(lng(y, "create_time"), lng(x, "create_time")) : Integer.compare(num(y, "id"), num(x, "id")));
        List<JsonObject> shaped = new ArrayList<>();
        for (JsonObject b : rows) {
            JsonObject from = userOf(num(b, "uid")), gift = byId(arr(data, "liwu"), num(b, "liwuid"));
            JsonObject o = new JsonObject();
            o.addProperty("content", str(b, "content"));
            o.addProperty("create_time", lng(b, "create_time"));
            JsonObject sender = new JsonObject();
            sender.addProperty("username", from == null ? "" : str(from, "username"));
            sender.addProperty("avatar", from == null ? "" : str(from, "avatar"));
            o.add("dangyuaninfo", sender);
            JsonObject g = new JsonObject();
            g.addProperty("title", gift == null ? "" : str(gift, "title"));
            g.addProperty("cover_id", gift == null || arr(gift, "cover_id").size() == 0 ? "" : arr(gift, "cover_id").get(0).getAsString());
            o.add("liwuinfo", g);
            shaped.add(o);
        }
        int size = Math.max(1, r.intParam("tiaoshu", PAGE_SIZE));
        return ok("获取成功", page(shaped, Math.max(1, r.intParam("page", 1)), size));
    }
}
