/*
 * Drives the app's mine tab end to end on Robolectric against the test backend. Most tests start
 * from the logged-in main screen, tap through to a screen, and then check both what it shows and
 * what the backend's JSON tables hold afterwards. Order detail and video screens are launched
 * straight from an Intent instead. The row, dialog and intent helpers poll until asynchronous
 * loads land rather than sleeping, and server data is read only under the server's lock. Finished
 * screens do not hand their result back here on their own, so back() delivers it to the parent
 * before the parent's refresh is checked.
 */
package mg.dangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.activity.ExchangeDetailActivity;
import mg.dangjian.activity.ExchangeListActivity;
import mg.dangjian.activity.H5Activity;
import mg.dangjian.activity.LabelChooseActivity;
import mg.dangjian.activity.MessageListActivity;
import mg.dangjian.activity.MessageTypeActivity;
import mg.dangjian.activity.OrgLifeActivity;
import mg.dangjian.activity.PerspectiveActivity;
import mg.dangjian.activity.StarActivity;
import mg.dangjian.activity.VideoActivity;
import mg.dangjian.activity.VolunteerDetailActivity;
import mg.dangjian.fragment.OrgLifeFragment;

/**
 * The mine tab's jobs: love supermarket and exchange orders (J56), messages (J57), favourites
 * (J58), my comments (J59), organisational-life records and their tabs (J60), a video (J61).
 * A tall screen shows whole lists.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class MineTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    /** The main screen on its mine tab (logged in as zhangsan). */
    private Activity mineTab() {
        Activity main = loggedInMain();
        // The bottom tabs exist only once the main screen has loaded, so clicking earlier would
        // find no view to click.
        waitUntil("tabs", () -> main.findViewById(R.id.rl_tab5) != null);
        click(main, R.id.rl_tab5);
        // The settings entry must be shown and not merely inflated, so later clicks land on the
        // mine tab's visible page.
        waitUntil("mine tab", () -> main.findViewById(R.id.tv_setting) != null && main.findViewById(R.id.tv_setting).isShown());
        return main;
    }

    /** The screen a mine-tab entry opens. */
    private static Activity open(Activity main, int entry) {
        click(main, entry);
        return next(main);
    }

    private Activity fromMine(int entry) {
        return open(mineTab(), entry);
    }

    /**
     * Runs every task queued on the main looper, so work posted by clicks and delivered results
     * takes effect before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row (RecyclerView child) under root that shows the text; waits for it. */
    private static View row(View root, String text) {
        // Waits first because lists fill only after their request returns; once the wait passes,
        // the second find cannot return null.
        waitUntil("row \"" + text + "\"", () -> ExamTest.find(root, text) != null);
        View view = ExamTest.find(root, text);
        // Climbs from the matching text view to the view whose parent is the RecyclerView, which
        // is the item root that takes clicks and long clicks. The text must lie inside some
        // RecyclerView row, or the climb runs past the view tree.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    /** The intent the activity starts next (not launched). */
    private static Intent started(Activity from) {
        // The one-slot array lets the lambda hand out the intent it polled. getNextStartedActivity
        // removes the intent from Robolectric's queue, so the same start is never seen twice and
        // the target screen is never created.
        Intent[] found = new Intent[1];
        waitUntil("a started activity", () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    private static AlertDialog dialog() {
        // Both checks are needed because the latest dialog may be an older one that has already
        // been dismissed.
        waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm() {
        // Idles after the positive click so the request the confirmation fires is under way before
        // the caller starts waiting.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Finishes the child and hands its result to the parent, as returning to it does. */
    private static void back(Activity child, Activity parent) {
        // Robolectric does not pass a finished child's result back by itself. receiveResult
        // replays it with the child's own start intent, so the parent treats it as the answer to
        // that start.
        child.finish();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Looks a row up by its numeric id and returns null when none matches; the deletion tests use
     * this to see that a row is gone.
     */
    private JsonObject record(String table, int id) {
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray(table)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * User 1 is the account these tests act as, and its score is the points balance the ordering
     * tests check.
     */
    private JsonObject userOne() {
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray("users")) {
                if (e.getAsJsonObject().get("uid").getAsInt() == 1) return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no user 1");
    }

    /**
     * Size of a whole table, used where a count must stay put or grow by a known amount, such as
     * orders staying at 2 or read marks rising from 1 to 3.
     */
    private int count(String table) {
        synchronized (server) {
            return server.data().getAsJsonArray(table).size();
        }
    }

    /** The unread badge of the message category row of that title ("" when hidden). */
    private static String unread(Activity types, String title) {
        TextView badge = row(types, title).findViewById(R.id.tv_unread);
        // A hidden badge reads as "", so a category with nothing unread is compared with the empty
        // string, not with "0".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The view of the org-life tab of that record kind. */
    private static View orgLifePage(Activity activity, String name) {
        View[] found = new View[1];
        waitUntil("page " + name, () -> {
            // Each record kind has its own OrgLifeFragment, told apart by its "name" argument. A
            // fragment counts only once its view exists, since the caller searches inside that
            // view.
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof OrgLifeFragment && name.equals(f.getArguments().getString("name")) && f.getView() != null) {
                    found[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static List<String> tabTitles(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tab_content);
        List<String> out = new ArrayList<>();
        // String.valueOf turns a tab without text into "null" instead of throwing.
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(String.valueOf(tabs.getTabAt(i).getText()));
        return out;
    }

    private static void selectTab(Activity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.tab_content);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares directly with the tab's CharSequence. Clicking the tab's own
            // view takes the same path as a finger tap.
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Taps the label of that text in the label-selection widget. */
    private static void tapLabel(Activity chooser, String name) {
        // The click goes to the parent of the label's text, the cell that takes taps, not to the
        // text view itself.
        View label = ExamTest.find(chooser.getWindow().getDecorView(), name);
        assertNotNull("label " + name, label);
        ((View) label.getParent()).performClick();
        idle();
    }

    private static List<String> labels(Activity chooser, int gridId) {
        List<String> out = new ArrayList<>();
        RecyclerView grid = chooser.findViewById(gridId);
        // getChildCount covers only rows that have been laid out. The tall screen this class runs
        // on keeps every label laid out, so the returned list is complete.
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_label)).getText().toString());
        }
        return out;
    }

    /** The love supermarket's screen of a goods item, as an Intent opens it (no screen of the app does). */
    private static ExchangeDetailActivity goodsDetail(int id) {
        // Type 1011 is the same type extra the market list is opened with, as the first test
        // asserts.
        return launch(ExchangeDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExchangeDetailActivity.class)
                .putExtra("id", id).putExtra("type", 1011));
    }

    // ------------------------------------------------------------------ J56

    @Test
    public void loveSupermarketOrderAndExchangeOrders() {
        Activity main = mineTab();
        ExchangeListActivity market = (ExchangeListActivity) open(main, R.id.tv_market);
        waitForText(market, "党建笔记本");
        // The market and the order list are the same activity, told apart by this type extra; the
        // order list below uses 1012.
        assertEquals(1011, market.getIntent().getIntExtra("type", -1));
        List<String> texts = screenTexts(market);
        assertTrue(texts.containsAll(List.of("爱心超市", "保温水杯", "红色经典图书", "雨伞", "库存5件", "100积分", "¥25.00")));
        // an item opens its page
        row(market, "党建笔记本").performClick();
        // An item row opens a web page rather than the native detail screen, which is why the
        // detail screen is launched separately below.
        Intent web = started(market);
        assertEquals(H5Activity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/index/shop/detail/id/1.html", web.getStringExtra("web_url"));

        // ordering on the item's screen
        ExchangeDetailActivity detail = goodsDetail(1);
        waitForText(detail, "库存5件");
        assertTrue(screenTexts(detail).containsAll(List.of("党建笔记本", "100积分", "¥25.00", "发布时间:")));
        click(detail, R.id.btn_start);
        assertEquals("兑换后请于7天内前在党群服务中心一楼领取,过时将作废",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        // The screen finishes only after the backend accepts the order. Worked numbers: user 1
        // starts with 320 points (see notEnoughPointsIsRefused) and the notebook costs 100,
        // leaving 220. Its stock falls from 5 to 4, and the new order gets id 3 after the two
        // seeded orders.
        waitUntil("the order", () -> detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("兑换成功", ExamTest.toast());
        assertEquals(220, userOne().get("score").getAsInt());
        assertEquals(4, record("shop_goods", 1).get("kucun").getAsInt());
        JsonObject order = record("shop_orders", 3);
        assertEquals(1, order.get("uid").getAsInt());
        assertEquals(1, order.get("goods_id").getAsInt());

        // my exchange orders: the new one and the older one, not lisi's
        ExchangeListActivity orders = (ExchangeListActivity) open(main, R.id.tv_exchange);
        assertEquals(1012, orders.getIntent().getIntExtra("type", -1));
        // The expected order number is read from the stored order, so the check holds whatever
        // number the backend assigned.
        waitForText(orders, "订单序列号：" + order.get("order_sn").getAsString());
        texts = screenTexts(orders);
        assertTrue(texts.containsAll(List.of("兑换中心", "党建笔记本", "雨伞", "订单序列号：DH202403050001", "兑换成功", "80积分")));
        // This order number belongs to the other user's order, which must not be listed.
        assertFalse(texts.contains("订单序列号：DH202403060001"));
        row(orders, "党建笔记本").performClick();
        assertEquals(server.baseUrl() + "/index/myorder/detail/id/3.html?is_show=1", started(orders).getStringExtra("web_url"));

        // deleting an order with a long press
        row(orders, "雨伞").performLongClick();
        assertEquals("是否删除该条目", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        // Checking the backend row for order 1 first shows the delete reached the server. Only
        // then is the list checked for the reload.
        waitUntil("the order deleted", () -> record("shop_orders", 1) == null);
        waitUntil("the list reloaded", () -> !screenTexts(orders).contains("雨伞"));
        assertTrue(screenTexts(orders).contains("党建笔记本"));
    }

    @Test
    public void outOfStockOrdersNothing() {
        // Only logs in; goodsDetail launches the detail screen directly.
        loggedInMain();
        ExchangeDetailActivity detail = goodsDetail(2);
        waitForText(detail, "库存0件");
        // With stock at 0 the order button must not even ask. AlertDialog does not override
        // equals, so this compares the latest dialog by identity with the one from before the
        // click, and any new dialog fails the test.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(detail, R.id.btn_start);
        idle();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, count("shop_orders"));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void notEnoughPointsIsRefused() {
        loggedInMain();
        ExchangeDetailActivity detail = goodsDetail(3);
        // Item 3 costs 500 points while user 1 holds 320, so the backend refuses after the
        // confirmation. The score, stock 3 and the count of 2 orders all stay as seeded.
        waitForText(detail, "500积分");
        click(detail, R.id.btn_start);
        confirm();
        waitUntil("the answer", () -> "积分不足".equals(ExamTest.toast()));
        assertFalse(detail.isFinishing());
        assertEquals(320, userOne().get("score").getAsInt());
        assertEquals(3, record("shop_goods", 3).get("kucun").getAsInt());
        assertEquals(2, count("shop_orders"));
    }

    // ------------------------------------------------------------------ J57

    @Test
    public void messagesOfACategoryAreMarkedRead() {
        MessageTypeActivity types = (MessageTypeActivity) fromMine(R.id.tv_message);
        waitForText(types, "系统通知");
        // Seeded unread counts: two system notices, one branch message and two reminders.
        assertEquals("2", unread(types, "系统通知"));
        assertEquals("1", unread(types, "支部消息"));
        assertEquals("2", unread(types, "待办提醒"));
        assertTrue(screenTexts(types).contains("平台发布的通知"));

        row(types, "系统通知").performClick();
        MessageListActivity list = (MessageListActivity) next(types);
        waitForText(list, "您的积分申请已通过");
        assertTrue(screenTexts(list).containsAll(List.of("系统通知", "新版学习资料已上线", "平台将于本周六凌晨进行维护")));
        assertFalse(screenTexts(list).contains("本月主题党日活动安排已发布"));
        // Opening the system-notice list marks the whole category read and sets RESULT_OK. The
        // read table grows from 1 row to 3, one mark for each of the two unread notices.
        waitUntil("the category marked read", () -> shadowOf(list).getResultCode() == Activity.RESULT_OK);
        assertEquals(3, count("message_read"));
        back(list, types);
        // After back() hands the result over, the category screen reloads: the system badge is
        // hidden while other categories keep their counts.
        waitUntil("the count gone", () -> unread(types, "系统通知").isEmpty());
        assertEquals("1", unread(types, "支部消息"));
    }

    @Test
    public void remindersAreReadOneByOne() {
        MessageTypeActivity types = (MessageTypeActivity) fromMine(R.id.tv_message);
        row(types, "待办提醒").performClick();
        MessageListActivity list = (MessageListActivity) next(types);
        View first = row(list, "请完成本周的专题考试");
        row(list, "请于月底前提交思想汇报");
        assertEquals(View.VISIBLE, first.findViewById(R.id.view_unread).getVisibility());
        idle();
        // Reminders are not marked in bulk; after idling, the read table still holds its single
        // seeded row.
        assertEquals(1, count("message_read")); // opening the list marks nothing here

        first.performClick();
        // Tapping one reminder marks only that one (1 row to 2) and sets the list's result. Only
        // that row's dot hides, and the badge falls from 2 to 1 once the result is delivered.
        waitUntil("marked read", () -> shadowOf(list).getResultCode() == Activity.RESULT_OK);
        assertEquals(2, count("message_read"));
        waitUntil("its dot gone", () -> row(list, "请完成本周的专题考试").findViewById(R.id.view_unread).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, row(list, "请于月底前提交思想汇报").findViewById(R.id.view_unread).getVisibility());
        back(list, types);
        waitUntil("the count dropped", () -> "1".equals(unread(types, "待办提醒")));
    }

    // ------------------------------------------------------------------ J58, J59

    @Test
    public void favouritesOpenAndDelete() {
        StarActivity stars = (StarActivity) fromMine(R.id.tv_star);
        waitForText(stars, "学习贯彻党的二十大精神");
        assertTrue(screenTexts(stars).contains("全面从严治党工作会议召开"));
        assertFalse(screenTexts(stars).contains("党史学习教育动员大会召开")); // lisi's

        row(stars, "学习贯彻党的二十大精神").performClick();
        Intent web = started(stars);
        assertEquals(server.baseUrl() + "/article/1.html", web.getStringExtra("web_url"));
        // The web page also receives the article's content in web_extra_voice. The expected value
        // is read from the first article record in the server data.
        JsonObject article;
        synchronized (server) {
            article = server.data().getAsJsonArray("articles").get(0).getAsJsonObject();
        }
        assertEquals(article.get("content").getAsString(), web.getStringExtra("web_extra_voice"));

        row(stars, "全面从严治党工作会议召开").performLongClick();
        confirm();
        // Long press and confirm delete favourite 2 on the backend, and the other favourite must
        // stay in the list.
        waitUntil("the favourite deleted", () -> record("shoucang", 2) == null);
        waitUntil("the list reloaded", () -> !screenTexts(stars).contains("全面从严治党工作会议召开"));
        assertTrue(screenTexts(stars).contains("学习贯彻党的二十大精神"));
    }

    @Test
    public void myComments() {
        PerspectiveActivity comments = (PerspectiveActivity) fromMine(R.id.tv_perspective);
        // Only user 1's comments appear, with their article titles, kind and user name; a comment
        // by someone else is absent.
        waitForText(comments, "认真学习,深刻领会。");
        List<String> texts = screenTexts(comments);
        assertTrue(texts.containsAll(List.of("我的观点", "要把会议精神落到实处。", "中央经济工作会议在京举行",
                "学习贯彻党的二十大精神", "文章", "zhangsan")));
        assertFalse(texts.contains("受益匪浅。"));
    }

    // ------------------------------------------------------------------ J60

    @Test
    public void orgLifeRecordsOpenAndDelete() {
        OrgLifeActivity orgLife = (OrgLifeActivity) fromMine(R.id.tv_org_life);
        // Waits until all 11 record kinds have loaded as tabs. With no stored choice, every kind
        // is shown in the backend's order.
        waitUntil("tabs", () -> tabTitles(orgLife).size() == 11);
        assertEquals(List.of("党员圈", "吹哨报到", "承诺践诺", "思想汇报", "志愿服务", "结对帮扶", "投票", "举报", "书记信箱",
                "爱心超市", "帮扶心得"), tabTitles(orgLife));

        // the user's posts, each opening its page
        View posts = orgLifePage(orgLife, "dangyuanquan");
        // Pages are found by their kind key, not their title, because each tab's fragment carries
        // the key as its name argument.
        row(posts, "学习二十大报告心得");
        assertTrue(texts(posts).contains("参加社区清洁志愿活动"));
        assertFalse(texts(posts).contains("读书分享")); // lisi's
        row(posts, "参加社区清洁志愿活动").performClick();
        assertEquals(server.baseUrl() + "/index/dangyuanquan/detail/id/1.html", started(orgLife).getStringExtra("web_url"));

        // a volunteer record opens the volunteer screen, without joining
        selectTab(orgLife, "志愿服务");
        // The volunteer record opens the native volunteer screen with type 10021, and its join
        // button stays hidden.
        row(orgLifePage(orgLife, "zhiyuanzhe"), "敬老院志愿服务").performClick();
        Activity volunteer = next(orgLife);
        assertTrue(volunteer instanceof VolunteerDetailActivity);
        assertEquals(10021, volunteer.getIntent().getIntExtra("type", -1));
        waitForText(volunteer, "敬老院志愿服务");
        assertEquals(View.GONE, volunteer.findViewById(R.id.btn_ok).getVisibility());

        // the love-supermarket tab shows the user's orders
        assertTrue(texts(orgLifePage(orgLife, "shop")).contains("雨伞"));

        // deleting a post with a long press
        selectTab(orgLife, "党员圈");
        // Long press on post 2 deletes it after confirmation, and post 1 must remain in the table.
        row(posts, "学习二十大报告心得").performLongClick();
        confirm();
        waitUntil("the record deleted", () -> record("zuzhishenghuo", 2) == null);
        // The page view is looked up again on every poll because the list reloads.
        waitUntil("the list reloaded", () -> !texts(orgLifePage(orgLife, "dangyuanquan")).contains("学习二十大报告心得"));
        assertNotNull(record("zuzhishenghuo", 1));
    }

    @Test
    public void chosenTabsAreStoredAndShown() {
        OrgLifeActivity orgLife = (OrgLifeActivity) fromMine(R.id.tv_org_life);
        waitUntil("tabs", () -> tabTitles(orgLife).size() == 11);
        // iv_operation opens the label chooser, which shows the kept kinds and the hidden kinds in
        // two grids.
        click(orgLife, R.id.iv_operation);
        LabelChooseActivity chooser = (LabelChooseActivity) next(orgLife);
        waitForText(chooser, "书记信箱");
        idle();
        // At the start all 11 kinds are kept and none are hidden.
        assertEquals(11, labels(chooser, R.id.rv_selected).size());
        assertTrue(labels(chooser, R.id.rv_unselected).isEmpty());

        // outside an edit a tap moves nothing
        tapLabel(chooser, "投票");
        // Outside edit mode a tap moves no label.
        assertEquals(11, labels(chooser, R.id.rv_selected).size());

        // an edit given up with the back key changes nothing
        ExamTest.find(chooser.getWindow().getDecorView(), "编辑").performClick();
        idle();
        tapLabel(chooser, "举报");
        assertEquals(List.of("举报"), labels(chooser, R.id.rv_unselected));
        // Back during an edit is consumed (onKeyDown returns true). It undoes the moves made in
        // the edit and keeps the screen open instead of finishing.
        assertTrue(chooser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertTrue(labels(chooser, R.id.rv_unselected).isEmpty());
        assertFalse(chooser.isFinishing());

        // hide two kinds, finish the edit
        ExamTest.find(chooser.getWindow().getDecorView(), "编辑").performClick();
        idle();
        tapLabel(chooser, "投票");
        tapLabel(chooser, "举报");
        assertEquals(List.of("投票", "举报"), labels(chooser, R.id.rv_unselected));
        ExamTest.find(chooser.getWindow().getDecorView(), "完成").performClick();
        idle();
        // The choice is stored as the comma-joined kind keys of the kept kinds, in tab order. The
        // 11 kinds minus the two hidden ones leave 9.
        assertEquals("dangyuanquan,chuishao,chengnuo,huibao,zhiyuanzhe,bangfu,xinxiang,shop,bangfuxinde",
                SPUtils.getInstance().getString("sp_org_life"));
        // RESULT_OK makes the org-life screen rebuild its tabs from the stored choice once back()
        // delivers it.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        back(chooser, orgLife);
        assertEquals(List.of("党员圈", "吹哨报到", "承诺践诺", "思想汇报", "志愿服务", "结对帮扶", "书记信箱", "爱心超市", "帮扶心得"),
                tabTitles(orgLife));
    }

    @Test
    public void aChoiceLeftWithNoKnownTabIsClearedToAllTabs() {
        // zhangsan kept only 投票, a kind the backend has since dropped
        SPUtils.getInstance().put("sp_org_life", "toupiao");
        // Removing element 6 drops the seventh kind, the only one the stored choice names, so the
        // stored choice matches no loaded kind.
        synchronized (server) {
            server.data().getAsJsonArray("zuzhishenghuo_type").remove(6);
        }
        OrgLifeActivity orgLife = (OrgLifeActivity) fromMine(R.id.tv_org_life);
        // no tab to show: the chooser opens once the kinds have loaded
        waitUntil("the chooser", () -> {
            click(orgLife, R.id.iv_operation);
            // Taps repeatedly until a start is queued. peekNextStartedActivity leaves the intent
            // in the queue, so next() below can still take it.
            return shadowOf(orgLife).peekNextStartedActivity() != null;
        });
        LabelChooseActivity chooser = (LabelChooseActivity) next(orgLife);
        waitForText(chooser, "书记信箱");
        idle();
        // The stale choice keeps nothing, so all 10 remaining kinds sit in the hidden grid.
        assertTrue(labels(chooser, R.id.rv_selected).isEmpty());
        assertEquals(10, labels(chooser, R.id.rv_unselected).size());

        // an edit finished with nothing chosen
        ExamTest.find(chooser.getWindow().getDecorView(), "编辑").performClick();
        idle();
        ExamTest.find(chooser.getWindow().getDecorView(), "完成").performClick();
        idle();
        // Finishing with nothing chosen stores the empty string. The org-life screen then shows
        // all 10 kinds rather than no tabs.
        assertEquals("", SPUtils.getInstance().getString("sp_org_life"));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        back(chooser, orgLife);
        assertEquals(List.of("党员圈", "吹哨报到", "承诺践诺", "思想汇报", "志愿服务", "结对帮扶", "举报", "书记信箱", "爱心超市", "帮扶心得"),
                tabTitles(orgLife));
    }

    // ------------------------------------------------------------------ J61

    @Test
    public void videoPlaysThePathGiven() {
        // The path goes in as the VIDEO_PATH extra and must reach the VideoView unchanged.
        String path = server.baseUrl() + "/uploads/video/1.mp4";
        VideoActivity video = launch(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("VIDEO_PATH", path));
        android.widget.VideoView view = video.findViewById(R.id.videoview_video);
        ShadowVideoView player = shadowOf(view);
        assertEquals(path, player.getVideoPath());
        // the player is ready: playback starts and keeps the screen on
        player.getOnPreparedListener().onPrepared(null);
        // The shadow never prepares media, so onPrepared is invoked by hand with a null player,
        // and the listener must work without using its argument.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(view.isPlaying());
        assertTrue(view.getKeepScreenOn());
        // at the end the screen may turn off
        player.getOnCompletionListener().onCompletion(null);
        // The completion callback, also invoked by hand, must clear keep-screen-on.
        assertFalse(view.getKeepScreenOn());
    }
}
