/*
 * Stand-in routes of the reading and learning jobs (J12 search, J13 study records, J14 a branch's
 * learning channel, J15 the statistics map and pages, J16 the structure pages), seeded from
 * stub/server/reading-data.json. The statistics and structure pages are written from the stored
 * members and branches when they are asked for; the channels, their lists and the e-book files
 * are served by BackendServer.
 */
package stub.server;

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

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import stub.server.BackendServer.Req;

public final class ReadingRoutes {
    private final JsonObject data;

    private ReadingRoutes(BackendServer s) {
        this.data = s.data();
    }

    public static void register(BackendServer s) {
        s.seed("/stub/server/reading-data.json");
        ReadingRoutes r = new ReadingRoutes(s);
        r.placeInMonths(arr(r.data, "zuzhihuiyi"));
        r.placeInMonths(arr(r.data, "gongzuo"));
        s.route("/api/search/index", true, r::searchArticles);
        s.route("/api/search/zuzhi", true, r::searchBranches);
        s.route("/api/index/xuexijilu", true, r::studyRecord);
        s.route("/api/zhibu/detail", true, r::branchDetail);
        s.route("/api/zhibu/gongzuo", true, r::branchWork);
        s.route("/api/zhibu/zuzhihuiyi", true, r::branchMeetings);
        s.route("/api/zhibu/dongtai", true, r::branchNews);
        s.route("/api/dangwu/ditu", true, r::map);
        // J15's statistics and J16's structure pages, written from the stored members and branches
        r.statistics(s, "/index/zhibu/minzufenxi.html", "民族分析", u -> str(u, "minzu"));
        r.statistics(s, "/index/zhibu/xingbiefenxi.html", "性别分析", u -> str(u, "sex"));
        r.statistics(s, "/index/zhibu/nianling.html", "年龄分析", ReadingRoutes::ageGroup);
        r.statistics(s, "/index/zhibu/xueli.html", "学历分析", u -> str(u, "xueli"));
        r.statistics(s, "/index/zhibu/zaigang.html", "在岗分析", u -> str(u, "zaigang"));
        s.buildPage("/index/zhibu/zuzhigoujia", r::structure);
        s.buildPage("/index/zhibu/xiashujigou", r::subordinates);
    }

    private static JsonObject page(String title, String body) {
        JsonObject p = new JsonObject();
        p.addProperty("title", title);
        p.addProperty("body", body);
        return p;
    }

    /** The party members counted by the value the field gives, in the order the values first come. */
    private void statistics(BackendServer s, String path, String title, Function<JsonObject, String> field) {
        s.buildPage(path, () -> {
            Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
            int all = 0;
            for (JsonElement e : arr(data, "users")) {
                JsonObject u = e.getAsJsonObject();
                if (num(u, "is_dangyuan") != 1) continue;
                all++;
                String value = field.apply(u);
                counts.merge(value.isEmpty() ? "未填写" : value, 1, Integer::sum);
            }
            List<String> rows = new ArrayList<String>();
            for (Map.Entry<String, Integer> c : counts.entrySet()) rows.add(c.getKey() + " " + c.getValue() + "名");
            return page(title, "党员共" + all + "名: " + String.join(", ", rows) + "。");
        });
    }

    /** A member's ten-year age group, from the birth date in the ID number. */
    private static String ageGroup(JsonObject u) {
        String id = str(u, "shenfenzheng");
        if (id.length() < 14) return "";
        LocalDate born = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        int from = Period.between(born, LocalDate.now()).getYears() / 10 * 10;
        return from + "-" + (from + 9) + "岁";
    }

    /** The branches under the party committee, each with its secretary and party members. */
    private JsonObject structure() {
        List<String> rows = new ArrayList<String>();
        for (JsonElement e : arr(data, "zhibu")) {
            JsonObject b = e.getAsJsonObject();
            rows.add(str(b, "title") + "(书记 " + str(b, "name") + ", 党员" + members(num(b, "id"), true).size() + "名)");
        }
        return page("组织架构", "党委下设" + rows.size() + "个党支部: " + String.join("; ", rows) + "。");
    }

    private JsonObject subordinates() {
        List<String> titles = new ArrayList<String>();
        for (JsonElement e : arr(data, "zhibu")) titles.add(str(e.getAsJsonObject(), "title"));
        return page("下属机构", String.join("、", titles) + "。");
    }

