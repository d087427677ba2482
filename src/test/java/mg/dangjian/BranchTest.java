/*
 * Exercises the branch features reached from the second tab: check-in by location, party dues and
 * their payment channels, membership transfer, and the branch page with its chat, members, files
 * and monthly tables. Each test drives real activities and compares what they show with the
 * server's JSON store or with its own answers. fromAffairsTile logs in, switches tab and follows a
 * tile into its screen, and the main field keeps that screen for the lambdas. records reads the
 * store under the server's lock, while backend sends a plain HTTP GET with user 1's token, so
 * expected values come from the same data the app loads. Dates come from the device clock, so
 * expectations follow the current year and month.
 */
package mg.dangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.haibin.calendarview.MonthView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import mg.dangjian.activity.BranchAuditActivity;
import mg.dangjian.activity.BranchChannelActivity;
import mg.dangjian.activity.BranchChatActivity;
import mg.dangjian.activity.BranchDetailActivity;
import mg.dangjian.activity.BranchFileActivity;
import mg.dangjian.activity.BranchSearchActivity;
import mg.dangjian.activity.CheckInActivity;
import mg.dangjian.activity.GroupMemberListActivity;
import mg.dangjian.activity.MembersShipActivity;
import mg.dangjian.activity.PartyPayActivity;
import mg.dangjian.activity.PayActivity;
import mg.dangjian.activity.PayDetailActivity;
import mg.dangjian.activity.PayResultActivity;
import mg.dangjian.wxapi.WXPayEntryActivity;
import mg.dangjian.service.IMLoginService;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The branch jobs from the affairs tab: check-in, dues, membership transfer, my branch and its parts. */
public class BranchTest extends AppTestBase {
    /** The check-in point of branch 1 in branch-data.json, and a spot 2 km east of it. */
    private static final double POINT_LAT = 39.908722, POINT_LNG = 116.397496;

    /**
     * Set by fromAffairsTile, and kept as a field rather than a local so that its waitUntil
     * lambdas can read it.
     */
    private Activity main;

    /**
     * Runs before each test, after AppTestBase's setup. Location and storage permissions are
     * granted, and any test location left by an earlier test is cleared, so each check-in test
     * sets its own.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationClient.clearTestLocation();
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen logged in as zhangsan, on the affairs tab, after a tap on one of its tiles. */
    private Activity fromAffairsTile(int tile) {
        // Logs in as user 1. The home tab must show the branch name before the tab switch.
        main = loggedInMain();
        // the home tab comes first, once the site info has loaded
        waitUntil("the home tab", () -> screenTexts(main).contains("第一党支部"));
        click(main, R.id.rl_tab2);
        // The tile is clicked only once it is shown, since the tab's views are built after the
        // switch.
        waitUntil("affairs tab", () -> main.findViewById(tile) != null && main.findViewById(tile).isShown());
        click(main, tile);
        return next(main);
    }

    /** My branch (BranchDetailActivity) once its info has loaded. */
    private Activity myBranch() {
        Activity branch = fromAffairsTile(R.id.cl_zbqz);
        assertTrue(branch instanceof BranchDetailActivity);
        waitForText(branch, "第一党支部");
        return branch;
    }

    /**
     * Returns null when the store has no array under the key.
     */
    private static JsonArray array(JsonObject store, String key) {
        return store.getAsJsonArray(key);
    }

