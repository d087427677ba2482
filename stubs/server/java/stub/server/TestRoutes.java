/*
 * Part of the backend stand-in (the app's backend can't be had): tests (J17, J18). Papers are
 * listed by type, a paper's questions are handed out by id, a handed-in paper is scored against
 * the paper's stored answers and kept with that score (and earns the day's task points), and the
 * results list shows the user's stored results. Seed: test-data.json.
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

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class TestRoutes {
    private TestRoutes() {
    }

    /** The question groups of a paper in the order the app shows them, with their question types. */
    private static final String[] GROUPS = {"shiti", "tiankong", "wendati_list"};

    public static void register(BackendServer s) {
        s.seed("/stub/server/test-data.json");
        JsonObject data = s.data();
        s.route("/api/zhuanti/shijuan", true, r -> papers(data, r));
        s.route("/api/zhuanti/bgkaoshi", true, r -> questions(data, r));
        s.route("/api/zhuanti/jieguo", true, r -> handIn(data, r));
        s.route("/api/zhuanti/kaoshichengji", true, r -> results(data, r));
    }

    /** A paper as listed: its fields without the questions, and whether the user has handed it in. */
    private static JsonObject info(JsonObject data, JsonObject paper, JsonObject user) {
        JsonObject o = copy(paper).getAsJsonObject();
        for (String g : GROUPS) o.remove(g);
        boolean taken = false;
        for (JsonElement e : arr(data, "kaoshichengji")) {
            JsonObject rec = e.getAsJsonObject();
            if (num(rec, "uid") == num(user, "uid") && num(rec, "shijuanid") == num(paper, "id")) taken = true;
        }
        o.addProperty("is_kaoshi", taken);
        return o;
    }

    /** Papers of one type (1 专题考试, 2 答题活动), newest first, a page of PAGE_SIZE. */
    private static JsonObject papers(JsonObject data, BackendServer.Req r) {
        int type = r.intParam("type", 0);
        if (type != 1 && type != 2) return fail(0, "试卷类型错误");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "shijuan")) {
            if (num(e.getAsJsonObject(), "leixing") == type) rows.add(e.getAsJsonObject());
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "bgtime"))
                .thenComparingLong(o -> lng(o, "id")).reversed());
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * BackendServer.PAGE_SIZE; i < Math.min(rows.size(), page * BackendServer.PAGE_SIZE); i++) {
            out.add(info(data, rows.get(i), r.user));
        }
        return ok("获取成功", out);
    }

    /** The questions of a paper: shiti (choice), tiankong (fill in), wendati (essay). */
    private static JsonObject questions(JsonObject data, BackendServer.Req r) {
        JsonObject paper = byId(arr(data, "shijuan"), r.intParam("id", 0));
        if (paper == null) return fail(0, "试卷不存在");
        JsonObject d = new JsonObject();
        d.add("shiti", copy(arr(paper, "shiti")));
        d.add("tiankong", copy(arr(paper, "tiankong")));
        d.add("wendati", copy(arr(paper, "wendati_list")));
        return ok("获取成功", d);
    }

    /**
     * A handed-in paper: user_answer's testlist holds each question with the chosen or typed
     * answer (selectItem). The score is the share of the paper's questions answered right, out of
     * 100, truncated; choice and fill-in answers must equal the stored answer, essays earn none.
     */
    private static JsonObject handIn(JsonObject data, BackendServer.Req r) {
        JsonObject paper = byId(arr(data, "shijuan"), r.intParam("id", 0));
        if (paper == null) return fail(0, "试卷不存在");
        int usertime = r.intParam("usertime", -1);
        if (usertime < 0) return fail(0, "答题用时错误");
        JsonObject answer;
        try {
            answer = new Gson().fromJson(r.param("user_answer"), JsonObject.class);
        } catch (RuntimeException e) {
            answer = null;
        }
        if (answer == null || !answer.has("testlist") || !answer.get("testlist").isJsonArray()) {
            return fail(0, "答卷内容错误");
        }
        int total = 0, right = 0;
        for (int g = 0; g < GROUPS.length; g++) {
            for (JsonElement e : arr(paper, GROUPS[g])) {
                JsonObject q = e.getAsJsonObject();
                total++;
                if (g == 2) continue;
                String chosen = null;
                for (JsonElement a : answer.getAsJsonArray("testlist")) {
                    JsonObject o = a.isJsonObject() ? a.getAsJsonObject() : null;
                    if (o != null && num(o, "id") == num(q, "id") && group(num(o, "type")) == g) chosen = str(o, "selectItem");
                }
                String stored = str(q, "answer");
                if (stored.isEmpty() || (chosen != null && chosen.trim().equals(stored))) right++;
            }
        }
        if (total == 0) return fail(0, "试卷没有题目");
        int score = right * 100 / total;
        JsonArray results = arr(data, "kaoshichengji");
        int id = 0;
        for (JsonElement e : results) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        JsonObject rec = info(data, paper, r.user);
        rec.remove("is_kaoshi");
        rec.addProperty("id", id + 1);
        rec.addProperty("uid", num(r.user, "uid"));
        rec.addProperty("shijuanid", num(paper, "id"));
        rec.addProperty("chengji", score);
        rec.addProperty("fengshu", r.param("fengshu"));
        rec.addProperty("totalscore", 100);
        rec.addProperty("is_score", 1);
        rec.addProperty("is_guangbo", 0);
        rec.addProperty("usertime", usertime);
        rec.addProperty("user_answer", r.param("user_answer"));
        rec.addProperty("kaoshitime", now());
        results.add(rec);
        PointsRoutes.award(data, r.user, num(paper, "leixing") == 1 ? "zhuantikaoshi" : "datihuodong",
                (num(paper, "leixing") == 1 ? "完成专题考试:" : "完成答题活动:") + str(paper, "title"));
        JsonObject d = new JsonObject();
        d.addProperty("id", id + 1);
        d.addProperty("chengji", score);
        return ok("提交成功,得分" + score, d);
    }

    /** The group a question type belongs to: 1, 2 choice; 3 fill in; 4 essay. */
    private static int group(int type) {
        return type == 4 ? 2 : type == 3 ? 1 : 0;
    }

    /** The user's handed-in papers, newest first, a page of PAGE_SIZE. */
    private static JsonObject results(JsonObject data, BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "kaoshichengji")) {
            if (num(e.getAsJsonObject(), "uid") == num(r.user, "uid")) rows.add(e.getAsJsonObject());
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "kaoshitime"))
                .thenComparingLong(o -> lng(o, "id")).reversed());
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * BackendServer.PAGE_SIZE; i < Math.min(rows.size(), page * BackendServer.PAGE_SIZE); i++) {
            out.add(copy(rows.get(i)));
        }
        return ok("获取成功", out);
    }
}
