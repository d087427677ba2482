/*
 * Stand-in routes of the joining area (jobs J34 and J35): the organisations an applicant
 * can find, applications to join an organisation, and the 25 steps of applying for party
 * membership. Seeded from join-data.json. A step's submission is stored under review (status 0);
 * the review is a reviewer's work at the backend, so the verdict (status 1 passed or -1 rejected,
 * shenheyijian, shenhetime) is whatever the store holds, and a passed step lets the user submit
 * the next one. Step 0 is the prologue recording, which the app treats as done at once (it goes
 * on to step 1's form), so it is stored as passed.
 */
package stub.server;

import static stub.server.BackendServer.arr;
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

public final class JoinRoutes {
    /** Steps whose page uploads attachments (JoinPartyPickFragment). */
    private static final int[] ATTACHMENT_STEPS = {2, 3, 8, 12};
    /** The fields step 1's form always fills (name, sex and the four the app checks). */
    private static final String[] STEP1_FIELDS = {"xm_1", "xb_1", "mz_1", "sr_1", "zzmm_1", "xl_1"};
    private static final String[] STEP6_FIELDS = {"xm1_6", "lxfs1_6", "szzb1_6", "xrzw1_6", "xm2_6", "lxfs2_6", "szzb2_6", "xrzw2_6"};

    private final BackendServer s;

    private JoinRoutes(BackendServer s) {
        this.s = s;
    }

    public static void register(BackendServer s) {
        s.seed("/stub/server/join-data.json");
        JoinRoutes j = new JoinRoutes(s);
        j.addBranchAddresses();
        s.route("/api/zhibu/zuzhi", false, j::organisations);
        s.route("/api/zhaozuzhi/addzuzhi", false, j::applyToOrganisation);
        s.route("/api/dangyuanfazhan/index", true, j::step);
        s.route("/api/dangyuanfazhan/buzhou", true, r -> ok("获取成功", j.stepList()));
        s.route("/api/dangyuanfazhan/category", true, r -> ok("获取成功", copy(obj(s.data(), "dangyuanfazhan_category"))));
        s.route("/api/dangyuanfazhan/add", true, j::submit);
    }

