/*
 * Part of the backend stand-in: the governance endpoints (approvals /api/shenpi/*, the branch
 * transfer an approval leads to /api/zhibu/zhuanjie, whistle cases /api/chuishao/*, misconduct
 * reports /api/jubao/*). State lives in the store, seeded from governance-data.json.
 *
 * Approvals: data.shenpi holds applications of each module (data.shenpi_types); "approver" is the
 * user who decides, "uid" the applicant. Whistle cases: data.chuishao holds the cases (status 1
 * awaiting the leader, 2 in progress, 3 closed, -1 rejected), data.chuishao_baodao one record per
 * department called by an approved case (status 0 not reported, 1 reported in, 2 progress in),
 * data.chuishao_keshi the departments and their heads, data.chuishao_lingdao the leaders who
 * approve, data.chuishao_fabu the users who may raise a case.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stub.server.BackendServer.arr;
import static stub.server.BackendServer.byId;
import static stub.server.BackendServer.copy;
import static stub.server.BackendServer.fail;
import static stub.server.BackendServer.lng;
import static stub.server.BackendServer.now;
import static stub.server.BackendServer.num;
import static stub.server.BackendServer.ok;
import static stub.server.BackendServer.str;

public final class GovernanceRoutes {
    private final BackendServer s;
    private final JsonObject data;

    private GovernanceRoutes(BackendServer s) {
        this.s = s;
        this.data = s.data();
    }

    public static void register(BackendServer s) {
        s.seed("/stub/server/governance-data.json");
        GovernanceRoutes g = new GovernanceRoutes(s);
        // J36 approvals
        s.route("/api/shenpi/shenpilist", true, r -> ok("获取成功", copy(arr(g.data, "shenpi_types"))));
        s.route("/api/shenpi/shenpi", true, g::approvalsToMe);
        s.route("/api/shenpi/myshenpilist", true, g::myApplications);
        s.route("/api/shenpi/detail", true, g::approvalDetail);
        s.route("/api/shenpi/addshenpi", true, g::decide);
        s.route("/api/zhibu/zhuanjie", true, g::transfer);
        // J37-J40 whistle cases
        s.route("/api/chuishao/index", true, g::whistleList);
        s.route("/api/chuishao/chuishaoindex", true, g::whistleConfig);
        s.route("/api/chuishao/chuishao", true, g::raise);
        s.route("/api/chuishao/detail", true, g::whistleDetail);
        s.route("/api/chuishao/chuishaoshenpi", true, g::leaderDecide);
        s.route("/api/chuishao/keshidetail", true, g::progress);
        s.route("/api/chuishao/keshibaodao", true, g::reportIn);
        s.route("/api/chuishao/keshicuoshi", true, g::reportProgress);
        s.route("/api/chuishao/xiaoshao", true, g::close);
        // J41 misconduct reports
        s.route("/api/jubao/addjubao", true, g::report);
    }

    // ------------------------------------------------------------------ approvals

    /** status 0: waiting for this user's decision; 1: decided by this user. */
    private JsonObject approvalsToMe(BackendServer.Req r) {
        String name = r.param("name");
        boolean decided = "1".equals(r.param("status"));
        int me = num(r.user, "uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (name.equals("chuishao")) {
            for (JsonObject c : objects("chuishao")) {
                if (decided ? num(c, "lingdao_uid") == me && num(c, "status") != 1
                        : num(c, "status") == 1 && isLeader(me)) rows.add(whistleRow(c, me, 0));
            }
        } else {
            for (JsonObject a : objects("shenpi")) {
                if (name.equals(str(a, "name")) && num(a, "approver") == me && (num(a, "status") != 0) == decided) {
                    rows.add(approvalRow(a));
                }
            }
        }
        return ok("获取成功", page(rows, r));
    }

    /** What this user applied for (or, for whistle cases, raised); status "" lists all. */
    private JsonObject myApplications(BackendServer.Req r) {
        String name = r.param("name"), status = r.param("status");
        int me = num(r.user, "uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (name.equals("chuishao")) {
            for (JsonObject c : objects("chuishao")) {
                if (num(c, "uid") == me && (status.isEmpty() || status.equals(str(c, "status")))) rows.add(whistleRow(c, me, 0));
            }
        } else {
            for (JsonObject a : objects("shenpi")) {
                if (name.equals(str(a, "name")) && num(a, "uid") == me && (status.isEmpty() || status.equals(str(a, "status")))) {
                    rows.add(approvalRow(a));
                }
            }
        }
        return ok("获取成功", page(rows, r));
    }

    private JsonObject approvalRow(JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("id", a.get("id"));
        o.add("title", a.get("title"));
        o.add("status", a.get("status"));
        o.addProperty("keshistatus", 0);
        o.addProperty("keshiid", 0);
        o.add("create_time", a.get("create_time"));
        o.addProperty("shenpitime", lng(a, "shenpitime"));
        return o;
    }

    private JsonObject approvalDetail(BackendServer.Req r) {
        JsonObject a = approval(r);
        int me = num(r.user, "uid");
        if (a == null) return fail(0, "申请不存在");
        if (num(a, "uid") != me && num(a, "approver") != me) return fail(0, "无权查看该申请");
        JsonObject d = copy(a).getAsJsonObject();
        JsonObject applicant = user(num(a, "uid"));
        d.addProperty("username", name(applicant));
        if (str(a, "name").equals("zuzhi")) {
            d.addProperty("oldcatid", str(byId(arr(data, "zhibu"), num(a, "from_zhibu")), "title"));
            d.addProperty("zuzhicat", str(byId(arr(data, "zhibu"), num(a, "to_zhibu")), "title"));
        }
        if (!d.has("shenpitime")) d.addProperty("shenpitime", 0);
        return ok("获取成功", d);
    }

    /** The approver's decision: status 1 agrees, -1 rejects; the signature comes as the file "file". */
    private JsonObject decide(BackendServer.Req r) {
        JsonObject a = approval(r);
        if (a == null) return fail(0, "申请不存在");
        if (num(a, "approver") != num(r.user, "uid")) return fail(0, "无权审批该申请");
        if (num(a, "status") != 0) return fail(0, "该申请已审批");
        String status = r.param("status"), opinion = r.param("shenpiyijian");
        if (!status.equals("1") && !status.equals("-1")) return fail(0, "审批结果错误");
        if (opinion.isEmpty()) return fail(0, "请填写审批意见");
        BackendServer.Part signature = r.file("file");
        if (signature != null && signature.bytes.length > 0) a.addProperty("qianming", s.storeUpload(signature, r.user));
        a.addProperty("status", Integer.parseInt(status));
        a.addProperty("shenpiyijian", opinion);
        a.addProperty("shenpitime", now());
        return ok("审批成功", null);
    }

    private JsonObject approval(BackendServer.Req r) {
        int id = r.intParam("id", -1);
        for (JsonObject a : objects("shenpi")) {
            if (num(a, "id") == id && r.param("name").equals(str(a, "name"))) return a;
        }
        return null;
    }

    /** Moves the applicant of an organisation-transfer application (decided by this user) to branch id. */
    private JsonObject transfer(BackendServer.Req r) {
        JsonObject branch = byId(arr(data, "zhibu"), r.intParam("id", -1));
        if (branch == null) return fail(0, "请选择要转入的支部");
        int uid = r.intParam("uid", -1);
        JsonObject u = user(uid);
        if (u == null) return fail(0, "用户不存在");
        boolean mine = false;
        for (JsonObject a : objects("shenpi")) {
            if (str(a, "name").equals("zuzhi") && num(a, "uid") == uid && num(a, "approver") == num(r.user, "uid")) mine = true;
        }
        if (!mine) return fail(0, "无权转接该党员");
        JsonObject rec = new JsonObject();
        rec.addProperty("uid", uid);
        rec.addProperty("from_zhibu", num(u, "zhibu_id"));
        rec.addProperty("to_zhibu", num(branch, "id"));
        rec.addProperty("operator", num(r.user, "uid"));
        rec.addProperty("create_time", now());
        arr(data, "zhuanjie").add(rec);
        u.addProperty("zhibu_id", num(branch, "id"));
        return ok("已转接至" + str(branch, "title"), null);
    }

    // ------------------------------------------------------------------ whistle cases

    private JsonObject whistleList(BackendServer.Req r) {
        int me = num(r.user, "uid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject c : objects("chuishao")) {
            if (canSee(c, me)) rows.add(whistleRow(c, me, -1));
        }
        JsonObject d = new JsonObject();
        d.addProperty("is_fabu", mayRaise(me));
        d.add("list", page(rows, r));
        return ok("获取成功", d);
    }

    /** A case as the lists show it; keshiid/keshistatus are this user's department's, noDept when none. */
    private JsonObject whistleRow(JsonObject c, int me, int noDept) {
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.addProperty("title", str(category(num(c, "category_id")), "title"));
        o.addProperty("category_title", str(category(num(c, "category_id")), "title"));
        o.add("status", c.get("status"));
        o.add("create_time", c.get("create_time"));
        o.addProperty("shenpitime", lng(c, "shenpitime"));
        JsonObject own = null;
        int reported = 0;
        List<JsonObject> reports = reports(num(c, "id"));
        for (JsonObject b : reports) {
            if (num(b, "status") >= 1) reported++;
            if (headOf(num(b, "keshi_id")) == me) own = b;
        }
        o.addProperty("keshiid", own == null ? noDept : num(own, "id"));
        o.addProperty("keshistatus", own == null ? -1 : num(own, "status"));
        o.addProperty("baodaocount", reported);
        o.addProperty("totalcount", reports.isEmpty() ? arr(c, "keshi").size() : reports.size());
        return o;
    }

    private JsonObject whistleConfig(BackendServer.Req r) {
        int me = num(r.user, "uid");
        JsonArray categories = new JsonArray(), departments = new JsonArray(), users = new JsonArray();
        for (JsonObject c : objects("chuishao_category")) {
            JsonObject o = new JsonObject();
            o.add("id", c.get("id"));
            o.add("pid", c.get("pid"));
            o.add("title", c.get("title"));
            categories.add(o);
        }
        for (JsonObject k : objects("chuishao_keshi")) {
            JsonObject o = new JsonObject();
            o.add("id", k.get("id"));
            o.add("title", k.get("title"));
            departments.add(o);
        }
        for (JsonObject u : objects("users")) {
            if (num(u, "uid") == me) continue;
            JsonObject o = new JsonObject();
            o.add("uid", u.get("uid"));
            o.addProperty("username", name(u));
            o.add("avatar", u.get("avatar"));
            users.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("category", categories);
        d.add("keshi", departments);
        d.add("list", users);
        return ok("获取成功", d);
    }

    /** Raises a case; it waits for a leader's approval (status 1). */
    private JsonObject raise(BackendServer.Req r) {
        int me = num(r.user, "uid");
        if (!mayRaise(me)) return fail(0, "您没有吹哨权限");
        JsonObject category = category(r.intParam("category_id", -1));
        if (category == null) return fail(0, "请选择具体事项");
        String content = r.param("content");
        if (content.isEmpty()) return fail(0, "请填写吹哨内容");
        JsonArray keshi = new JsonArray(), confirmers = new JsonArray();
        for (String id : csv(r.param("keshiid"))) {
            if (department(parse(id)) == null) return fail(0, "科室不存在");
            keshi.add(parse(id));
        }
        if (keshi.size() == 0) return fail(0, "请选择报到科室");
        for (String uid : csv(r.param("querenren"))) {
            if (user(parse(uid)) == null) return fail(0, "确认人不存在");
            confirmers.add(parse(uid));
        }
        if (r.param("isqueren").equals("1") && confirmers.size() == 0) return fail(0, "请选择确认人");
        JsonObject c = new JsonObject();
        c.addProperty("id", nextId("chuishao"));
        c.addProperty("uid", me);
        c.addProperty("category_id", num(category, "id"));
        c.addProperty("isqueren", r.param("isqueren").equals("1") ? 1 : 0);
        c.addProperty("content", content);
        c.add("keshi", keshi);
        c.add("querenren", confirmers);
        c.addProperty("status", 1);
        c.addProperty("create_time", now());
        c.addProperty("bgtime", now());
        arr(data, "chuishao").add(c);
        return ok("吹哨成功", null);
    }

    private JsonObject whistleDetail(BackendServer.Req r) {
        JsonObject c = byId(arr(data, "chuishao"), r.intParam("id", -1));
        int me = num(r.user, "uid");
        if (c == null) return fail(0, "吹哨不存在");
        if (!canSee(c, me)) return fail(0, "无权查看该吹哨");
        JsonObject category = category(num(c, "category_id")), parent = category(num(category, "pid"));
        JsonObject raiser = user(num(c, "uid"));
        JsonObject d = new JsonObject();
        d.addProperty("type", str(parent == null ? category : parent, "title"));
        d.add("uid", c.get("uid"));
        d.addProperty("username", name(raiser));
        d.addProperty("avatar", str(raiser, "avatar"));
        d.add("create_time", c.get("create_time"));
        d.add("bgtime", c.get("bgtime"));
        d.add("content", c.get("content"));
        d.addProperty("is_jijie", num(category, "id") == 141 || num(category, "pid") == 141);
        JsonArray confirmers = new JsonArray();
        for (JsonElement e : arr(c, "querenren")) {
            JsonObject u = user(e.getAsInt()), o = new JsonObject();
            o.addProperty("username", name(u));
            o.addProperty("avatar", str(u, "avatar"));
            confirmers.add(o);
        }
        d.add("querenren", confirmers);
        JsonArray departments = new JsonArray();
        List<JsonObject> reports = reports(num(c, "id"));
        if (reports.isEmpty()) {
            for (JsonElement e : arr(c, "keshi")) departments.add(departmentEntry(e.getAsInt(), null));
        } else {
            for (JsonObject b : reports) departments.add(departmentEntry(num(b, "keshi_id"), b));
        }
        d.add("keshilist", departments);
        return ok("获取成功", d);
    }

    private JsonObject departmentEntry(int keshiId, JsonObject report) {
        JsonObject k = department(keshiId), head = user(num(k, "uid")), o = new JsonObject();
        o.addProperty("id", keshiId);
        o.addProperty("title", str(k, "title"));
        o.addProperty("username", name(head));
        o.addProperty("avatar", str(head, "avatar"));
        o.addProperty("status", report == null ? 0 : num(report, "status"));
        o.addProperty("isbaodao", report != null && num(report, "status") >= 1);
        o.addProperty("keshibaodaoid", report == null ? 0 : num(report, "id"));
        return o;
    }

    /** A leader's decision: status 2 sends the case to the checked departments, -1 rejects it. */
    private JsonObject leaderDecide(BackendServer.Req r) {
        JsonObject c = byId(arr(data, "chuishao"), r.intParam("id", -1));
        int me = num(r.user, "uid");
        if (c == null) return fail(0, "吹哨不存在");
        if (!isLeader(me)) return fail(0, "无权审批该吹哨");
        if (num(c, "status") != 1) return fail(0, "该吹哨已审批");
        String status = r.param("status"), opinion = r.param("lingdaoyijian");
        if (!status.equals("2") && !status.equals("-1")) return fail(0, "审批结果错误");
        List<Integer> keshi = new ArrayList<Integer>();
        for (String id : csv(r.param("keshiid"))) {
            if (department(parse(id)) == null) return fail(0, "科室不存在");
            keshi.add(parse(id));
        }
        if (status.equals("2")) {
            if (opinion.isEmpty()) return fail(0, "请填写审批意见");
            if (keshi.isEmpty()) return fail(0, "请选择报到科室");
        }
        c.addProperty("status", Integer.parseInt(status));
        c.addProperty("lingdao_uid", me);
        c.addProperty("lingdaoyijian", opinion);
        c.addProperty("shenpitime", now());
        for (String flag : new String[]{"gongzuoshenhe", "isduban", "isdangweihui", "isdangzheng"}) {
            c.addProperty(flag, r.param(flag).equals("1") ? 1 : 0);
        }
        if (status.equals("2")) {
            JsonArray planned = new JsonArray();
            for (int id : keshi) {
                planned.add(id);
                JsonObject b = new JsonObject();
                b.addProperty("id", nextId("chuishao_baodao"));
                b.addProperty("chuishao_id", num(c, "id"));
                b.addProperty("keshi_id", id);
                b.addProperty("status", 0);
                arr(data, "chuishao_baodao").add(b);
            }
            c.add("keshi", planned);
        }
        return ok("审批成功", null);
    }

    private JsonObject progress(BackendServer.Req r) {
        JsonObject b = byId(arr(data, "chuishao_baodao"), r.intParam("id", -1));
        if (b == null) return fail(0, "报到记录不存在");
        JsonObject c = byId(arr(data, "chuishao"), num(b, "chuishao_id"));
        if (!canSee(c, num(r.user, "uid"))) return fail(0, "无权查看该吹哨");
        JsonObject raiser = user(num(c, "uid")), k = department(num(b, "keshi_id"));
        JsonObject d = new JsonObject();
        d.add("status", b.get("status"));
        d.addProperty("title", str(category(num(c, "category_id")), "title"));
        d.addProperty("chuishaoavatar", str(raiser, "avatar"));
        d.addProperty("chuishaousername", name(raiser));
        d.add("create_time", c.get("create_time"));
        d.addProperty("keshiname", str(k, "title"));
        d.addProperty("lingshaousername", name(user(num(k, "uid"))));
        for (String f : new String[]{"baodaotime", "bgtime", "endtime"}) d.addProperty(f, lng(b, f));
        d.addProperty("cuoshi", str(b, "cuoshi"));
        d.addProperty("jindu", str(b, "jindu"));
        d.add("files", copy(arr(b, "files")));
        return ok("获取成功", d);
    }

    /** The department head reports in with the measures and the rectification period. */
    private JsonObject reportIn(BackendServer.Req r) {
        JsonObject b = ownReport(r);
        if (b == null) return fail(0, "无权报到");
        if (num(b, "status") != 0) return fail(0, "该科室已报到");
        String measures = r.param("cuoshi");
        long start = lngParam(r, "bgtime"), end = lngParam(r, "endtime");
        if (measures.isEmpty()) return fail(0, "请填写解决措施");
        if (start <= 0 || end <= 0) return fail(0, "请选择整改时限");
        if (end < start) return fail(0, "结束日期不能早于开始日期");
        b.addProperty("status", 1);
        b.addProperty("baodaotime", now());
        b.addProperty("cuoshi", measures);
        b.addProperty("bgtime", start);
        b.addProperty("endtime", end);
        return ok("报到成功", null);
    }

    /** The department head hands in the progress, with pictures as file[]. */
    private JsonObject reportProgress(BackendServer.Req r) {
        JsonObject b = ownReport(r);
        if (b == null) return fail(0, "无权上报进展");
        if (num(b, "status") == 0) return fail(0, "请先报到");
        if (num(b, "status") == 2) return fail(0, "该科室已上报进展");
        String text = r.param("jindu");
        if (text.isEmpty()) return fail(0, "请填写处理进展");
        JsonArray files = new JsonArray();
        List<BackendServer.Part> parts = r.files.get("file[]");
        if (parts != null) for (BackendServer.Part p : parts) files.add(s.storeUpload(p, r.user));
        b.addProperty("jindu", text);
        b.add("files", files);
        b.addProperty("jindutime", now());
        b.addProperty("status", 2);
        return ok("上传成功", null);
    }

    /** The report record r's "id" names, when the user heads its department and the case is in progress. */
    private JsonObject ownReport(BackendServer.Req r) {
        JsonObject b = byId(arr(data, "chuishao_baodao"), r.intParam("id", -1));
        if (b == null || headOf(num(b, "keshi_id")) != num(r.user, "uid")) return null;
        JsonObject c = byId(arr(data, "chuishao"), num(b, "chuishao_id"));
        return c != null && num(c, "status") == 2 ? b : null;
    }

    /** The raiser closes a case once every department has handed in its progress. */
    private JsonObject close(BackendServer.Req r) {
        JsonObject c = byId(arr(data, "chuishao"), r.intParam("id", -1));
        if (c == null) return fail(0, "吹哨不存在");
        if (num(c, "uid") != num(r.user, "uid")) return fail(0, "无权销哨");
        if (num(c, "status") != 2) return fail(0, "该吹哨不在进行中");
        for (JsonObject b : reports(num(c, "id"))) {
            if (num(b, "status") != 2) return fail(0, "还有科室未完成处理");
        }
        String note = r.param("beizhu"), result = r.param("isresult");
        long end = lngParam(r, "endtime");
        if (note.isEmpty() || end <= 0) return fail(0, "请填写完整");
        if (!result.equals("1") && !result.equals("2")) return fail(0, "处理结果错误");
        c.addProperty("status", 3);
        c.addProperty("beizhu", note);
        c.addProperty("isresult", Integer.parseInt(result));
        c.addProperty("endtime", end);
        return ok("销哨成功", null);
    }

    // ------------------------------------------------------------------ misconduct reports

    /** type 1 named (the reporter's name and phone required), 2 anonymous (no reporter kept). */
    private JsonObject report(BackendServer.Req r) {
        String type = r.param("type");
        if (!type.equals("1") && !type.equals("2")) return fail(0, "举报类型错误");
        for (String f : new String[]{"title", "beijubaoren", "danwei", "zhiwu", "content"}) {
            if (r.param(f).isEmpty()) return fail(0, "请将信息填写完整");
        }
        boolean named = type.equals("1");
        if (named && (r.param("jubaoren").isEmpty() || r.param("dianhua").isEmpty())) {
            return fail(0, "实名举报请填写姓名和电话");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("id", nextId("jubao"));
        rec.addProperty("type", Integer.parseInt(type));
        rec.addProperty("uid", named ? num(r.user, "uid") : 0);
        for (String f : new String[]{"title", "beijubaoren", "danwei", "zhiwu", "content"}) rec.addProperty(f, r.param(f));
        for (String f : new String[]{"jubaoren", "dianhua", "shenfenzheng"}) rec.addProperty(f, named ? r.param(f) : "");
        JsonArray files = new JsonArray();
        List<BackendServer.Part> parts = r.files.get("file[]");
        if (parts != null) for (BackendServer.Part p : parts) files.add(s.storeUpload(p, named ? r.user : null));
        rec.add("files", files);
        rec.addProperty("create_time", now());
        arr(data, "jubao").add(rec);
        return ok("举报成功", null);
    }

    // ------------------------------------------------------------------ helpers

    private boolean canSee(JsonObject c, int me) {
        if (c == null) return false;
        if (num(c, "uid") == me || isLeader(me)) return true;
        for (JsonElement e : arr(c, "querenren")) if (e.getAsInt() == me) return true;
        for (JsonElement e : arr(c, "keshi")) if (headOf(e.getAsInt()) == me) return true;
        return false;
    }

    private boolean isLeader(int uid) {
        for (JsonElement e : arr(data, "chuishao_lingdao")) if (e.getAsInt() == uid) return true;
        return false;
    }

    private boolean mayRaise(int uid) {
        for (JsonElement e : arr(data, "chuishao_fabu")) if (e.getAsInt() == uid) return true;
        return false;
    }

    private List<JsonObject> reports(int caseId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : objects("chuishao_baodao")) if (num(b, "chuishao_id") == caseId) out.add(b);
        return out;
    }

    private JsonObject category(int id) {
        return byId(arr(data, "chuishao_category"), id);
    }

    private JsonObject department(int id) {
        return byId(arr(data, "chuishao_keshi"), id);
    }

    private int headOf(int keshiId) {
        JsonObject k = department(keshiId);
        return k == null ? -1 : num(k, "uid");
    }

    private JsonObject user(int uid) {
        for (JsonObject u : objects("users")) if (num(u, "uid") == uid) return u;
        return null;
    }

    /** The name shown for a user: the real name where the record has one. */
    private static String name(JsonObject u) {
        if (u == null) return "";
        return str(u, "realname").isEmpty() ? str(u, "username") : str(u, "realname");
    }

    private List<JsonObject> objects(String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, key)) out.add(e.getAsJsonObject());
        return out;
    }

    private int nextId(String key) {
        int max = 0;
        for (JsonObject o : objects(key)) max = Math.max(max, num(o, "id"));
        return max + 1;
    }

    /** One page (BackendServer.PAGE_SIZE rows, by the "page" parameter) of rows, newest first. */
    private static JsonArray page(List<JsonObject> rows, BackendServer.Req r) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "create_time"))
                .thenComparingLong(o -> lng(o, "id")).reversed());
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * BackendServer.PAGE_SIZE; i < Math.min(rows.size(), page * BackendServer.PAGE_SIZE); i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    private static List<String> csv(String value) {
        List<String> out = new ArrayList<String>();
        for (String v : value.split(",")) if (!v.trim().isEmpty()) out.add(v.trim());
        return out;
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long lngParam(BackendServer.Req r, String name) {
        try {
            return Long.parseLong(r.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
