/*
 * Part of the backend stand-in: the branch endpoints (J19-J25). State lives in the store, seeded
 * from branch-data.json:
 * - qiandaoset: the check-in point of each branch (by branch id); qiandao: check-ins {uid, address,
 *   create_time}; a check-in answers the day of the seven-day cycle it reaches.
 * - dangfei: each user's monthly dues (by uid); jiaofei: dues records {uid, year, month, status 1
 *   paid / 0 waiting, pay_code weixin|alipay|xianxia}; jiaofei_orders: the online orders handed to
 *   WeChat or Alipay (status 0 until a payment service confirms one, which never happens here).
 * - zhibu_extra: per branch its address, IM group id and QR image; im_groups: the IM group members.
 * - shenpi: a member's transfer request joins the approvals as {name "zuzhi", uid, approver,
 *   from_zhibu, to_zhibu, status 0}; zhuanjie: transfers done.
 * - zhibu_files: the branch files {zhibu_id, uid, filename, path, filesize, create_time}.
 * Seed records may give days_ago or months_ago/day instead of create_time (counted from now); a
 * dues record with dues_month takes its year and month from that time too.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import static stub.server.BackendServer.arr;
import static stub.server.BackendServer.byId;
import static stub.server.BackendServer.fail;
import static stub.server.BackendServer.lng;
import static stub.server.BackendServer.now;
import static stub.server.BackendServer.num;
import static stub.server.BackendServer.obj;
import static stub.server.BackendServer.ok;
import static stub.server.BackendServer.str;

/**
 * Seeds the shared store, turns relative seed times into real create_time values, then binds each
 * branch path to a handler that reads and appends to that same JSON. It keeps a handler another
 * module registered earlier, except on the transfer path, where requests that carry a uid go to
 * that earlier handler. A check-in's answer counts back day by day from today while the user has a
 * check-in, then folds the run into 1 to 7, so eight days in a row answer 1. Online dues orders
 * are never sent to a payment service.
 */
public final class BranchRoutes {
    private final BackendServer s;
    private final JsonObject data;

    private BranchRoutes(BackendServer s) {
        this.s = s;
        this.data = s.data();
    }

    public static void register(BackendServer s) {
        s.seed("/stub/server/branch-data.json");
        BranchRoutes b = new BranchRoutes(s);
        for (String key : new String[]{"qiandao", "jiaofei", "zhibu_files"}) b.placeInTime(arr(b.data, key));
        // J19 check-in
        s.route("/api/userindex/qiandaoset", true, b::checkInPoint);
        s.route("/api/userindex/qiandaolishi", true, b::checkInLog);
        s.route("/api/userindex/qiandao", true, b::checkedInToday);
        s.route("/api/userindex/ajaxqiandao", true, b::checkIn);
        // J20 dues
        s.route("/api/jiaofei/orderlist", true, b::duesOfYear);
        s.route("/api/jiaofei/apporder", true, b::order);
        // J21 membership and transfer
        s.route("/api/zhibu/dangji", true, b::membership);
        keep(s, "/api/zhibu/zuzhi", false, b::branches);
        // a member's own request; the approver's form (with the applicant's uid) stays with the
        // module that serves approvals, where there is one
        BackendServer.Api approver = s.route("/api/zhibu/zhuanjie", true, b::transferRequest);
        if (approver != null) {
            s.route("/api/zhibu/zhuanjie", true, r -> r.param("uid").isEmpty() ? b.transferRequest(r) : approver.handle(r));
        }
        // J22-J25 my branch, its members and IM group, its files
        s.route("/api/zhibu/zuzhiinfobyid", true, b::myBranch);
        s.route("/api/zhibu/zhibudangyuan", true, b::members);
        s.route("/api/qquser/add_api_member", true, b::invite);
        s.route("/api/zhibu/qunfilelist", true, b::files);
        s.route("/api/zhibu/addfile", true, b::addFile);
    }

    /** Serves path unless another module already does (that one is kept). */
    private static void keep(BackendServer s, String path, boolean login, BackendServer.Api api) {
        BackendServer.Api previous = s.route(path, login, api);
        if (previous != null) s.route(path, login, previous);
    }