    private JsonArray stepList() {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(s.data(), "dangyuanfazhan_buzhou")) {
            JsonObject o = new JsonObject();
            o.add("title", e.getAsJsonObject().get("title"));
            o.add("content", e.getAsJsonObject().get("content"));
            out.add(o);
        }
        return out;
    }

    /** Each branch's sign-in address, kept on its record, from the seed's map. */
    private void addBranchAddresses() {
        JsonObject addresses = obj(s.data(), "zhibu_qiandaoaddress");
        for (JsonElement e : arr(s.data(), "zhibu")) {
            JsonObject b = e.getAsJsonObject();
            String a = str(addresses, String.valueOf(num(b, "id")));
            if (!b.has("qiandaoaddress") && !a.isEmpty()) b.addProperty("qiandaoaddress", a);
        }
    }

    // ------------------------------------------------------------------ J34

    /** One page of organisations, filtered by keyword when one is sent. */
    private JsonObject organisations(BackendServer.Req r) {
        String keyword = r.param("keyword");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(s.data(), "zhibu")) {
            JsonObject b = e.getAsJsonObject();
            if (keyword.isEmpty() || str(b, "title").contains(keyword)) rows.add(b);
        }
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * BackendServer.PAGE_SIZE; i < Math.min(rows.size(), page * BackendServer.PAGE_SIZE); i++) {
            JsonObject b = rows.get(i), o = new JsonObject();
            o.add("id", b.get("id"));
            o.add("title", b.get("title"));
            o.addProperty("qiandaoaddress", str(b, "qiandaoaddress"));
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("total", rows.size());
        d.addProperty("page", page);
        return ok("获取成功", d);
    }

    private JsonObject applyToOrganisation(BackendServer.Req r) {
        String username = r.param("username"), id = r.param("shenfenzheng"), mobile = r.param("mobile"), address = r.param("address");
        if (username.isEmpty() || id.isEmpty() || mobile.isEmpty() || address.isEmpty()) return fail(0, "信息不完整");
        if (!mobile.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
        if (!id.matches("\\d{17}[\\dXx]")) return fail(0, "请输入正确的身份证号");
        JsonArray list = arr(s.data(), "zhaozuzhi");
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            if (id.equalsIgnoreCase(str(a, "shenfenzheng")) && num(a, "status") == 0) return fail(0, "您的申请正在审核中,请勿重复提交");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("id", list.size() + 1);
        rec.addProperty("username", username);
        rec.addProperty("shenfenzheng", id);
        rec.addProperty("mobile", mobile);
        rec.addProperty("address", address);
        rec.addProperty("status", 0);
        rec.addProperty("create_time", now());
        list.add(rec);
        return ok("申请成功,请等待组织审核", null);
    }

    // ------------------------------------------------------------------ J35

    /** The user's record of a step, or null. */
    private JsonObject record(JsonObject user, int step) {
        for (JsonElement e : arr(s.data(), "dangyuanfazhan")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "uid") == num(user, "uid") && num(o, "buzhouid") == step) return o;
        }
        return null;
    }

    /**
     * Where the user stands: the record of the highest step submitted; a member with no records
     * has passed all 25, anyone else has not started (-1).
     */
    private JsonObject current(JsonObject user) {
        JsonObject latest = null;
        for (JsonElement e : arr(s.data(), "dangyuanfazhan")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "uid") == num(user, "uid") && (latest == null || num(o, "buzhouid") > num(latest, "buzhouid"))) latest = o;
        }
        if (latest != null) return latest;
        JsonObject none = new JsonObject();
        none.addProperty("buzhouid", num(user, "is_dangyuan") == 1 ? 25 : -1);
        none.addProperty("status", num(user, "is_dangyuan") == 1 ? 1 : 0);
        return none;
    }

    private JsonObject stepConfig(int step) {
        return BackendServer.byId(arr(s.data(), "dangyuanfazhan_buzhou"), step);
    }

    /** A record as the app reads it, with the explanation title of the given step. */
    private JsonObject view(JsonObject rec, int titleStep) {
        JsonObject d = new JsonObject();
        int step = num(rec, "buzhouid"), status = num(rec, "status");
        d.addProperty("buzhouid", step);
        d.addProperty("status", status);
        d.addProperty("create_time", lng(rec, "create_time"));
        d.addProperty("shenhetime", lng(rec, "shenhetime"));
        d.addProperty("shenheyijian", str(rec, "shenheyijian"));
        JsonObject config = stepConfig(step);
        int days = config == null ? 0 : num(config, "days");
        long waited = (now() - lng(rec, "create_time")) / 86400;
        d.addProperty("timelong", status == 0 && days > 0 ? Math.max(0, days - waited) : 0);
        JsonObject titled = stepConfig(titleStep);
        d.addProperty("shuoming_title", titled == null ? "" : str(titled, "shuoming_title"));
        JsonArray content = new JsonArray();
        if (rec.has("content")) for (JsonElement e : rec.getAsJsonArray("content")) {
            JsonObject c = new JsonObject();
            c.add("name", e.getAsJsonObject().get("name"));
            c.add("value", e.getAsJsonObject().get("value"));
            content.add(c);
        }
        d.add("content", content);
        d.add("cover_id", rec.has("cover_id") ? copy(rec.get("cover_id")) : new JsonArray());
        return d;
    }

    /** id "" = where the user stands; id N = the user's record of step N (0 = the prologue). */
    private JsonObject step(BackendServer.Req r) {
        if (r.param("id").isEmpty()) {
            JsonObject cur = current(r.user);
            int step = num(cur, "buzhouid");
            return ok("获取成功", view(cur, num(cur, "status") == 1 && step < 25 ? step + 1 : step));
        }
        int id = r.intParam("id", -1);
        JsonObject rec = record(r.user, id);
        if (rec == null) return fail(0, "暂无该步骤的办理记录");
        return ok("获取成功", view(rec, id));
    }

    private JsonObject submit(BackendServer.Req r) {
        int id = r.intParam("id", -1);
        if (id < 0 || id > 25) return fail(0, "步骤不存在");
        JsonObject cur = current(r.user);
        int at = num(cur, "buzhouid"), status = num(cur, "status");
        List<BackendServer.Part> files = r.files.get("file[]");
        boolean hasFile = false;
        if (files != null) for (BackendServer.Part p : files) hasFile |= p.bytes.length > 0;
        if (id == 0) {
            if (at != -1) return fail(0, "您已完成入党序章");
            if (!hasFile) return fail(0, "请上传录音");
        } else if (at == id && status == 0) {
            return fail(0, "该步骤正在审核中,请耐心等待");
        } else if (!(at == id - 1 && status == 1) && !(at == id && status == -1)) {
            return fail(0, "请按步骤顺序办理");
        }
        JsonArray content = parseContent(r.param("content"));
        if (id == 1 && !filled(content, STEP1_FIELDS)) return fail(0, "请填写完整");
        if (id == 6 && !filled(content, STEP6_FIELDS)) return fail(0, "请填写完整");
        for (int step : ATTACHMENT_STEPS) if (id == step && !hasFile) return fail(0, "请上传附件");

        JsonArray covers = new JsonArray();
        if (files != null) for (BackendServer.Part p : files) if (p.bytes.length > 0) covers.add(s.storeUpload(p, r.user));
        JsonObject rec = record(r.user, id);
        if (rec == null) {
            rec = new JsonObject();
            arr(s.data(), "dangyuanfazhan").add(rec);
        }
        rec.addProperty("uid", num(r.user, "uid"));
        rec.addProperty("buzhouid", id);
        rec.addProperty("status", id == 0 ? 1 : 0);
        rec.addProperty("create_time", now());
        rec.addProperty("shenhetime", id == 0 ? now() : 0);
        rec.addProperty("shenheyijian", "");
        rec.add("content", content);
        rec.add("cover_id", covers);
        return ok(id == 0 ? "上传成功" : "提交成功,请等待审核", null);
    }

    /** "key|value|label,key|value|label," as the step pages send it. */
    private static JsonArray parseContent(String content) {
        JsonArray out = new JsonArray();
        for (String item : content.split(",")) {
            if (item.trim().isEmpty()) continue;
            String[] p = item.split("\\|", 3);
            JsonObject o = new JsonObject();
            o.addProperty("name", p[0].trim());
            o.addProperty("value", p.length > 1 ? p[1] : "");
            o.addProperty("beizhu", p.length > 2 ? p[2] : "");
            out.add(o);
        }
        return out;
    }

    private static boolean filled(JsonArray content, String[] names) {
        for (String name : names) {
            boolean found = false;
            for (JsonElement e : content) {
                JsonObject o = e.getAsJsonObject();
                String v = str(o, "value").trim();
                if (name.equals(str(o, "name")) && !v.isEmpty() && !v.equals("null")) found = true;
            }
            if (!found) return false;
        }
        return true;
    }
}
