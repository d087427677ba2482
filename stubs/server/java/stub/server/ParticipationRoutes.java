/*
 * Backend stand-in, participation (J42-J48): the secretary mailbox (letters of a branch, read by
 * their writers and answered by the branch's leaders), thought reports, commitments with their
 * fulfilment log, suggestions and the forum (each with likes that a user gives or takes back), and
 * polls (image, text and grouped) whose counts come from the stored votes, one per user, or per
 * device when logged out. Seed: participation-data.json.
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import stub.server.BackendServer.Req;

public final class ParticipationRoutes {
    private final BackendServer s;
    private final JsonObject data;

    private ParticipationRoutes(BackendServer s) {
        this.s = s;
        this.data = s.data();
    }

    public static void register(BackendServer s) {
        s.seed("/stub/server/participation-data.json");
        ParticipationRoutes p = new ParticipationRoutes(s);
        for (JsonElement e : arr(p.data, "yijian")) p.publishPage("yijian", e.getAsJsonObject());
        for (JsonElement e : arr(p.data, "bbs")) p.publishPage("bbs", e.getAsJsonObject());
        // J42, J43 mailbox
        s.route("/api/xinxiang/index", true, p::letters);
        s.route("/api/xinxiang/addxinxiang", true, p::addLetter);
        s.route("/api/xinxiang/addhuifu", true, p::reply);
        // J44, J45 thought reports and commitments
        s.route("/api/huibaoandcn/huibao", true, r -> p.page(r, "huibao", p::report));
        s.route("/api/huibaoandcn/addhuibao", true, p::addReport);
        s.route("/api/huibaoandcn/chengnuo", true, r -> p.page(r, "chengnuo", p::commitment));
        s.route("/api/huibaoandcn/addchengnuo", true, p::addCommitment);
        s.route("/api/huibaoandcn/jiannuo", true, p::fulfilments);
        s.route("/api/huibaoandcn/addjiannuo", true, p::addFulfilment);
        // J46 suggestions, J48 forum
        s.route("/api/yijian/index", true, r -> p.page(r, "yijian", o -> p.post("yijian", o, r.user)));
        s.route("/api/yijian/addzan", true, r -> p.like(r, "yijian"));
        s.route("/api/yijian/addyijian", true, r -> p.addPost(r, "yijian", "提交成功"));
        s.route("/api/bbs/index", true, p::forum);
        s.route("/api/bbs/addzan", true, r -> p.like(r, "bbs"));
        s.route("/api/bbs/add", true, r -> p.addPost(r, "bbs", "发布成功"));
        // J47 polls (open to guests, who vote by device)
        s.route("/api/toupiao/toupiao", false, p::polls);
        s.route("/api/toupiao/detail", false, p::poll);
        s.route("/api/toupiao/addtoupiao", false, p::vote);
    }

    // ------------------------------------------------------------------ common

    private JsonObject userOf(int uid) {
        for (JsonElement e : arr(data, "users")) if (num(e.getAsJsonObject(), "uid") == uid) return e.getAsJsonObject();
        return new JsonObject();
    }

    private static int nextId(JsonArray list) {
        int id = 0;
        for (JsonElement e : list) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        return id + 1;
    }

    /** One page, newest first, of the records of a table; type "1" keeps the user's own only. */
    private JsonObject page(Req r, String table, Function<JsonObject, JsonObject> row) {
        boolean mine = "1".equals(r.param("type"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, table)) {
            JsonObject o = e.getAsJsonObject();
            if (!mine || num(o, "uid") == num(r.user, "uid")) rows.add(o);
        }
        return ok("获取成功", pageOf(r, rows, row));
    }

    private static JsonArray pageOf(Req r, List<JsonObject> rows, Function<JsonObject, JsonObject> row) {
        rows.sort((x, y) -> {
            int c = Long.compare(lng(y, "create_time"), lng(x, "create_time"));
            return c != 0 ? c : Integer.compare(num(y, "id"), num(x, "id"));
        });
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) out.add(row.apply(rows.get(i)));
        return out;
    }

    /** The writer's name and avatar added to a copy of the record. */
    private JsonObject withWriter(JsonObject o) {
        JsonObject c = copy(o).getAsJsonObject();
        JsonObject u = userOf(num(o, "uid"));
        c.addProperty("username", str(u, "username"));
        c.addProperty("avatar", str(u, "avatar"));
        return c;
    }

    private JsonArray pictures(Req r) {
        JsonArray out = new JsonArray();
        List<BackendServer.Part> parts = r.files.get("file[]");
        if (parts != null) for (BackendServer.Part p : parts) out.add(s.storeUpload(p, r.user));
        return out;
    }

    // ------------------------------------------------------------------ mailbox

    /** A leader of a branch answers the letters of its members. */
    private boolean isLeader(JsonObject user) {
        for (JsonElement e : arr(data, "xinxiang_huifu_zhiwu")) {
            if (e.getAsString().equals(str(user, "zhiwu"))) return true;
        }
        return false;
    }

    /** The writer sees his letters; a leader sees every letter of his branch. */
    private boolean mayRead(JsonObject user, JsonObject letter) {
        if (num(letter, "uid") == num(user, "uid")) return true;
        return isLeader(user) && num(userOf(num(letter, "uid")), "zhibu_id") == num(user, "zhibu_id");
    }

    private JsonObject letters(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "xinxiang")) {
            if (mayRead(r.user, e.getAsJsonObject())) rows.add(e.getAsJsonObject());
        }
        JsonObject d = new JsonObject();
        d.addProperty("is_fabu", isLeader(r.user));
        d.add("list", pageOf(r, rows, this::withWriter));
        return ok("获取成功", d);
    }

    private JsonObject addLetter(Req r) {
        String title = r.param("title"), content = r.param("content");
        if (title.isEmpty() || content.isEmpty()) return fail(0, "请将信息填写完整");
        JsonArray list = arr(data, "xinxiang");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(list));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("title", title);
        o.addProperty("content", content);
        o.add("cover_id", pictures(r));
        o.addProperty("create_time", now());
        o.addProperty("huifucontent", "");
        o.addProperty("huifutime", 0);
        o.addProperty("huifuuid", 0);
        list.add(o);
        return ok("提交成功", null);
    }

    private JsonObject reply(Req r) {
        JsonObject letter = byId(arr(data, "xinxiang"), r.intParam("id", -1));
        if (letter == null || !mayRead(r.user, letter)) return fail(0, "信件不存在");
        if (!isLeader(r.user)) return fail(0, "没有回复权限");
        if (!str(letter, "huifucontent").isEmpty()) return fail(0, "该信件已回复");
        String content = r.param("content");
        if (content.isEmpty()) return fail(0, "请填写回复内容");
        letter.addProperty("huifucontent", content);
        letter.addProperty("huifutime", now());
        letter.addProperty("huifuuid", num(r.user, "uid"));
        return ok("回复成功", null);
    }

    // ------------------------------------------------------------------ reports and commitments

    private JsonObject report(JsonObject o) {
        JsonObject c = withWriter(o);
        JsonObject row = new JsonObject();
        for (String k : new String[]{"id", "title", "content", "uid", "create_time", "username", "avatar"}) row.add(k, c.get(k));
        return row;
    }

    private JsonObject commitment(JsonObject o) {
        JsonObject c = withWriter(o);
        JsonObject row = new JsonObject();
        for (String k : new String[]{"id", "shixiang", "cuoshi", "uid", "create_time", "endtime", "username", "avatar"}) row.add(k, c.get(k));
        return row;
    }

    private JsonObject addReport(Req r) {
        String title = r.param("title"), content = r.param("content");
        if (title.isEmpty() || content.isEmpty()) return fail(0, "请将信息填写完整");
        JsonArray list = arr(data, "huibao");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(list));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("title", title);
        o.addProperty("content", content);
        o.addProperty("create_time", now());
        list.add(o);
        return ok("发表成功", null);
    }

    private JsonObject addCommitment(Req r) {
        String matter = r.param("shixiang"), measures = r.param("cuoshi");
        if (matter.isEmpty() || measures.isEmpty()) return fail(0, "请将信息填写完整");
        long end;
        try {
            end = Long.parseLong(r.param("endtime"));
        } catch (NumberFormatException e) {
            return fail(0, "请选择完成时间");
        }
        if (end <= 0) return fail(0, "请选择完成时间");
        JsonArray list = arr(data, "chengnuo");
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(list));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("shixiang", matter);
        o.addProperty("cuoshi", measures);
        o.addProperty("endtime", end);
        o.addProperty("create_time", now());
        list.add(o);
        return ok("发表成功", null);
    }

    /** A commitment's fulfilment log, oldest first. */
    private JsonObject fulfilments(Req r) {
        JsonObject c = byId(arr(data, "chengnuo"), r.intParam("id", -1));
        if (c == null) return fail(0, "承诺不存在");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "jiannuo")) {
            if (num(e.getAsJsonObject(), "chengnuo_id") == num(c, "id")) rows.add(e.getAsJsonObject());
        }
        rows.sort((x, y) -> Long.compare(lng(x, "create_time"), lng(y, "create_time")));
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject row = new JsonObject();
            row.addProperty("content", str(o, "content"));
            row.addProperty("create_time", lng(o, "create_time"));
            out.add(row);
        }
        return ok("获取成功", out);
    }

    private JsonObject addFulfilment(Req r) {
        JsonObject c = byId(arr(data, "chengnuo"), r.intParam("id", -1));
        if (c == null) return fail(0, "承诺不存在");
        if (num(c, "uid") != num(r.user, "uid")) return fail(0, "只能记录自己的践诺情况");
        String content = r.param("content");
        if (content.isEmpty()) return fail(0, "请填写完整");
        JsonObject o = new JsonObject();
        o.addProperty("chengnuo_id", num(c, "id"));
        o.addProperty("content", content);
        o.addProperty("create_time", now());
        arr(data, "jiannuo").add(o);
        return ok("记录成功", null);
    }

    // ------------------------------------------------------------------ suggestions and forum

    /** A stored post's page, served at its url. */
    private void publishPage(String table, JsonObject o) {
        String url = "/index/" + table + "/" + num(o, "id") + ".html";
        o.addProperty("url", url);
        JsonObject page = new JsonObject();
        page.addProperty("title", str(userOf(num(o, "uid")), "realname"));
        page.addProperty("body", str(o, "content"));
        obj(data, "pages").add(url, page);
    }

    private int likes(String table, int id) {
        int n = 0;
        for (JsonElement e : arr(data, table + "_zan")) if (num(e.getAsJsonObject(), "post_id") == id) n++;
        return n;
    }

    private JsonObject likeOf(String table, int id, int uid) {
        for (JsonElement e : arr(data, table + "_zan")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "post_id") == id && num(o, "uid") == uid) return o;
        }
        return null;
    }

    private JsonObject post(String table, JsonObject o, JsonObject user) {
        JsonObject c = withWriter(o);
        JsonObject row = new JsonObject();
        for (String k : new String[]{"id", "url", "avatar", "username", "content", "cover_id", "create_time", "pinglunnum"}) row.add(k, c.get(k));
        row.addProperty("zannum", likes(table, num(o, "id")));
        row.addProperty("is_zan", likeOf(table, num(o, "id"), num(user, "uid")) != null);
        return row;
    }

    private JsonObject forum(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "bbs")) rows.add(e.getAsJsonObject());
        return ok("获取成功", pageOf(r, rows, o -> post("bbs", o, r.user)));
    }

    /** A user's like of a post; a second one takes it back. */
    private JsonObject like(Req r, String table) {
        JsonObject post = byId(arr(data, table), r.intParam("id", -1));
        if (post == null) return fail(0, "内容不存在");
        int uid = num(r.user, "uid");
        JsonObject mine = likeOf(table, num(post, "id"), uid);
        if (mine != null) {
            arr(data, table + "_zan").remove(mine);
            return ok("已取消点赞", null);
        }
        JsonObject o = new JsonObject();
        o.addProperty("post_id", num(post, "id"));
        o.addProperty("uid", uid);
        o.addProperty("create_time", now());
        arr(data, table + "_zan").add(o);
        return ok("点赞成功", null);
    }

    private JsonObject addPost(Req r, String table, String done) {
        String content = r.param("content");
        if (content.isEmpty()) return fail(0, "请将信息填写完整");
        JsonArray list = arr(data, table);
        JsonObject o = new JsonObject();
        o.addProperty("id", nextId(list));
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("content", content);
        o.add("cover_id", pictures(r));
        o.addProperty("pinglunnum", 0);
        o.addProperty("create_time", now());
        publishPage(table, o);
        list.add(o);
        return ok(done, null);
    }

    // ------------------------------------------------------------------ polls

    /** Who votes: the logged-in user, else the device named by shebeixinxi; null when neither. */
    private static String voter(Req r) {
        if (r.user != null) return "u" + num(r.user, "uid");
        String device = r.param("shebeixinxi");
        return device.isEmpty() ? null : "d" + device;
    }

    /** Who reads: the logged-in user, or nobody for a guest (whose votes go by device). */
    private static String reader(Req r) {
        return r.user == null ? null : "u" + num(r.user, "uid");
    }

    private List<JsonObject> votes(Predicate<JsonObject> which) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(data, "toupiao_votes")) if (which.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject polls(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : arr(data, "toupiao")) rows.add(e.getAsJsonObject());
        String who = reader(r);
        return ok("获取成功", pageOf(r, rows, o -> {
            JsonObject row = new JsonObject();
            for (String k : new String[]{"id", "title", "cover_id", "create_time", "endtime"}) row.add(k, copy(o.get(k)));
            int id = num(o, "id");
            row.addProperty("is_toupiao", who != null
                    && !votes(v -> num(v, "toupiao_id") == id && who.equals(str(v, "voter"))).isEmpty());
            return row;
        }));
    }

    private JsonObject poll(Req r) {
        JsonObject p = byId(arr(data, "toupiao"), r.intParam("id", -1));
        if (p == null) return fail(0, "投票不存在");
        int id = num(p, "id");
        String who = reader(r);
        JsonObject info = new JsonObject();
        for (String k : new String[]{"id", "type", "title", "content", "bgtime", "endtime", "cover_id"}) info.add(k, copy(p.get(k)));
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(p, "item")) {
            JsonObject item = e.getAsJsonObject(), row = new JsonObject();
            int itemId = num(item, "id");
            for (String k : new String[]{"id", "mingcheng", "jieshao", "touxiang"}) row.add(k, copy(item.get(k)));
            List<JsonObject> forItem = votes(v -> num(v, "toupiao_id") == id && num(v, "item_id") == itemId);
            row.addProperty("count", forItem.size());
            row.addProperty("is_vote", who != null && forItem.stream().anyMatch(v -> who.equals(str(v, "voter"))));
            JsonArray children = new JsonArray();
            for (JsonElement ce : arr(item, "child_item")) {
                JsonObject child = ce.getAsJsonObject(), c = new JsonObject();
                int childId = num(child, "id");
                c.addProperty("id", childId);
                c.addProperty("item", str(child, "item"));
                List<JsonObject> forChild = votes(v -> num(v, "toupiao_id") == id && num(v, "child_id") == childId);
                c.addProperty("count", forChild.size());
                c.addProperty("is_vote", who != null && forChild.stream().anyMatch(v -> who.equals(str(v, "voter"))));
                children.add(c);
            }
            row.add("child_item", children);
            items.add(row);
        }
        info.add("item", items);
        JsonObject d = new JsonObject();
        d.add("info", info);
        return ok("获取成功", d);
    }

    /**
     * Image and text polls (types 1, 2) take one vote per voter; a grouped poll (3) one per group,
     * given to one of the group's options (child_id).
     */
    private JsonObject vote(Req r) {
        JsonObject p = byId(arr(data, "toupiao"), r.intParam("id", -1));
        if (p == null) return fail(0, "投票不存在");
        String who = voter(r);
        if (who == null) return fail(0, "无法识别投票人");
        long t = now();
        if (t < lng(p, "bgtime")) return fail(0, "投票尚未开始");
        if (t > lng(p, "endtime")) return fail(0, "投票已结束");
        int id = num(p, "id"), type = num(p, "type"), optionId = r.intParam("child_id", -1);
        if (r.intParam("type", -1) != type) return fail(0, "投票类型不符");
        JsonObject item = null, child = null;
        for (JsonElement e : arr(p, "item")) {
            JsonObject it = e.getAsJsonObject();
            if (type != 3 && num(it, "id") == optionId) item = it;
            if (type == 3) {
                for (JsonElement ce : arr(it, "child_item")) {
                    if (num(ce.getAsJsonObject(), "id") == optionId) {
                        item = it;
                        child = ce.getAsJsonObject();
                    }
                }
            }
        }
        if (item == null) return fail(0, "选项不存在");
        final int itemId = num(item, "id");
        boolean voted = type == 3
                ? !votes(v -> num(v, "toupiao_id") == id && num(v, "item_id") == itemId && who.equals(str(v, "voter"))).isEmpty()
                : !votes(v -> num(v, "toupiao_id") == id && who.equals(str(v, "voter"))).isEmpty();
        if (voted) return fail(0, "您已经投过票了");
        JsonObject v = new JsonObject();
        v.addProperty("toupiao_id", id);
        v.addProperty("item_id", itemId);
        v.addProperty("child_id", child == null ? 0 : num(child, "id"));
        v.addProperty("voter", who);
        v.addProperty("create_time", t);
        arr(data, "toupiao_votes").add(v);
        return ok("投票成功", null);
    }
}