    /** Records with days_ago, or months_ago and day, get the create_time they stand for. */
    private void placeInTime(JsonArray records) {
        for (JsonElement e : records) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("days_ago") && !o.has("months_ago")) continue;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 9);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            if (o.has("months_ago")) {
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.add(Calendar.MONTH, -num(o, "months_ago"));
                c.add(Calendar.DAY_OF_MONTH, Math.max(1, num(o, "day")) - 1);
            } else {
                c.add(Calendar.DAY_OF_MONTH, -num(o, "days_ago"));
            }
            if (o.has("dues_month")) {
                o.addProperty("year", c.get(Calendar.YEAR));
                o.addProperty("month", c.get(Calendar.MONTH) + 1);
                o.remove("dues_month");
            }
            o.addProperty("create_time", c.getTimeInMillis() / 1000);
            o.remove("days_ago");
            o.remove("months_ago");
            o.remove("day");
        }
    }

    private List<JsonObject> objects(String key) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, key)) out.add(e.getAsJsonObject());
        return out;
    }

    private JsonObject user(int uid) {
        for (JsonObject u : objects("users")) if (num(u, "uid") == uid) return u;
        return null;
    }

    /** The name lists show: the real name where the record has one. */
    private static String name(JsonObject u) {
        return str(u, "realname").isEmpty() ? str(u, "username") : str(u, "realname");
    }

    private JsonObject branchOf(JsonObject u) {
        return byId(arr(data, "zhibu"), num(u, "zhibu_id"));
    }

    private JsonObject extra(int branchId) {
        return obj(obj(data, "zhibu_extra"), String.valueOf(branchId));
    }

    private List<JsonObject> branchMembers(int branchId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject u : objects("users")) if (num(u, "zhibu_id") == branchId) out.add(u);
        return out;
    }

    private static Calendar at(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c;
    }

    private static boolean inMonth(long seconds, int year, int month) {
        Calendar c = at(seconds);
        return c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month;
    }

    private static boolean sameDay(long a, long b) {
        Calendar x = at(a), y = at(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }

    /** Adds the rows of the page asked for (BackendServer.PAGE_SIZE a page). */
    private static void page(List<JsonObject> rows, BackendServer.Req r, JsonArray into) {
        int page = Math.max(1, r.intParam("page", 1));
        for (int i = (page - 1) * BackendServer.PAGE_SIZE; i < Math.min(rows.size(), page * BackendServer.PAGE_SIZE); i++) {
            into.add(rows.get(i));
        }
    }

    // ------------------------------------------------------------------ J19 check-in

    private JsonObject checkInPoint(BackendServer.Req r) {
        JsonObject point = obj(data, "qiandaoset").getAsJsonObject(String.valueOf(num(r.user, "zhibu_id")));
        if (point == null) return fail(0, "所在支部未设置考勤位置");
        JsonArray out = new JsonArray();
        out.add(point.deepCopy());
        return ok("获取成功", out);
    }

    private JsonObject checkInLog(BackendServer.Req r) {
        int year = r.intParam("year", 0), month = r.intParam("month", 0);
        JsonArray out = new JsonArray();
        for (JsonObject c : objects("qiandao")) {
            if (num(c, "uid") == num(r.user, "uid") && inMonth(lng(c, "create_time"), year, month)) out.add(c.deepCopy());
        }
        return ok("获取成功", out);
    }

    /** data: today's check-ins of this user (0 = not yet). */
    private JsonObject checkedInToday(BackendServer.Req r) {
        int count = 0;
        for (JsonObject c : objects("qiandao")) {
            if (num(c, "uid") == num(r.user, "uid") && sameDay(lng(c, "create_time"), now())) count++;
        }
        JsonObject o = ok("获取成功", null);
        o.addProperty("data", count);
        return o;
    }

    private JsonObject checkIn(BackendServer.Req r) {
        String address = r.param("address");
        if (address.isEmpty()) return fail(0, "未获取到您的位置");
        if (obj(data, "qiandaoset").getAsJsonObject(String.valueOf(num(r.user, "zhibu_id"))) == null) {
            return fail(0, "所在支部未设置考勤位置");
        }
        JsonArray list = arr(data, "qiandao");
        for (JsonObject c : objects("qiandao")) {
            if (num(c, "uid") == num(r.user, "uid") && sameDay(lng(c, "create_time"), now())) return fail(0, "今天已签到");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("id", list.size() + 1);
        rec.addProperty("uid", num(r.user, "uid"));
        rec.addProperty("address", address);
        rec.addProperty("create_time", now());
        list.add(rec);
        // data: the day of the seven-day cycle this check-in reaches (days in a row up to today)
        int days = 0;
        for (Calendar day = at(now()); checkedInOn(num(r.user, "uid"), day); day.add(Calendar.DAY_OF_MONTH, -1)) days++;
        JsonObject o = ok("签到成功", null);
        o.addProperty("data", (days - 1) % 7 + 1);
        return o;
    }

    private boolean checkedInOn(int uid, Calendar day) {
        for (JsonObject c : objects("qiandao")) {
            if (num(c, "uid") == uid && sameDay(lng(c, "create_time"), day.getTimeInMillis() / 1000)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ J20 dues

    private float monthlyDues(JsonObject u) {
        JsonElement e = obj(data, "dangfei").get(String.valueOf(num(u, "uid")));
        return e == null ? 0 : e.getAsFloat();
    }

    /** The dues record of a month: a paid one first, else a waiting offline one, else null. */
    private JsonObject duesRecord(int uid, int year, int month) {
        JsonObject waiting = null;
        for (JsonObject d : objects("jiaofei")) {
            if (num(d, "uid") != uid || num(d, "year") != year || num(d, "month") != month) continue;
            if (num(d, "status") == 1) return d;
            waiting = d;
        }
        return waiting;
    }

    private JsonObject duesOfYear(BackendServer.Req r) {
        int year = r.intParam("year", 0);
        if (year <= 0) return fail(0, "请选择年份");
        int uid = num(r.user, "uid");
        JsonArray list = new JsonArray();
        for (int month = 1; month <= 12; month++) {
            JsonObject d = duesRecord(uid, year, month), row = new JsonObject();
            row.addProperty("month", month);
            row.addProperty("year", year);
            row.addProperty("status", d == null ? 0 : num(d, "status"));
            row.addProperty("pay_code", d == null ? "" : str(d, "pay_code"));
            row.addProperty("create_time", d == null ? 0 : lng(d, "create_time"));
            list.add(row);
        }
        JsonObject out = new JsonObject();
        out.addProperty("dangfei", monthlyDues(r.user));
        out.add("list", list);
        return ok("获取成功", out);
    }

    /**
     * An order for months of a year: type 1 online (paytype weixin or alipay: the payment service's
     * order is answered), type 2 offline (the months wait for the branch, data is its QR image).
     */
    private JsonObject order(BackendServer.Req r) {
        String type = r.param("type"), paytype = r.param("paytype");
        int year = r.intParam("year", 0), uid = num(r.user, "uid");
        if (!type.equals("1") && !type.equals("2")) return fail(0, "请选择缴费方式");
        if (type.equals("1") && !paytype.equals("weixin") && !paytype.equals("alipay")) return fail(0, "请选择支付方式");
        List<Integer> months = new ArrayList<Integer>();
        for (String m : r.param("month").split(",")) {
            try {
                if (!m.trim().isEmpty()) months.add(Integer.parseInt(m.trim()));
            } catch (NumberFormatException e) {
                return fail(0, "缴费月份有误");
            }
        }
        if (months.isEmpty()) return fail(0, "请选择缴费月份");
        Calendar now = Calendar.getInstance(), joined = at(lng(r.user, "reg_time"));
        int nowKey = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
        int joinKey = joined.get(Calendar.YEAR) * 12 + joined.get(Calendar.MONTH) + 1;
        for (int m : months) {
            int key = year * 12 + m;
            if (m < 1 || m > 12 || key > nowKey || key < joinKey) return fail(0, year + "年" + m + "月不可缴费");
            JsonObject d = duesRecord(uid, year, m);
            if (d != null && num(d, "status") == 1) return fail(0, year + "年" + m + "月党费已缴纳");
            if (d != null && str(d, "pay_code").equals("xianxia")) return fail(0, year + "年" + m + "月已选择线下缴纳");
        }
        float amount = monthlyDues(r.user) * months.size();
        JsonObject branch = branchOf(r.user);
        if (type.equals("2")) {
            for (int m : months) {
                JsonObject rec = new JsonObject();
                rec.addProperty("uid", uid);
                rec.addProperty("year", year);
                rec.addProperty("month", m);
                rec.addProperty("status", 0);
                rec.addProperty("pay_code", "xianxia");
                rec.addProperty("create_time", now());
                arr(data, "jiaofei").add(rec);
            }
            JsonObject o = ok("请扫码缴纳", null);
            o.addProperty("data", str(extra(num(branch, "id")), "jiaofei_qr"));
            return o;
        }
        JsonArray orders = arr(data, "jiaofei_orders");
        String tradeNo = String.format(Locale.ROOT, "DF%d%04d", now(), orders.size() + 1);
        JsonObject rec = new JsonObject();
        rec.addProperty("out_trade_no", tradeNo);
        rec.addProperty("uid", uid);
        rec.addProperty("year", year);
        rec.addProperty("month", r.param("month"));
        rec.addProperty("amount", amount);
        rec.addProperty("paytype", paytype);
        rec.addProperty("status", 0);
        rec.addProperty("create_time", now());
        orders.add(rec);
        JsonObject merchant = obj(data, "jiaofei_merchant");
        String body = year + "年" + r.param("month") + "月党费";
        if (paytype.equals("weixin")) {
            TreeMap<String, String> req = new TreeMap<String, String>();
            req.put("appid", str(merchant, "wx_appid"));
            req.put("partnerid", str(merchant, "wx_partnerid"));
            // The prepay id is made here from an MD5 of the trade number, whereas WeChat Pay
            // issues a prepay id only through its unified order call, which this stub never makes.
            req.put("prepayid", "wx" + md5(tradeNo).substring(0, 28));
            req.put("noncestr", md5(tradeNo + now()).substring(0, 16));
            req.put("timestamp", String.valueOf(now()));
            req.put("package", "Sign=WXPay");
            StringBuilder signed = new StringBuilder();
            for (String k : req.keySet()) signed.append(k).append('=').append(req.get(k)).append('&');
            signed.append("key=").append(str(merchant, "wx_key"));
            JsonObject d = new JsonObject();
            d.addProperty("appid", req.get("appid"));
            d.addProperty("partnerid", req.get("partnerid"));
            d.addProperty("prepayid", req.get("prepayid"));
            d.addProperty("noncestr", req.get("noncestr"));
            d.addProperty("timestamp", Long.parseLong(req.get("timestamp")));
            d.addProperty("sign", md5(signed.toString()).toUpperCase(Locale.ROOT));
            rec.addProperty("prepayid", req.get("prepayid"));
            return ok("下单成功", d);
        }
        String content = "app_id=" + str(merchant, "alipay_appid") + "&biz_content={\"out_trade_no\":\"" + tradeNo
                + "\",\"total_amount\":\"" + String.format(Locale.ROOT, "%.2f", amount) + "\",\"subject\":\"" + body
                + "\"}&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + now() + "&version=1.0";
        JsonObject o = ok("下单成功", null);
        // Alipay signs an app-pay order string with the merchant's RSA key and a sign_type field,
        // whereas this stub appends an MD5 of the content and a key.
        o.addProperty("data", content + "&sign=" + md5(content + str(merchant, "alipay_key")));
        return o;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format(Locale.ROOT, "%02x", x & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ J21 membership and transfer

    private JsonObject pendingTransfer(int uid) {
        for (JsonObject a : objects("shenpi")) {
            if (str(a, "name").equals("zuzhi") && num(a, "uid") == uid && num(a, "status") == 0) return a;
        }
        return null;
    }

    private JsonObject membership(BackendServer.Req r) {
        JsonObject u = r.user, branch = branchOf(u);
        long since = lng(u, "reg_time");
        for (JsonObject t : objects("zhuanjie")) {
            if (num(t, "uid") == num(u, "uid") && lng(t, "create_time") > since) since = lng(t, "create_time");
        }
        JsonObject info = new JsonObject();
        info.addProperty("zuzhicat", num(u, "zhibu_id"));
        info.addProperty("avatar", str(u, "avatar"));
        info.addProperty("username", name(u));
        info.addProperty("zhiwu", str(u, "zhiwu"));
        info.addProperty("zhibutitle", branch == null ? "" : str(branch, "title"));
        info.addProperty("zhibuaddress", branch == null ? "" : str(extra(num(branch, "id")), "address"));
        info.addProperty("lastzuzhitime", since);
        info.addProperty("is_shenhe", pendingTransfer(num(u, "uid")) == null ? 0 : 1);
        JsonObject d = new JsonObject();
        d.add("info", info);
        return ok("获取成功", d);
    }

    /** One page of organisations, filtered by keyword when one is sent. */
    private JsonObject branches(BackendServer.Req r) {
        String keyword = r.param("keyword");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject b : objects("zhibu")) {
            if (!keyword.isEmpty() && !str(b, "title").contains(keyword)) continue;
            JsonObject o = new JsonObject();
            o.add("id", b.get("id"));
            o.add("title", b.get("title"));
            o.addProperty("qiandaoaddress", str(extra(num(b, "id")), "address"));
            rows.add(o);
        }
        JsonArray list = new JsonArray();
        page(rows, r, list);
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("total", rows.size());
        d.addProperty("page", Math.max(1, r.intParam("page", 1)));
        return ok("获取成功", d);
    }

    /** A member asks to move to branch id: the request waits for the secretary of the branch left. */
    private JsonObject transferRequest(BackendServer.Req r) {
        JsonObject target = byId(arr(data, "zhibu"), r.intParam("id", -1));
        if (target == null) return fail(0, "请选择要转入的组织");
        int uid = num(r.user, "uid"), from = num(r.user, "zhibu_id");
        if (num(target, "id") == from) return fail(0, "您已在该组织");
        if (pendingTransfer(uid) != null) return fail(0, "您的转接申请正在审核中");
        int approver = 0;
        for (JsonObject m : branchMembers(from)) {
            if (num(m, "uid") != uid && str(m, "zhiwu").contains("书记")) approver = num(m, "uid");
        }
        JsonArray list = arr(data, "shenpi");
        int id = 0;
        for (JsonObject a : objects("shenpi")) id = Math.max(id, num(a, "id"));
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id + 1);
        rec.addProperty("name", "zuzhi");
        rec.addProperty("uid", uid);
        rec.addProperty("approver", approver);
        rec.addProperty("title", name(r.user) + "的组织关系转接申请");
        rec.addProperty("from_zhibu", from);
        rec.addProperty("to_zhibu", num(target, "id"));
        rec.addProperty("status", 0);
        rec.addProperty("create_time", now());
        list.add(rec);
        return ok("提交成功,请等待管理员审核", null);
    }

    // ------------------------------------------------------------------ J22-J24 my branch, members, IM group

    private static JsonObject memberRow(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", num(u, "uid"));
        o.addProperty("username", name(u));
        o.addProperty("avatar", str(u, "avatar"));
        o.addProperty("zhiwu", str(u, "zhiwu"));
        return o;
    }

    private JsonObject myBranch(BackendServer.Req r) {
        JsonObject b = branchOf(r.user);
        if (b == null) return fail(0, "您还没有加入支部");
        JsonObject x = extra(num(b, "id")), d = new JsonObject();
        d.add("id", b.get("id"));
        d.addProperty("tencent_groupid", str(x, "tencent_groupid"));
        d.add("title", b.get("title"));
        d.add("xuanjutime", b.get("xuanjutime"));
        d.add("renqinianxian", b.get("renqinianxian"));
        d.add("jiemantime", b.get("jiemantime"));
        d.add("name", b.get("name"));
        d.addProperty("erweima", str(x, "erweima"));
        JsonArray list = new JsonArray();
        for (JsonObject u : branchMembers(num(b, "id"))) list.add(memberRow(u));
        d.add("dangyuanlist", list);
        return ok("获取成功", d);
    }

    private JsonObject members(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject u : branchMembers(num(r.user, "zhibu_id"))) list.add(memberRow(u));
        return ok("获取成功", list);
    }

    /** The branch secretary adds members ("name_uid,...") to the branch's IM group. */
    private JsonObject invite(BackendServer.Req r) {
        int branchId = num(r.user, "zhibu_id");
        if (!str(r.user, "zhiwu").contains("书记")) return fail(0, "只有支部书记可以邀请成员进群");
        String group = str(extra(branchId), "tencent_groupid");
        if (group.isEmpty()) return fail(0, "支部还没有群聊");
        List<Integer> uids = new ArrayList<Integer>();
        for (String item : r.param("username").split(",")) {
            int cut = item.lastIndexOf('_');
            int uid;
            try {
                uid = Integer.parseInt(item.substring(cut + 1).trim());
            } catch (NumberFormatException e) {
                return fail(0, "请选择要邀请的成员");
            }
            JsonObject u = user(uid);
            if (u == null || num(u, "zhibu_id") != branchId) return fail(0, item + "不是本支部党员");
            uids.add(uid);
        }
        JsonArray members = arr(obj(data, "im_groups"), group);
        int added = 0;
        for (int uid : uids) {
            boolean in = false;
            for (JsonElement e : members) if (e.getAsInt() == uid) in = true;
            if (!in) {
                members.add(uid);
                added++;
            }
        }
        return ok(added == 0 ? "所选成员已在群中" : "已邀请" + added + "人进群", null);
    }

    // ------------------------------------------------------------------ J25 files

    private JsonObject files(BackendServer.Req r) {
        int branchId = num(r.user, "zhibu_id");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject f : objects("zhibu_files")) {
            if (num(f, "zhibu_id") != branchId) continue;
            JsonObject u = user(num(f, "uid")), o = new JsonObject();
            o.add("id", f.get("id"));
            o.addProperty("filename", str(f, "filename"));
            o.addProperty("cover_id", str(f, "path"));
            o.addProperty("filesize", lng(f, "filesize"));
            o.addProperty("create_time", lng(f, "create_time"));
            o.addProperty("username", u == null ? "" : name(u));
            o.addProperty("avatar", u == null ? "" : str(u, "avatar"));
            rows.add(o);
        }
        rows.sort(Comparator.comparingLong((JsonObject f) -> lng(f, "create_time")).thenComparingLong(f -> lng(f, "id")).reversed());
        JsonArray list = new JsonArray();
        page(rows, r, list);
        return ok("获取成功", list);
    }

    private JsonObject addFile(BackendServer.Req r) {
        BackendServer.Part part = r.file("file");
        if (part == null || part.bytes.length == 0) return fail(0, "请选择要上传的文件");
        String filename = r.param("filename").isEmpty() ? part.filename : r.param("filename");
        if (filename == null || filename.isEmpty()) return fail(0, "请选择要上传的文件");
        JsonArray list = arr(data, "zhibu_files");
        int id = 0;
        for (JsonObject f : objects("zhibu_files")) id = Math.max(id, num(f, "id"));
        JsonObject rec = new JsonObject();
        rec.addProperty("id", id + 1);
        rec.addProperty("zhibu_id", num(r.user, "zhibu_id"));
        rec.addProperty("uid", num(r.user, "uid"));
        rec.addProperty("filename", filename);
        rec.addProperty("path", s.storeUpload(part, r.user));
        rec.addProperty("filesize", part.bytes.length);
        rec.addProperty("create_time", now());
        list.add(rec);
        return ok("上传成功", null);
    }
}