    /**
     * Copies are taken under the server's lock because the server's threads keep changing the
     * store; the deep copies stay as they were read. A missing array gives an empty list.
     */
    private List<JsonObject> records(String key) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (server) {
            JsonArray a = array(server.data(), key);
            if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject().deepCopy());
        }
        return out;
    }

    /** Like waitUntil, letting the app's clock run meanwhile (location fixes, animations). */
    private static void waitWhileTimePasses(String what, java.util.function.BooleanSupplier condition) {
        // Each poll moves the main looper 200 ms of app time on top of waitUntil's own 20 ms.
        // Timed work such as a location fix every 1.5 s therefore comes round within about seven
        // polls.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Searches only the rows the RecyclerView has laid out as its children, so a row off
        // screen is not found. The failure message lists each row's texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (texts(child).contains(text)) return child;
        }
        throw new AssertionError("no row \"" + text + "\" in " + rowTexts(list));
    }

    private static List<List<String>> rowTexts(RecyclerView list) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(texts(list.getChildAt(i)));
        return out;
    }

    private static void waitForRow(RecyclerView list, String text) {
        waitUntil("row \"" + text + "\"", () -> {
            for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return true;
            return false;
        });
    }

    /** The dialog fragment the activity shows now. */
    private static DialogFragment dialogFragment(Activity activity) {
        // Polls the support fragment manager until some DialogFragment has a showing dialog, and
        // returns the first such fragment.
        List<DialogFragment> shown = new ArrayList<>();
        waitUntil("a dialog", () -> {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    shown.add((DialogFragment) f);
                    return true;
                }
            }
            return false;
        });
        return shown.get(0);
    }

    /** The backend's answer to a GET, as the logged-in user's token sees it. */
    private JsonObject backend(String pathAndQuery) throws Exception {
        // Queries the backend directly with a plain OkHttp client, not the app's. The token is
        // appended with ? or &, depending on whether the path already has a query; for example,
        // /api/x?year=2 gets &token=token-1.
        OkHttpClient client = new OkHttpClient();
        String sep = pathAndQuery.contains("?") ? "&" : "?";
        try (Response response = client.newCall(new Request.Builder()
                .url(server.baseUrl() + pathAndQuery + sep + "token=token-1").build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Searches depth-first, root included, and returns the first view of the type, or null if
     * there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A tap is a down and an up at the same point, 50 ms apart, dispatched straight to the view so
     * that its own touch handling decides which cell was hit.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int year() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added to give the 1 to 12 that the store and the
     * screen use.
     */
    private static int month() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    // ------------------------------------------------------------------ J19 check-in

    /** Opens check-in at the given position and waits until the location has been judged. */
    private CheckInActivity checkInAt(double lat, double lng, String address, String state) {
        // The test location is set before the screen opens so that the client reports it. The
        // screen first shows the branch's check-in address, and then the state is awaited.
        LocationClient.setTestLocation(lat, lng, address);
        Activity a = fromAffairsTile(R.id.cl_dykq);
        assertTrue(a instanceof CheckInActivity);
        waitForText(a, "考勤位置: 北京市东城区东长安街1号");
        // the client reports a fix every 1.5 s; the first came before the point had loaded
        waitWhileTimePasses("the location judged", () -> text(a, R.id.tv_state).equals(state));
        return (CheckInActivity) a;
    }

    @Test
    public void checkInNearThePointIsStoredAndThePastOnesShowInTheCalendar() {
        int before = records("qiandao").size();
        // 0.0003° in each direction is about 33 m north and 26 m east at this latitude, about 42 m
        // in all.
        CheckInActivity a = checkInAt(POINT_LAT + 0.0003, POINT_LNG + 0.0003, "北京市东城区东长安街1号附近", "签到");
        waitForText(a, "今天未签到");
        click(a, R.id.iv_check_in);
        waitForToast("签到成功");
        assertEquals("已签到", text(a, R.id.tv_state));
        // The new record must be the last in the store, with uid 1 and the address the client
        // reported.
        List<JsonObject> after = records("qiandao");
        assertEquals(before + 1, after.size());
        JsonObject mine = after.get(after.size() - 1);
        assertEquals(1, mine.get("uid").getAsInt());
        assertEquals("北京市东城区东长安街1号附近", mine.get("address").getAsString());

        // a day of this month with a past check-in: tapping it in the app's month view tells so
        Calendar day = null;
        // Picks a check-in of user 1 in this month and year but not today; when several match, the
        // last one in the store wins.
        for (JsonObject c : after) {
            Calendar t = Calendar.getInstance();
            t.setTimeInMillis(c.get("create_time").getAsLong() * 1000);
            if (c.get("uid").getAsInt() == 1 && t.get(Calendar.MONTH) + 1 == month() && t.get(Calendar.YEAR) == year()
                    && t.get(Calendar.DAY_OF_MONTH) != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) day = t;
        }
        if (day == null) return; // early in a month the seeded check-ins lie in the month before
        // The month view found in the calendar's view tree must be the app's own subclass.
        MonthView monthView = find(a.findViewById(R.id.calendarView), MonthView.class);
        assertTrue(monthView instanceof mg.dangjian.widget.CustomMonthView);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Computes the cell index in a 7-column grid that starts on Sunday: the weekday of the 1st
        // minus 1, plus the day minus 1. If the 1st is a Wednesday (DAY_OF_WEEK 4) and the day is
        // the 10th, the index is 3 + 9 = 12, which is column 5 of row 1.
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        waitUntil("the calendar laid out", () -> monthView.getWidth() > 0);
        // Each cell is the view's width over 7 and its height over 6, and the tap lands in the
        // middle of the cell. Index 12, for example, gives x = 5.5 cell widths and y = 1.5 cell
        // heights.
        float cellW = monthView.getWidth() / 7f, cellH = monthView.getHeight() / 6f;
        tap(monthView, (index % 7 + 0.5f) * cellW, (index / 7 + 0.5f) * cellH);
        // The expected line gives year, month and day, then the record's hour and minute
        // zero-padded to two digits; 9:05 becomes 09:05.
        String expected = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH)
                + "日 已签到 签到时间" + String.format(Locale.ROOT, "%02d:%02d", day.get(Calendar.HOUR_OF_DAY), day.get(Calendar.MINUTE));
        waitForText(a, expected);
        // The month header must show the picked day's year and month, with a space after the year.
        assertEquals(day.get(Calendar.YEAR) + "年 " + (day.get(Calendar.MONTH) + 1) + "月", text(a, R.id.tv_year_month));
    }

    @Test
    public void checkInOutOfRangeIsRefused() {
        int before = records("qiandao").size();
        // about 2 km east of the point; the branch allows 500 m
        CheckInActivity a = checkInAt(POINT_LAT, POINT_LNG + 0.0235, "北京市东城区王府井", "范围外");
        click(a, R.id.iv_check_in);
        waitForToast("不可签到");
        // The store's check-in count must stay as it was before the click.
        assertEquals(before, records("qiandao").size());
    }

    @Test
    public void aSecondCheckInOfTheDayIsRefused() {
        // A check-in by user 1 one minute ago is added under the lock, so today's check-in is
        // already done.
        synchronized (server) {
            JsonObject today = new JsonObject();
            today.addProperty("id", 99);
            today.addProperty("uid", 1);
            today.addProperty("address", "北京市东城区东长安街1号");
            today.addProperty("create_time", System.currentTimeMillis() / 1000 - 60);
            array(server.data(), "qiandao").add(today);
        }
        int before = records("qiandao").size();
        LocationClient.setTestLocation(POINT_LAT, POINT_LNG, "北京市东城区东长安街1号");
        Activity a = fromAffairsTile(R.id.cl_dykq);
        waitForText(a, "今天已签到");
        // Waits until the state has left the locating text, so the click comes after the location
        // has been judged.
        waitWhileTimePasses("the location judged", () -> !text(a, R.id.tv_state).equals("定位中"));
        click(a, R.id.iv_check_in);
        waitForToast("不可签到");
        assertEquals(before, records("qiandao").size());
    }

    // ------------------------------------------------------------------ J20 dues

    /** Months of this year up to now that are neither paid nor waiting offline, from the store. */
    private List<Integer> payableMonths() {
        return payableMonths(year(), month());
    }

    /** Months 1 to last of the year that are neither paid nor waiting offline, from the store. */
    private List<Integer> payableMonths(int y, int last) {
        // Month m is taken when user 1 has a record for it in that year with status 1 or with the
        // offline pay_code. For example, with March paid and May offline and last = 6, the result
        // is 1, 2, 4, 6.
        List<Integer> out = new ArrayList<>();
        for (int m = 1; m <= last; m++) {
            boolean taken = false;
            for (JsonObject d : records("jiaofei")) {
                if (d.get("uid").getAsInt() == 1 && d.get("year").getAsInt() == y && d.get("month").getAsInt() == m
                        && (d.get("status").getAsInt() == 1 || d.get("pay_code").getAsString().equals("xianxia"))) taken = true;
            }
            if (!taken) out.add(m);
        }
        return out;
    }

    /** Party dues with the current month and every unpaid month before it chosen, then the pay screen. */
    private PayActivity payForUnpaidMonths(List<Integer> months) {
        Activity a = fromAffairsTile(R.id.cl_dfjn);
        assertTrue(a instanceof PartyPayActivity);
        RecyclerView grid = a.findViewById(R.id.rv_month);
        // The grid has loaded once the current month's cell is shown.
        waitForRow(grid, month() + "月");
        // the current month starts chosen; a tap lets it go, the next chooses it with the arrears
        row(grid, month() + "月").performClick();
        // The looper runs a second of app time between the two taps, so anything the first tap
        // scheduled has run before the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(grid, month() + "月").performClick();
        return payScreen(a, months);
    }

    /** The pay dialog for the months chosen on the dues screen, confirmed: the pay screen. */
    private PayActivity payScreen(Activity a, List<Integer> months) {
        // Fifty per month: three months give 150.0, printed with one decimal by float
        // concatenation, as the screen shows it.
        float fee = 50.0f * months.size();
        waitForText(a, "应交党费" + fee + "元");
        click(a, R.id.btn_to_pay);
        DialogFragment dialog = dialogFragment(a);
        View root = dialog.getView();
        StringBuilder label = new StringBuilder();
        // Each month is written as a space, the number, 月 and a space; months 1 and 2 give " 1月
        // 2月 " before the suffix.
        for (int m : months) label.append(" ").append(m).append("月 ");
        assertEquals(label + "党费", ((TextView) root.findViewById(R.id.tv_pay_month)).getText().toString());
        assertEquals("(共计" + fee + "元)", ((TextView) root.findViewById(R.id.tv_pay_total)).getText().toString());
        // Confirming the dialog opens the pay screen, which must show the same total after "¥ ".
        root.findViewById(R.id.iv_yes).performClick();
        Activity pay = next(a);
        assertTrue(pay instanceof PayActivity);
        assertEquals("¥ " + fee, text(pay, R.id.tv_pay));
        return (PayActivity) pay;
    }

    @Test
    public void offlineDuesShowTheBackendsQrImageAndSaveIt() throws Exception {
        // The months are computed from the store before the screen opens, so they match what the
        // app will select.
        List<Integer> months = payableMonths();
        PayActivity pay = payForUnpaidMonths(months);
        // With offline payment chosen, submitting opens the result screen with the scan title. The
        // order list is then read back with user 1's token.
        click(pay, R.id.cl_pay_offline);
        click(pay, R.id.btn_submit);
        Activity result = next(pay);
        assertTrue(result instanceof PayResultActivity);
        assertEquals("请扫码缴纳党费", text(result, R.id.tv_title));
        // the months now wait for the branch, paid offline
        JsonObject list = backend("/api/jiaofei/orderlist?year=" + year()).getAsJsonObject("data");
        for (int m : months) {
            // The list holds one row per month, so month m sits at index m − 1. Each chosen month
            // must now show the offline pay_code with status 0.
            JsonObject row = list.getAsJsonArray("list").get(m - 1).getAsJsonObject();
            assertEquals("xianxia", row.get("pay_code").getAsString());
            assertEquals(0, row.get("status").getAsInt());
        }
        // Any file from an earlier run is deleted so the later checks see only the file this click
        // saves.
        File saved = new File(PathUtils.getExternalPicturesPath(), "qr_1.png");
        saved.delete();
        click(result, R.id.iv_qr);
        waitForToast("二维码已保存在系统相册");
        assertTrue(saved.isFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void weChatAnswersThatItIsAbsentSoTheMonthsStayUnpaid() throws Exception {
        List<Integer> months = payableMonths();
        // The order count taken before paying gives the index at which this payment's order
        // appears.
        int orders = records("jiaofei_orders").size();
        PayActivity pay = payForUnpaidMonths(months);
        click(pay, R.id.btn_submit);
        waitUntil("the order", () -> records("jiaofei_orders").size() == orders + 1);
        JsonObject order = records("jiaofei_orders").get(orders);
        assertEquals("weixin", order.get("paytype").getAsString());
        assertEquals(0, order.get("status").getAsInt());
        // the served SDK finds no WeChat app to hand the request to: no result comes, the screen stays
        waitUntil("the SDK's answer", () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
                if (item.msg.startsWith("sendReq failed")) return true;
            }
            return false;
        });
        // After two seconds of app time, no new activity may have started and the screen must
        // still be open without the server-error text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
        assertFalse(screenTexts(pay).contains("服务器竟然出错了!"));
        JsonArray list = backend("/api/jiaofei/orderlist?year=" + year()).getAsJsonObject("data").getAsJsonArray("list");
        for (int m : months) assertEquals(0, list.get(m - 1).getAsJsonObject().get("status").getAsInt());

        // on a phone that pays, WeChat answers the app's callback screen: the result and the receipt
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle answer = new Bundle();
        paid.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = pay.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = answer;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Activity entry = launch(WXPayEntryActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // onResp finishes the entry screen at once. With ERR_OK it posts wx_pay_success, after
        // which PayActivity starts the result screen.
        assertTrue(entry.isFinishing());
        Activity result = next(pay);
        assertTrue(result instanceof PayResultActivity);
        assertEquals("恭喜您成功缴纳党费！", text(result, R.id.tv_title));
        click(result, R.id.btn_jfxq);
        Activity detail = next(result);
        assertTrue(detail instanceof PayDetailActivity);
        assertEquals("微信支付", text(detail, R.id.tv_app_type));
        // Joins the months with 、 and drops the trailing one, so months 1 and 2 give 1月、2月.
        StringBuilder label = new StringBuilder();
        for (int m : months) label.append(m).append("月、");
        assertEquals(label.substring(0, label.length() - 1), text(detail, R.id.tv_month));
        // The detail shows the total with two decimals after a minus sign; two months give
        // -100.00.
        assertEquals("-" + String.format(Locale.US, "%.2f", 50.0f * months.size()), text(detail, R.id.tv_pay));
    }

    @Test
    public void alipayAnswersUnpaidAndTheAppSaysSo() throws Exception {
        List<Integer> months = payableMonths();
        int orders = records("jiaofei_orders").size();
        PayActivity pay = payForUnpaidMonths(months);
        // The type dialog's second option switches the payment type, and the label must change at
        // once.
        click(pay, R.id.tv_type);
        DialogFragment types = dialogFragment(pay);
        types.getView().findViewById(R.id.ll_zfb).performClick();
        assertEquals("支付宝支付", text(pay, R.id.tv_type));
        click(pay, R.id.btn_submit);
        // The failure text appears on the same screen. The order is stored as alipay with status
        // 0, no activity starts, and the months stay unpaid.
        waitForText(pay, "支付失败");
        JsonObject order = records("jiaofei_orders").get(orders);
        assertEquals("alipay", order.get("paytype").getAsString());
        assertEquals(0, order.get("status").getAsInt());
        assertNull(shadowOf(pay).getNextStartedActivity());
        JsonArray list = backend("/api/jiaofei/orderlist?year=" + year()).getAsJsonObject("data").getAsJsonArray("list");
        for (int m : months) assertEquals(0, list.get(m - 1).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void monthsThatCannotBeChosen() {
        // zhangsan joined this month: earlier months and later ones are out of range
        Calendar joined = Calendar.getInstance();
        // Registration is set to the 1st of this month, stored in seconds as the store keeps its
        // times.
        joined.set(Calendar.DAY_OF_MONTH, 1);
        synchronized (server) {
            for (JsonElement e : array(server.data(), "users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("uid").getAsInt() == 1) u.addProperty("reg_time", joined.getTimeInMillis() / 1000);
            }
            // and paid this month already
            JsonObject paid = new JsonObject();
            // A paid record for this month, together with the registration date, leaves nothing to
            // pay this year.
            paid.addProperty("uid", 1);
            paid.addProperty("year", year());
            paid.addProperty("month", month());
            paid.addProperty("status", 1);
            paid.addProperty("pay_code", "weixin");
            paid.addProperty("create_time", System.currentTimeMillis() / 1000);
            array(server.data(), "jiaofei").add(paid);
        }
        Activity a = fromAffairsTile(R.id.cl_dfjn);
        RecyclerView grid = a.findViewById(R.id.rv_month);
        waitForRow(grid, month() + "月");
        // nothing left to pay this year
        waitForText(a, "本月已缴党费");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_to_pay).getVisibility());
        // a month before joining or after now: not open to choose
        int other = month() > 1 ? 1 : 12;
        row(grid, other + "月").performClick();
        waitForText(a, "无法查看");
        // years before joining and after now are closed too
        click(a, R.id.iv_turn_left);
        click(a, R.id.iv_turn_right);
        assertEquals(year() + "年", text(a, R.id.tv_year));
        // the paid month (chosen at the start) let go and chosen again: shown as paid, nothing to pay
        row(grid, month() + "月").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(grid, month() + "月").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("本月已缴党费", text(a, R.id.tv_state));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_to_pay).getVisibility());
    }

    @Test
    public void lastYearsArrearsArePayableAfterAPaidUpYear() throws Exception {
        // this year paid up to now
        synchronized (server) {
            // Adds a paid record for every month of this year up to the current one.
            for (int m = 1; m <= month(); m++) {
                JsonObject paid = new JsonObject();
                paid.addProperty("uid", 1);
                paid.addProperty("year", year());
                paid.addProperty("month", m);
                paid.addProperty("status", 1);
                paid.addProperty("pay_code", "weixin");
                paid.addProperty("create_time", System.currentTimeMillis() / 1000);
                array(server.data(), "jiaofei").add(paid);
            }
        }
        // Computes last year's unpaid months from the store, checking all 12 because that whole
        // year is past.
        int last = year() - 1;
        List<Integer> months = payableMonths(last, 12);
        Activity a = fromAffairsTile(R.id.cl_dfjn);
        waitForText(a, "本月已缴党费");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_to_pay).getVisibility());
        // last year, nothing chosen yet: the button is back
        click(a, R.id.iv_turn_left);
        assertEquals(last + "年", text(a, R.id.tv_year));
        waitForText(a, "应交党费0.0元");
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_to_pay).getVisibility());
        // its last unpaid month chosen brings every unpaid month before it
        RecyclerView grid = a.findViewById(R.id.rv_month);
        // Choosing the last unpaid month also chooses every unpaid month before it, so the pay
        // dialog must list exactly the months computed above.
        row(grid, months.get(months.size() - 1) + "月").performClick();
        PayActivity pay = payScreen(a, months);
        click(pay, R.id.cl_pay_offline);
        click(pay, R.id.btn_submit);
        assertTrue(next(pay) instanceof PayResultActivity);
        // Reads last year back: each paid month must now carry the offline pay_code.
        JsonArray list = backend("/api/jiaofei/orderlist?year=" + last).getAsJsonObject("data").getAsJsonArray("list");
        for (int m : months) assertEquals("xianxia", list.get(m - 1).getAsJsonObject().get("pay_code").getAsString());
    }

    // ------------------------------------------------------------------ J21 membership and transfer

    @Test
    public void aTransferRequestIsStoredAndThenShownAsUnderReview() {
        Activity card = fromAffairsTile(R.id.cl_djgl);
        assertTrue(card instanceof MembersShipActivity);
        waitForText(card, "张三");
        assertEquals("第一党支部", text(card, R.id.tv_organize));
        // Opening the card's details must show the branch address and the transfer button's label.
        click(card, R.id.iv_open);
        assertEquals("北京市东城区东长安街1号", text(card, R.id.tv_address));
        assertEquals("转接关系", text(card, R.id.btn_reset));
        click(card, R.id.btn_reset);
        Activity search = next(card);
        assertTrue(search instanceof BranchSearchActivity);
        RecyclerView list = search.findViewById(R.id.rv_data);
        waitForRow(list, "第二党支部");
        // the own branch is marked and opens nothing
        row(list, "第一党支部").performClick();
        assertEquals(View.VISIBLE, row(list, "第一党支部").findViewById(R.id.iv_my_branch1).getVisibility());
        for (Fragment f : ((FragmentActivity) search).getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof DialogFragment);
        }
        // a keyword narrows the list
        type(search, R.id.et_search, "机关");
        click(search, R.id.btn_search);
        // The keyword search must leave a single row.
        waitUntil("the search", () -> list.getChildCount() == 1);
        row(list, "机关党支部").performClick();
        DialogFragment dialog = dialogFragment(search);
        // The confirm dialog must name the chosen branch. Confirming opens the audit screen and
        // finishes the search screen.
        assertEquals("机关党支部", ((TextView) dialog.getView().findViewById(R.id.tv_branch)).getText().toString());
        dialog.getView().findViewById(R.id.iv_yes).performClick();
        Activity audit = next(search);
        assertTrue(audit instanceof BranchAuditActivity);
        assertEquals("提交成功,等待管理员审核", text(audit, R.id.tv_title));
        assertEquals("目标组织机构: 机关党支部", text(audit, R.id.tv_target_branch));
        assertTrue(search.isFinishing());
        JsonObject request = null;
        // The last shenpi record of type zuzhi for user 1 is taken as the request; it must move
        // from branch 1 to branch 3 with status 0.
        for (JsonObject s : records("shenpi")) if (s.get("name").getAsString().equals("zuzhi") && s.get("uid").getAsInt() == 1) request = s;
        assertNotNull(request);
        assertEquals(1, request.get("from_zhibu").getAsInt());
        assertEquals(3, request.get("to_zhibu").getAsInt());
        assertEquals(0, request.get("status").getAsInt());
        // the card reloads: under review, and its button now opens the review page
        waitUntil("under review", () -> text(card, R.id.btn_reset).equals("转接审核中..."));
        click(card, R.id.btn_reset);
        Activity review = next(card);
        assertTrue(review instanceof BranchAuditActivity);
        assertEquals("转接审核中", text(review, R.id.tv_title));
        assertEquals(View.GONE, review.findViewById(R.id.tv_target_branch).getVisibility());
    }

    // ------------------------------------------------------------------ J22 my branch

    @Test
    public void myBranchShowsItsGridMembersAndSavesItsQrCode() {
        Activity branch = myBranch();
        RecyclerView grid = branch.findViewById(R.id.rv_top);
        // Each of the seven grid titles must appear, and the members list must show users 1 and 2
        // by their real names.
        for (String title : new String[]{"支部聊天", "支部成员", "支部文件", "支部活动", "下属机构", "工作信息", "组织频次"}) {
            waitForRow(grid, title);
        }
        RecyclerView members = branch.findViewById(R.id.rv_data);
        waitForRow(members, "张三");
        row(members, "李四");
        assertEquals("王建国", text(branch, R.id.tv_phone));
        assertEquals("3年", text(branch, R.id.tv_time));
        // the title bar's QR action (its picture reads "QR")
        ViewGroup titleBar = branch.findViewById(R.id.title_bar);
        // The title bar's last child holds its actions, and the first of them is the QR action.
        ViewGroup actions = (ViewGroup) titleBar.getChildAt(titleBar.getChildCount() - 1);
        actions.getChildAt(0).performClick();
        DialogFragment dialog = dialogFragment(branch);
        // The file name is the same as the dues QR's, so the file is deleted first and the check
        // sees this save.
        File saved = new File(PathUtils.getExternalPicturesPath(), "qr_1.png");
        saved.delete();
        dialog.getView().findViewById(R.id.iv_qr_code).performClick();
        waitForToast("支部二维码已保存在系统相册");
        assertTrue(saved.isFile());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void withoutItsBranchInfoTheFrequencyAndWorkInfoEntriesOpenNothing() {
        // zhangsan has left his branch: its info answers that he is in none
        synchronized (server) {
            for (JsonElement e : array(server.data(), "users")) {
                JsonObject u = e.getAsJsonObject();
                // Setting zhibu_id to 0 leaves user 1 in no branch, and the branch page shows the
                // no-branch text.
                if (u.get("uid").getAsInt() == 1) u.addProperty("zhibu_id", 0);
            }
        }
        Activity branch = fromAffairsTile(R.id.cl_zbqz);
        assertTrue(branch instanceof BranchDetailActivity);
        waitForText(branch, "您还没有加入支部");
        RecyclerView grid = branch.findViewById(R.id.rv_top);
        waitForRow(grid, "组织频次");
        // Both entries depend on the branch info. With none, no activity may start, and the page
        // stays open without the branch name.
        row(grid, "组织频次").performClick();
        row(grid, "工作信息").performClick();
        settle(500);
        assertNull(shadowOf(branch).getNextStartedActivity());
        assertFalse(branch.isFinishing());
        assertFalse(screenTexts(branch).contains("第一党支部"));
    }

    // ------------------------------------------------------------------ J23 chat

    @Test
    public void chatAsksForTheImLoginThenSendsATextToTheGroup() {
        // The IM session is dropped first so the chat entry has to ask for a login.
        JMessageClient.logout();
        Activity branch = myBranch();
        RecyclerView grid = branch.findViewById(R.id.rv_top);
        waitForRow(grid, "支部聊天");
        row(grid, "支部聊天").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("当前未登录聊天,请选择", shadowOf(dialog).getMessage().toString());
        // Earlier started services are cleared so that the next started service is the login this
        // dialog starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IMLoginService.class.getName(), login.getComponent().getClassName());
        // The login started from the dialog carries show set to true. Afterwards the success toast
        // must appear and the IM client must have a user.
        assertTrue(login.getBooleanExtra("show", false));
        Robolectric.buildService(IMLoginService.class, login).create().startCommand(0, 1);
        waitForToast("支部聊天登陆成功");
        assertNotNull(JMessageClient.getMyInfo());

        // With a session in place, the same entry opens the chat.
        row(grid, "支部聊天").performClick();
        Activity chat = next(branch);
        assertTrue(chat instanceof BranchChatActivity);
        // nanoTime makes the text unique, so neither the wait nor the IM check can match an
        // earlier test's message.
        String words = "今晚七点开支部会 " + System.nanoTime();
        type(chat, R.id.et_content, words);
        click(chat, R.id.btn_send);
        RecyclerView list = chat.findViewById(R.id.rv_data);
        waitForRow(list, words);
        // The input field must be empty after sending.
        assertEquals("", text(chat, R.id.et_content));
        // the IM service keeps the group's messages: group 10001 of branch 1
        List<Message> kept = Conversation.createGroupConversation(10001).getAllMessage();
        // The newest message of the group conversation must be the one sent, from the logged-in IM
        // user.
        Message last = kept.get(kept.size() - 1);
        assertEquals(words, ((TextContent) last.getContent()).getText());
        assertEquals(JMessageClient.getMyInfo().getUserName(), last.getFromUser().getUserName());
        // opened again, the chat shows it
        Activity again = launch(BranchChatActivity.class, new Intent().putExtra("data", 10001L));
        waitForRow(again.findViewById(R.id.rv_data), words);
    }

    // ------------------------------------------------------------------ J24 members

    @Test
    @Config(qualifiers = "h1600dp") // a tall screen: every row of the list laid out
    public void membersAreGroupedByTheirPinyinInitial() {
        Activity branch = myBranch();
        RecyclerView grid = branch.findViewById(R.id.rv_top);
        waitForRow(grid, "支部成员");
        row(grid, "支部成员").performClick();
        Activity members = next(branch);
        assertTrue(members instanceof GroupMemberListActivity);
        RecyclerView list = members.findViewById(R.id.rv_data);
        waitForRow(list, "张三");
        // the branch's members from the store, each once, under headers "X (n人)" in A-Z order
        List<List<String>> expected = new ArrayList<>();
        // The expected rows are the real name and post of each user whose zhibu_id is 1.
        for (JsonObject u : records("users")) {
            if (u.get("zhibu_id").getAsInt() == 1) expected.add(List.of(u.get("realname").getAsString(), u.get("zhiwu").getAsString()));
        }
        List<List<String>> shown = new ArrayList<>();
        // header is the current group's letter and lastHeader the one before it. count counts the
        // rows since the header, and declared is the number the header states.
        String header = null, lastHeader = "";
        int count = 0, declared = 0;
        java.util.Map<String, String> headerOf = new java.util.HashMap<>();
        for (List<String> r : rowTexts(list)) {
            // A header row has one text: a capital letter, a space and a count in parentheses. "Z
            // (2人)" gives the letter Z and, once the non-digits are removed, the count 2.
            if (r.size() == 1 && r.get(0).matches("[A-Z] \\(\\d+人\\)")) {
                // Before the next group starts, the previous one must have held as many rows as
                // its header declared.
                if (header != null) assertEquals(declared, count);
                header = r.get(0).substring(0, 1);
                // Letters must strictly rise, so each letter appears once and in A–Z order.
                assertTrue(header.compareTo(lastHeader) > 0);
                lastHeader = header;
                declared = Integer.parseInt(r.get(0).replaceAll("\\D", ""));
                count = 0;
            } else {
                shown.add(r);
                headerOf.put(r.get(0), header);
                count++;
            }
        }
        // The last group is checked after the loop, since no header follows it.
        assertEquals(declared, count);
        // Equal sets plus equal sizes show each member once: a duplicate row would keep the sets
        // equal but make the sizes differ.
        assertEquals(new java.util.HashSet<>(expected), new java.util.HashSet<>(shown));
        assertEquals(expected.size(), shown.size());
        // Each member must fall under the initial of the pinyin of their name.
        assertEquals("L", headerOf.get("李四"));
        assertEquals("Z", headerOf.get("张三"));
        // no invite without the admin extra
        assertEquals(View.GONE, row(list, "李四").findViewById(R.id.cb_agree).getVisibility());
    }

    @Test
    public void theAdminInvitesCheckedMembersToTheImGroup() {
        // no screen passes admin=true to group_member_list: opened here with the extra it reads
        loggedInMain();
        // Opens the member list directly with admin set to true, after a session of user 1 is in
        // place.
        Activity members = launch(GroupMemberListActivity.class, new Intent().putExtra("admin", true));
        RecyclerView list = members.findViewById(R.id.rv_data);
        waitForRow(list, "李四");
        ((CheckBox) row(list, "李四").findViewById(R.id.cb_agree)).setChecked(true);
        ViewGroup titleBar = members.findViewById(R.id.title_bar);
        ViewGroup actions = (ViewGroup) titleBar.getChildAt(titleBar.getChildCount() - 1);
        assertEquals("邀请进群", ((TextView) actions.getChildAt(0)).getText().toString());
        actions.getChildAt(0).performClick();
        // After the toast the screen finishes, and the store's IM group 10001 must contain uid 2.
        waitForToast("已邀请1人进群");
        assertTrue(members.isFinishing());
        synchronized (server) {
            JsonArray group = server.data().getAsJsonObject("im_groups").getAsJsonArray("10001");
            assertTrue(group.contains(new com.google.gson.JsonPrimitive(2)));
        }
    }

    // ------------------------------------------------------------------ J25 files

    private BranchFileActivity branchFiles() {
        // Opens the files entry on the branch page.
        Activity branch = myBranch();
        RecyclerView grid = branch.findViewById(R.id.rv_top);
        waitForRow(grid, "支部文件");
        row(grid, "支部文件").performClick();
        Activity files = next(branch);
        assertTrue(files instanceof BranchFileActivity);
        return (BranchFileActivity) files;
    }

    @Test
    public void branchFilesUploadAPickedFileAndDownloadAndOpenOne() throws Exception {
        // Any earlier download is removed so the later check sees a file saved by this test.
        new File(PathUtils.getExternalAppDownloadPath(), "支部工作计划.txt").delete();
        BranchFileActivity files = branchFiles();
        RecyclerView list = files.findViewById(R.id.rv_data);
        waitForRow(list, "支部工作计划.txt");
        // The image file must be the first row; after the upload below, the new file must take the
        // top row.
        assertEquals("主题党日照片.png", rowTexts(list).get(0).get(0));

        // upload: the first time a tip, then the system's file picker
        click(files, R.id.tv_release);
        // The first upload shows a tip dialog. Its OK button leads to a chooser that wraps
        // ACTION_GET_CONTENT.
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.tv_ok).performClick();
        Intent chooser = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The picked file is written to the cache and returned as a file URI in the chooser's
        // result.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write("支部委员会会议纪要".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(files).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForToast("上传成功");
        waitForRow(list, "minutes.txt");
        assertEquals("minutes.txt", rowTexts(list).get(0).get(0));
        // The newest store record must name the file with its byte length, and the bytes the
        // server saved must decode to the same text.
        List<JsonObject> stored = records("zhibu_files");
        JsonObject upload = stored.get(stored.size() - 1);
        assertEquals("minutes.txt", upload.get("filename").getAsString());
        assertEquals(picked.length(), upload.get("filesize").getAsLong());
        assertEquals("支部委员会会议纪要", new String(server.file(upload.get("path").getAsString()), StandardCharsets.UTF_8));

        // download one, then it opens in a viewer
        row(list, "支部工作计划.txt").performClick();
        List<Intent> opened = new ArrayList<>();
        waitUntil("the file opened", () -> {
            Intent i = shadowOf(files).getNextStartedActivity();
            if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) opened.add(i);
            return !opened.isEmpty();
        });
        // The viewer must get a content URI with the text type.
        assertEquals("text/plain", opened.get(0).getType());
        assertEquals("content", opened.get(0).getData().getScheme());
        File saved = new File(PathUtils.getExternalAppDownloadPath(), "支部工作计划.txt");
        assertTrue(saved.isFile());
    }

    @Test
    public void anEmptyFileListShowsNoRows() {
        synchronized (server) {
            // Only files of other branches are kept, which leaves branch 1 with none.
            JsonArray kept = new JsonArray();
            for (JsonElement e : array(server.data(), "zhibu_files")) {
                if (e.getAsJsonObject().get("zhibu_id").getAsInt() != 1) kept.add(e);
            }
            server.data().add("zhibu_files", kept);
        }
        BranchFileActivity files = branchFiles();
        RecyclerView list = files.findViewById(R.id.rv_data);
        // The adapter is set once the answer arrives. It must then have no items, while the upload
        // entry keeps its label.
        waitUntil("the list", () -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("上传", text(files, R.id.tv_release));
    }

    // ------------------------------------------------------------------ J26 work info and meeting frequency

    /** The rows the screen shows, as the backend answers for the month on screen. */
    private void assertRowsOf(Activity channel, String path, boolean meetings, int y, int m) throws Exception {
        // The expected rows come from the same endpoint, asked with id 1 and the screen's year and
        // month, through backend.
        JsonArray data = backend(path + "?id=1&year=" + y + "&month=" + m).getAsJsonArray("data");
        RecyclerView list = channel.findViewById(R.id.rv_data);
        List<List<String>> expected = new ArrayList<>();
        for (JsonElement e : data) {
            JsonObject o = e.getAsJsonObject();
            // Meeting rows show the name and count/total, so 2 of 4 reads 2/4. Work rows show the
            // title and the count.
            expected.add(meetings
                    ? List.of(o.get("name").getAsString(), o.get("count").getAsInt() + "/" + o.get("totalcishu").getAsInt())
                    : List.of(o.get("title").getAsString(), String.valueOf(o.get("count").getAsInt())));
        }
        // Waits until the shown rows equal the expected ones in order, polling again while the
        // list has not yet loaded.
        waitUntil("rows of " + y + "-" + m, () -> rowTexts(list).equals(expected));
    }

    @Test
    public void meetingFrequencyByMonthWithItsStepper() throws Exception {
        Activity branch = myBranch();
        RecyclerView grid = branch.findViewById(R.id.rv_top);
        waitForRow(grid, "组织频次");
        row(grid, "组织频次").performClick();
        Activity channel = next(branch);
        assertTrue(channel instanceof BranchChannelActivity);
        // The screen must open on the current month.
        assertEquals(year() + "年" + month() + "月", text(channel, R.id.tv_year));
        assertRowsOf(channel, "/api/zhibu/zuzhihuiyi", true, year(), month());
        // a month back, then forward again; the future stays closed
        click(channel, R.id.tv_turn_left);
        // The expected month comes from Calendar, so January rolls back to December of the year
        // before.
        Calendar before = Calendar.getInstance();
        before.add(Calendar.MONTH, -1);
        int y = before.get(Calendar.YEAR), m = before.get(Calendar.MONTH) + 1;
        assertEquals(y + "年" + m + "月", text(channel, R.id.tv_year));
        assertRowsOf(channel, "/api/zhibu/zuzhihuiyi", true, y, m);
        click(channel, R.id.tv_turn_right);
        assertEquals(year() + "年" + month() + "月", text(channel, R.id.tv_year));
        // A step past the current month must be refused with a message, and the month shown stays.
        click(channel, R.id.tv_turn_right);
        waitForText(channel, "无法查看未来的数据");
        assertEquals(year() + "年" + month() + "月", text(channel, R.id.tv_year));
    }

    @Test
    public void workInfoOfTheMonth() throws Exception {
        Activity branch = myBranch();
        RecyclerView grid = branch.findViewById(R.id.rv_top);
        waitForRow(grid, "工作信息");
        row(grid, "工作信息").performClick();
        Activity channel = next(branch);
        assertTrue(channel instanceof BranchChannelActivity);
        // Compares the current month's work information row by row with the backend's answer.
        assertRowsOf(channel, "/api/zhibu/gongzuo", false, year(), month());
    }
}