    /** Records given as months_ago/day get the create_time of that day, counted from this month. */
    private void placeInMonths(JsonArray records) {
        for (JsonElement e : records) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("months_ago")) continue;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.add(Calendar.MONTH, -num(o, "months_ago"));
            c.add(Calendar.DAY_OF_MONTH, Math.max(1, num(o, "day")) - 1);
            o.addProperty("create_time", c.getTimeInMillis() / 1000);
            o.remove("months_ago");
            o.remove("day");
        }
    }

    /** One page (BackendServer.PAGE_SIZE) of the articles that pass, newest first. */
    private JsonObject articlePage(Req r, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "articles")) {
            if (filter.test(e.getAsJsonObject())) rows.add(e.getAsJsonObject());
        }
        rows.sort(Comparator.comparingLong((JsonObject a) -> lng(a, "create_time"))
                .thenComparingLong(a -> lng(a, "id")).reversed());
        int page = Math.max(1, r.intParam("page", 1)), size = BackendServer.PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.add(copy(rows.get(i)));
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("total", rows.size());
        d.addProperty("page", page);
        return ok("获取成功", d);
    }

    private JsonObject searchArticles(Req r) {
        String keyword = r.param("keyword");
        if (keyword.isEmpty()) return fail(0, "请输入搜索关键词");
        return articlePage(r, a -> str(a, "title").contains(keyword) || str(a, "content").contains(keyword));
    }

    private JsonObject searchBranches(Req r) {
        String keyword = r.param("keyword");
        if (keyword.isEmpty()) return fail(0, "请输入搜索关键词");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "zhibu")) {
            JsonObject b = e.getAsJsonObject();
            if (str(b, "title").contains(keyword) || str(b, "name").contains(keyword)) rows.add(branchRow(b));
        }
        int page = Math.max(1, r.intParam("page", 1)), size = BackendServer.PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.add(rows.get(i));
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("total", rows.size());
        return ok("获取成功", d);
    }

    /** A branch as the search and the map list it: id, title, secretary, position, member count. */
    private JsonObject branchRow(JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(b, "id"));
        o.addProperty("title", str(b, "title"));
        o.addProperty("name", str(b, "name"));
        JsonObject at = null;
        for (JsonElement e : arr(data, "zhibu_weizhi")) {
            if (num(e.getAsJsonObject(), "zhibu_id") == num(b, "id")) at = e.getAsJsonObject();
        }
        o.addProperty("wei", at == null ? "" : str(at, "wei"));
        o.addProperty("jing", at == null ? "" : str(at, "jing"));
        o.addProperty("groups", str(b, "title") + " 党员" + members(num(b, "id"), true).size() + "名");
        return o;
    }

    /** The users of a branch (only the party members when membersOnly). */
    private List<JsonObject> members(int branchId, boolean membersOnly) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (num(u, "zhibu_id") == branchId && (!membersOnly || num(u, "is_dangyuan") == 1)) out.add(u);
        }
        return out;
    }

    /** Logs one study interval of an e-book for the user (its length: the user's jilu_time_inter). */
    private JsonObject studyRecord(Req r) {
        int id = r.intParam("id", 0);
        JsonObject book = byId(arr(data, "articles"), id);
        if (book == null || !"dianzishu".equals(str(book, "active"))) return fail(0, "电子书不存在");
        String inter = r.user.has("jilu_time_inter") ? str(r.user, "jilu_time_inter")
                : str(obj(data, "website"), "jilu_time_inter");
        JsonArray records = arr(data, "xuexijilu");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", records.size() + 1);
        rec.addProperty("uid", num(r.user, "uid"));
        rec.addProperty("book_id", id);
        rec.addProperty("title", str(book, "title"));
        rec.addProperty("seconds", Integer.parseInt(inter.trim()));
        rec.addProperty("create_time", now());
        records.add(rec);
        long total = 0;
        for (JsonElement e : records) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "uid") == num(r.user, "uid") && num(o, "book_id") == id) total += lng(o, "seconds");
        }
        JsonObject d = new JsonObject();
        d.addProperty("book_id", id);
        d.addProperty("seconds", total);
        return ok("学习记录已保存", d);
    }

    private JsonObject branch(Req r) {
        return byId(arr(data, "zhibu"), r.intParam("id", 0));
    }

    private JsonObject branchDetail(Req r) {
        JsonObject b = branch(r);
        if (b == null) return fail(0, "支部不存在");
        JsonObject d = new JsonObject();
        d.addProperty("id", num(b, "id"));
        d.addProperty("title", str(b, "title"));
        d.addProperty("name", str(b, "name"));
        d.addProperty("xuanjutime", lng(b, "xuanjutime"));
        d.addProperty("renqinianxian", num(b, "renqinianxian"));
        d.addProperty("jiemantime", lng(b, "jiemantime"));
        JsonArray list = new JsonArray();
        for (JsonObject u : members(num(b, "id"), false)) {
            JsonObject m = new JsonObject();
            m.addProperty("uid", num(u, "uid"));
            m.addProperty("username", str(u, "realname").isEmpty() ? str(u, "username") : str(u, "realname"));
            m.addProperty("avatar", str(u, "avatar"));
            m.addProperty("zhiwu", str(u, "zhiwu"));
            m.addProperty("dangyuantype", num(u, "is_dangyuan"));
            list.add(m);
        }
        d.add("dangyuanlist", list);
        return ok("获取成功", d);
    }

    /** Whether a unix time falls in the year and month (1-12) the request names. */
    private static boolean inMonth(long seconds, Req r) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c.get(Calendar.YEAR) == r.intParam("year", -1) && c.get(Calendar.MONTH) + 1 == r.intParam("month", -1);
    }

    /** A month's work of a branch: each kind of work counted, then its news and its members' study records. */
    private JsonObject branchWork(Req r) {
        JsonObject b = branch(r);
        if (b == null) return fail(0, "支部不存在");
        int id = num(b, "id");
        JsonArray out = new JsonArray();
        for (JsonElement kind : arr(data, "gongzuo_leixing")) {
            int count = 0;
            for (JsonElement e : arr(data, "gongzuo")) {
                JsonObject w = e.getAsJsonObject();
                if (num(w, "zhibu_id") == id && kind.getAsString().equals(str(w, "title")) && inMonth(lng(w, "create_time"), r)) count++;
            }
            out.add(row(kind.getAsString(), count));
        }
        int news = 0;
        for (JsonElement e : arr(data, "articles")) {
            JsonObject a = e.getAsJsonObject();
            if ("zhibudongtai".equals(str(a, "active")) && num(a, "zuzhicat") == id && inMonth(lng(a, "create_time"), r)) news++;
        }
        out.add(row("支部动态", news));
        int study = 0;
        for (JsonElement e : arr(data, "xuexijilu")) {
            JsonObject rec = e.getAsJsonObject();
            JsonObject u = null;
            for (JsonObject m : members(id, false)) if (num(m, "uid") == num(rec, "uid")) u = m;
            if (u != null && inMonth(lng(rec, "create_time"), r)) study++;
        }
        out.add(row("学习记录", study));
        return ok("获取成功", out);
    }

    private static JsonObject row(String title, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("count", count);
        return o;
    }

    /** A month's meetings of a branch: per kind, the meetings held and the times due. */
    private JsonObject branchMeetings(Req r) {
        JsonObject b = branch(r);
        if (b == null) return fail(0, "支部不存在");
        JsonArray out = new JsonArray();
        for (JsonElement kind : arr(data, "huiyi_leixing")) {
            JsonObject k = kind.getAsJsonObject();
            int count = 0;
            for (JsonElement e : arr(data, "zuzhihuiyi")) {
                JsonObject m = e.getAsJsonObject();
                if (num(m, "zhibu_id") == num(b, "id") && str(k, "name").equals(str(m, "name")) && inMonth(lng(m, "create_time"), r)) count++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", str(k, "name"));
            o.addProperty("count", count);
            o.addProperty("totalcishu", num(k, "totalcishu"));
            o.addProperty("cover_id", str(k, "cover_id"));
            out.add(o);
        }
        return ok("获取成功", out);
    }

    private JsonObject branchNews(Req r) {
        int id = r.intParam("zuzhicat", 0);
        if (byId(arr(data, "zhibu"), id) == null) return fail(0, "支部不存在");
        return articlePage(r, a -> "zhibudongtai".equals(str(a, "active")) && num(a, "zuzhicat") == id);
    }

    /** The branches that have a position, as markers. */
    private JsonObject map(Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "zhibu")) {
            JsonObject row = branchRow(e.getAsJsonObject());
            if (str(row, "wei").isEmpty()) continue;
            JsonObject o = new JsonObject();
            o.addProperty("wei", Double.parseDouble(str(row, "wei")));
            o.addProperty("jing", Double.parseDouble(str(row, "jing")));
            o.addProperty("groups", str(row, "groups"));
            out.add(o);
        }
        return ok("获取成功", out);
    }
}
