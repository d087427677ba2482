/*
 * Part of the backend stand-in (the app's backend can't be had): the mine tab's jobs (J56-J60).
 * The love supermarket lists the stored goods; ordering one checks its stock and the user's points,
 * takes the points (a points record too), lowers the stock and stores an order; the user's orders
 * are listed and deleted. Messages: categories with the user's unread count, a category's messages
 * with their read state, marking one or a whole category read. Favourites and comments are the
 * user's, joined with the articles they point at. Organisational life: the record kinds, the user's
 * records of a kind (the "shop" kind is the user's orders) and deleting one. Each goods item, order
 * and web record gets a page at its url. Seed: mine-data.json.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class MineRoutes {
    private final JsonObject data;

    private MineRoutes(BackendServer s) {
        this.data = s.data();
    }

    public static void register(BackendServer s) {
        s.seed("/stub/server/mine-data.json");
        MineRoutes m = new MineRoutes(s);
        s.route("/api/shop/index", true, m::goods);
        s.route("/api/shop/detail", true, m::goodsDetail);
        s.route("/api/shop/order", true, m::order);
        s.route("/api/myorder/index", true, m::orders);
        s.route("/api/myorder/del_order", true, m::deleteOrder);
        s.route("/api/message/category", true, m::messageCategories);
        s.route("/api/message/index", true, m::messages);
        s.route("/api/message/messagejilu", true, m::readMessage);
        s.route("/api/message/messagejilu_type", true, m::readCategory);
        s.route("/api/shoucang/index", true, m::favourites);
        s.route("/api/shoucang/del", true, m::deleteFavourite);
        s.route("/api/index/pinglun", true, m::comments);
        s.route("/api/Zuzhishenghuo/index", true, r -> ok("获取成功", copy(arr(m.data, "zuzhishenghuo_type"))));
        s.route("/api/Zuzhishenghuo/lists", true, m::orgLifeRecords);
        s.route("/api/Zuzhishenghuo/del", true, m::deleteOrgLifeRecord);
        for (JsonElement e : arr(m.data, "shop_goods")) {
            JsonObject g = e.getAsJsonObject();
            m.page(goodsUrl(g), str(g, "title"), str(g, "content").replaceAll("<[^>]*>", "") + " 兑换需" + num(g, "price")
                    + "积分, 兑换后请于" + num(g, "efficttime") + "天内到" + str(g, "address") + "领取。");
        }
        for (JsonElement e : arr(m.data, "shop_orders")) m.orderPage(e.getAsJsonObject());
        for (JsonElement e : arr(m.data, "zuzhishenghuo")) {
            JsonObject z = e.getAsJsonObject();
            if (!str(z, "url").isEmpty()) m.page(str(z, "url"), str(z, "title"), str(z, "content"));
        }
    }

    // ------------------------------------------------------------------ helpers

    private void page(String path, String title, String body) {
        JsonObject p = new JsonObject();
        p.addProperty("title", title);
        p.addProperty("body", body);
        obj(data, "pages").add(path, p);
    }

    private static String goodsUrl(JsonObject goods) {
        return "/index/shop/detail/id/" + num(goods, "id") + ".html";
    }

    private static String orderUrl(JsonObject order) {
        return "/index/myorder/detail/id/" + num(order, "id") + ".html";
    }

    private void orderPage(JsonObject order) {
        JsonObject g = byId(arr(data, "shop_goods"), num(order, "goods_id"));
        if (g == null) return;
        page(orderUrl(order), str(g, "title"), "订单序列号: " + str(order, "order_sn") + ", 消耗" + num(order, "price")
                + "积分, 请于" + num(g, "efficttime") + "天内到" + str(g, "address") + "领取。");
    }

    private static JsonArray page(List<JsonObject> rows, BackendServer.Req r) {
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) out.add(rows.get(i));
        return out;
    }

    /** The user's rows of a store, newest first. */
    private List<JsonObject> mine(String key, JsonObject user) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, key)) {
            if (num(e.getAsJsonObject(), "uid") == num(user, "uid")) rows.add(e.getAsJsonObject());
        }
        newestFirst(rows);
        return rows;
    }

    private static void newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "create_time"))
                .thenComparingLong(o -> lng(o, "id")).reversed());
    }

    private static int nextId(JsonArray a) {
        int id = 0;
        for (JsonElement e : a) id = Math.max(id, num(e.getAsJsonObject(), "id"));
        return id + 1;
    }

    /** Removes the user's row of that id from the store; false if there is none. */
    private boolean removeMine(String key, int id, JsonObject user) {
        for (Iterator<JsonElement> it = arr(data, key).iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (num(o, "id") == id && num(o, "uid") == num(user, "uid")) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static JsonObject list(JsonArray rows) {
        JsonObject d = new JsonObject();
        d.add("list", rows);
        return d;
    }

    // ------------------------------------------------------------------ love supermarket (J56)

    private JsonObject goods(BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "shop_goods")) {
            JsonObject g = e.getAsJsonObject(), o = new JsonObject();
            o.addProperty("url", goodsUrl(g));
            o.add("title", g.get("title"));
            o.add("cover_id", g.get("cover_id"));
            o.add("kucun", g.get("kucun"));
            o.add("price", g.get("price"));
            o.add("market_price", g.get("market_price"));
            o.add("create_time", g.get("create_time"));
            o.add("id", g.get("id"));
            rows.add(o);
        }
        newestFirst(rows);
        return ok("获取成功", page(rows, r));
    }

    private JsonObject goodsDetail(BackendServer.Req r) {
        JsonObject g = byId(arr(data, "shop_goods"), r.intParam("id", -1));
        if (g == null) return fail(0, "商品不存在");
        JsonObject d = new JsonObject();
        d.add("info", copy(g));
        return ok("获取成功", d);
    }

    private JsonObject order(BackendServer.Req r) {
        JsonObject g = byId(arr(data, "shop_goods"), r.intParam("id", -1));
        if (g == null) return fail(0, "商品不存在");
        if (num(g, "kucun") <= 0) return fail(0, "库存不足");
        int price = num(g, "price");
        if (num(r.user, "score") < price) return fail(0, "积分不足");
        r.user.addProperty("score", num(r.user, "score") - price);
        g.addProperty("kucun", num(g, "kucun") - 1);
        JsonArray orders = arr(data, "shop_orders");
        JsonObject o = new JsonObject();
        int id = nextId(orders);
        o.addProperty("id", id);
        o.addProperty("uid", num(r.user, "uid"));
        o.addProperty("goods_id", num(g, "id"));
        o.addProperty("order_sn", "DH" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(now() * 1000L))
                + String.format(Locale.ROOT, "%04d", id));
        o.addProperty("price", price);
        o.addProperty("create_time", now());
        orders.add(o);
        orderPage(o);
        JsonArray records = arr(data, "jifenjilu");
        JsonObject rec = new JsonObject();
        rec.addProperty("id", nextId(records));
        rec.addProperty("uid", num(r.user, "uid"));
        rec.addProperty("rule", "shop");
        rec.addProperty("beizhu", "爱心超市兑换:" + str(g, "title"));
        rec.addProperty("jifen", -price);
        rec.addProperty("create_time", now());
        records.add(rec);
        return ok("兑换成功", null);
    }

    /** An order as the lists show it, with its goods. */
    private JsonObject orderRow(JsonObject order) {
        JsonObject o = copy(order).getAsJsonObject();
        o.addProperty("url", orderUrl(order));
        JsonObject g = byId(arr(data, "shop_goods"), num(order, "goods_id")), info = new JsonObject();
        if (g != null) {
            info.add("title", g.get("title"));
            info.add("cover_id", g.get("cover_id"));
            info.add("market_price", g.get("market_price"));
        }
        o.add("goodsinfo", info);
        return o;
    }

    private JsonObject orders(BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : mine("shop_orders", r.user)) rows.add(orderRow(order));
        return ok("获取成功", list(page(rows, r)));
    }

    private JsonObject deleteOrder(BackendServer.Req r) {
        if (!removeMine("shop_orders", r.intParam("id", -1), r.user)) return fail(0, "订单不存在");
        return ok("删除成功", null);
    }

    // ------------------------------------------------------------------ messages (J57)

    private boolean isMineMessage(JsonObject m, JsonObject user) {
        return num(m, "uid") == 0 || num(m, "uid") == num(user, "uid");
    }

    private boolean isRead(JsonObject m, JsonObject user) {
        for (JsonElement e : arr(data, "message_read")) {
            JsonObject o = e.getAsJsonObject();
            if (num(o, "uid") == num(user, "uid") && num(o, "id") == num(m, "id")) return true;
        }
        return false;
    }

    private void markRead(JsonObject m, JsonObject user) {
        if (isRead(m, user)) return;
        JsonObject o = new JsonObject();
        o.addProperty("uid", num(user, "uid"));
        o.addProperty("id", num(m, "id"));
        o.addProperty("create_time", now());
        arr(data, "message_read").add(o);
    }

    private List<JsonObject> messagesOf(int type, JsonObject user) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : arr(data, "messages")) {
            JsonObject m = e.getAsJsonObject();
            if (num(m, "type") == type && isMineMessage(m, user)) rows.add(m);
        }
        newestFirst(rows);
        return rows;
    }

    private JsonObject messageCategories(BackendServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(data, "message_category")) {
            JsonObject c = copy(e).getAsJsonObject();
            int unread = 0;
            for (JsonObject m : messagesOf(num(c, "id"), r.user)) if (!isRead(m, r.user)) unread++;
            c.addProperty("no_read_num", unread);
            out.add(c);
        }
        return ok("获取成功", list(out));
    }

    private JsonObject messages(BackendServer.Req r) {
        int type = r.intParam("id", -1);
        if (byId(arr(data, "message_category"), type) == null) return fail(0, "消息分类不存在");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject m : messagesOf(type, r.user)) {
            JsonObject o = new JsonObject();
            o.add("id", m.get("id"));
            o.add("content", m.get("content"));
            o.add("create_time", m.get("create_time"));
            o.addProperty("is_read", isRead(m, r.user));
            rows.add(o);
        }
        return ok("获取成功", list(page(rows, r)));
    }

    private JsonObject readMessage(BackendServer.Req r) {
        JsonObject m = byId(arr(data, "messages"), r.intParam("id", -1));
        if (m == null || !isMineMessage(m, r.user)) return fail(0, "消息不存在");
        markRead(m, r.user);
        return ok("已读", null);
    }

    private JsonObject readCategory(BackendServer.Req r) {
        int type = r.intParam("type", -1);
        if (byId(arr(data, "message_category"), type) == null) return fail(0, "消息分类不存在");
        for (JsonObject m : messagesOf(type, r.user)) markRead(m, r.user);
        return ok("已读", null);
    }

    // ------------------------------------------------------------------ favourites and comments (J58, J59)

    private JsonObject favourites(BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject f : mine("shoucang", r.user)) {
            JsonObject a = byId(arr(data, "articles"), num(f, "aid"));
            if (a == null) continue;
            JsonObject o = new JsonObject();
            o.add("id", f.get("id"));
            o.add("create_time", f.get("create_time"));
            o.add("title", a.get("title"));
            o.addProperty("url", str(a, "url").replace("{base}", ""));
            o.add("content", a.get("content"));
            rows.add(o);
        }
        return ok("获取成功", list(page(rows, r)));
    }

    private JsonObject deleteFavourite(BackendServer.Req r) {
        if (!removeMine("shoucang", r.intParam("id", -1), r.user)) return fail(0, "收藏不存在");
        return ok("已取消收藏", null);
    }

    private JsonObject comments(BackendServer.Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject c : mine("pinglun", r.user)) {
            JsonObject o = copy(c).getAsJsonObject();
            JsonObject a = byId(arr(data, "articles"), num(c, "typeid"));
            o.addProperty("typetitle", a == null ? "" : str(a, "title"));
            rows.add(o);
        }
        return ok("获取成功", page(rows, r));
    }

    // ------------------------------------------------------------------ organisational life (J60)

    private JsonObject orgLifeRecords(BackendServer.Req r) {
        String name = r.param("name");
        boolean known = false;
        for (JsonElement e : arr(data, "zuzhishenghuo_type")) known |= name.equals(str(e.getAsJsonObject(), "name"));
        if (!known) return fail(0, "栏目不存在");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if (name.equals("shop")) {
            for (JsonObject order : mine("shop_orders", r.user)) {
                JsonObject o = orderRow(order);
                o.add("title", o.getAsJsonObject("goodsinfo").get("title"));
                o.remove("goodsinfo");
                rows.add(o);
            }
        } else {
            for (JsonObject z : mine("zuzhishenghuo", r.user)) {
                if (!name.equals(str(z, "name"))) continue;
                JsonObject o = copy(z).getAsJsonObject();
                if (!o.has("username")) o.addProperty("username", str(r.user, "username"));
                if (!o.has("avatar")) o.addProperty("avatar", str(r.user, "avatar"));
                rows.add(o);
            }
        }
        return ok("获取成功", page(rows, r));
    }

    private JsonObject deleteOrgLifeRecord(BackendServer.Req r) {
        String name = r.param("name");
        int id = r.intParam("id", -1);
        if (name.equals("shop")) {
            if (!removeMine("shop_orders", id, r.user)) return fail(0, "记录不存在");
            return ok("删除成功", null);
        }
        for (Iterator<JsonElement> it = arr(data, "zuzhishenghuo").iterator(); it.hasNext(); ) {
            JsonObject o = it.next().getAsJsonObject();
            if (num(o, "id") == id && name.equals(str(o, "name")) && num(o, "uid") == num(r.user, "uid")) {
                it.remove();
                return ok("删除成功", null);
            }
        }
        return fail(0, "记录不存在");
    }
}
