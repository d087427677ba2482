/*
 * Part of the backend stand-in (the app's backend can't be had): points and leaderboards (J54,
 * J55). Daily tasks count today's points records of their rule, a points request is checked
 * against the items one may request and stored, the points history is the user's records, and
 * the leaderboards rank the stored users and branches by score. Seed: points-data.json.
 */
package stub.server;

import static stub.server.BackendServer.arr;
import static stub.server.BackendServer.byId;
import static stub.server.BackendServer.copy;
import static stub.server.BackendServer.fail;
import static stub.server.BackendServer.lng;
import static stub.server.BackendServer.now;
import static stub.server.BackendServer.num;
import static stub.server.BackendServer.ok;
import static stub.server.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PointsRoutes {
    private PointsRoutes() {
    }

    public static void register(BackendServer s) {
        s.seed("/stub/server/points-data.json");
        JsonObject data = s.data();
        s.route("/api/liwu/jifenguize", true, r -> dailyTasks(data, r.user));
        s.route("/api/jifen/jifenshenqing", true, r -> ok("获取成功", copy(arr(data, "jifenxiang"))));
        s.route("/api/jifen/add", true, r -> requestPoints(data, r));
        s.route("/jifenjilu/apilist/", true, r -> history(data, r));
        s.route("/api/liwu/zuzhijifen", true, r -> branchMembers(data, r));
        s.route("/api/liwu/gerenjifen", true, r -> persons(data, r));
        s.route("/api/liwu/zuzhipaihang", true, r -> branches(data, r));
        // the rules page the daily tasks screen links to, written from the stored tasks
        StringBuilder rules = new StringBuilder();
        for (JsonElement e : arr(data, "jifenguize")) {
            JsonObject t = e.getAsJsonObject();
            rules.append(str(t, "title")).append(": ").append(str(t, "content")).append(", 每次").append(num(t, "jifen"))
                    .append("积分, 每日").append(num(t, "totalcount")).append("次。");
        }
        JsonObject page = new JsonObject();
        page.addProperty("title", "积分规则");
        page.addProperty("body", rules.toString());
        BackendServer.obj(data, "pages").add("/user/jifen/guize.html", page);
    }

    /**
     * Gives the user a task's points when today's count of that rule is below the task's total;
     * returns whether points were given. Other job areas call it when their task is done.
     */
    public static boolean award(JsonObject data, JsonObject user, String rule, String beizhu) {
        JsonObject task = null;
        for (JsonElement e : arr(data, "jifenguize")) {
            if (rule.equals(str(e.getAsJsonObject(), "url"))) task = e.getAsJsonObject();
        }
        if (task == null || countToday(data, user, rule) >= num(task, "totalcount")) return false;
        addRecord(data, user, rule, beizhu, num(task, "jifen"));
        return true;
    }

    private static void addRecord(JsonObject data, JsonObject user, String rule, String beizhu, int jifen) {
        JsonArray records = arr(data, "jifenjilu");
        int id = 0;
        for (JsonElement e : records) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id + 1);
        rec.addProperty("uid", num(user, "uid"));
        rec.addProperty("rule", rule);
        rec.addProperty("beizhu", beizhu);
        rec.addProperty("jifen", jifen);
        rec.addProperty("create_time", now());
        records.add(rec);
        user.addProperty("score", num(user, "score") + jifen);
    }

    private static int countToday(JsonObject data, JsonObject user, String rule) {
        long start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int count = 0;
        for (JsonElement e : arr(data, "jifenjilu")) {
            JsonObject rec = e.getAsJsonObject();
            if (num(rec, "uid") == num(user, "uid") && rule.equals(str(rec, "rule"))
                    && lng(rec, "create_time") >= start && lng(rec, "create_time") < start + 86400) count++;
        }
        return count;
    }

    private static JsonObject dailyTasks(JsonObject data, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "jifenguize")) {
            JsonObject task = copy(e).getAsJsonObject();
            task.addProperty("count", countToday(data, user, str(task, "url")));
            out.add(task);
        }
        return ok("获取成功", out);
    }

    /** A request for one of the listed items, stored to be reviewed; no points until then. */
    private static JsonObject requestPoints(JsonObject data, BackendServer.Req r) {
        String content = r.param("content");
        int jifen = r.intParam("jifen", -1);
        JsonObject item = null;
        for (JsonElement e : arr(data, "jifenxiang")) {
            JsonObject o = e.getAsJsonObject();
            if (content.equals(str(o, "content")) && jifen == num(o, "jifen")) item = o;
        }
        if (item == null) return fail(0, "请选择要申请的积分项");
        JsonArray requests = arr(data, "jifenshenqing");
        for (JsonElement e : requests) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "uid") == num(r.user, "uid") && content.equals(str(o, "content")) && num(o, "status") == 0) {
                return fail(0, "该项申请正在审核中,请勿重复申请");
            }
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("id", requests.size() + 1);
        rec.addProperty("uid", num(r.user, "uid"));
        rec.addProperty("content", content);
        rec.addProperty("jifen", jifen);
        rec.addProperty("status", 0);
        rec.addProperty("create_time", now());
        requests.add(rec);
        return ok("申请已提交,请等待审核", null);
    }

    /** The user's points records, newest first, a page of PAGE_SIZE. */
    private static JsonObject history(JsonObject data, BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "jifenjilu")) {
            if (num(e.getAsJsonObject(), "uid") == num(r.user, "uid")) rows.add(e.getAsJsonObject());
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "create_time"))
                .thenComparingLong(o -> lng(o, "id")).reversed());
        return ok("获取成功", page(rows, Math.max(1, r.intParam("page", 1)), BackendServer.PAGE_SIZE));
    }

    /** Users by score, highest first (ties by uid). */
    private static List<JsonObject> usersByScore(JsonObject data, int zhibuId) {
        List<JsonObject> users = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (zhibuId <= 0 || num(u, "zhibu_id") == zhibuId) users.add(u);
        }
        users.sort(Comparator.comparingInt((JsonObject u) -> -num(u, "score")).thenComparingInt(u -> num(u, "uid")));
        return users;
    }

    private static JsonObject personRow(JsonObject data, JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", num(u, "uid"));
        o.addProperty("username", str(u, "username"));
        o.addProperty("avatar", str(u, "avatar"));
        o.addProperty("score", num(u, "score"));
        JsonObject branch = byId(arr(data, "zhibu"), num(u, "zhibu_id"));
        o.addProperty("zuzhititle", branch == null ? "" : str(branch, "title"));
        return o;
    }

    /** 1001: the members of the user's branch by score, tiaoshu a page. */
    private static JsonObject branchMembers(JsonObject data, BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject u : usersByScore(data, num(r.user, "zhibu_id"))) rows.add(personRow(data, u));
        return ok("获取成功", page(rows, Math.max(1, r.intParam("page", 1)), Math.max(1, r.intParam("tiaoshu", 10))));
    }

    /** 1002: all users by score, tiaoshu a page, with the user's own place. */
    private static JsonObject persons(JsonObject data, BackendServer.Req r) {
        List<JsonObject> users = usersByScore(data, 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject u : users) rows.add(personRow(data, u));
        int paiming = 1;
        for (JsonObject u : users) if (num(u, "score") > num(r.user, "score")) paiming++;
        JsonObject info = new JsonObject();
        info.addProperty("username", str(r.user, "username"));
        info.addProperty("avatar", str(r.user, "avatar"));
        info.addProperty("score", num(r.user, "score"));
        info.addProperty("paiming", paiming);
        JsonObject d = new JsonObject();
        d.add("info", info);
        d.add("list", page(rows, Math.max(1, r.intParam("page", 1)), Math.max(1, r.intParam("tiaoshu", 10))));
        return ok("获取成功", d);
    }

    /** 1003: branches by the sum of their members' scores, with the user's own branch. */
    private static JsonObject branches(JsonObject data, BackendServer.Req r) {
        Map<Integer, Integer> totals = new LinkedHashMap<Integer, Integer>();
        for (JsonElement e : arr(data, "zhibu")) totals.put(num(e.getAsJsonObject(), "id"), 0);
        for (JsonElement e : arr(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (totals.containsKey(num(u, "zhibu_id"))) {
                totals.put(num(u, "zhibu_id"), totals.get(num(u, "zhibu_id")) + num(u, "score"));
            }
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        JsonObject info = new JsonObject();
        for (JsonElement e : arr(data, "zhibu")) {
            JsonObject b = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("id", num(b, "id"));
            o.addProperty("title", str(b, "title"));
            o.addProperty("icon", str(b, "icon"));
            o.addProperty("score", totals.get(num(b, "id")));
            rows.add(o);
            if (num(b, "id") == num(r.user, "zhibu_id")) info = copy(o).getAsJsonObject();
        }
        rows.sort(Comparator.comparingInt((JsonObject o) -> -num(o, "score")).thenComparingInt(o -> num(o, "id")));
        JsonObject d = new JsonObject();
        d.add("info", info);
        d.add("list", page(rows, Math.max(1, r.intParam("page", 1)), BackendServer.PAGE_SIZE));
        return ok("获取成功", d);
    }

    private static JsonArray page(List<JsonObject> rows, int page, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) out.add(copy(rows.get(i)));
        return out;
    }
}
