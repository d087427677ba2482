/*
 * Drives the logged-in app from the mine tab into the daily-task and ranking screens and checks
 * what they show against the stub backend's data in server. fromMine is the shared way in. taskRow
 * finds a task's row from its title, and rankView, page and place read one ranking type out of its
 * RankFragment. Some tests change server data under synchronized(server) before or during a
 * screen, and one writes the static AppConfig.channel, which its finally block resets.
 */
package mg.dangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import mg.dangjian.activity.DailyTasksActivity;
import mg.dangjian.activity.RankActivity;
import mg.dangjian.activity.RankLogActivity;
import mg.dangjian.activity.TestListActivity;
import mg.dangjian.fragment.RankFragment;
import mg.dangjian.system.AppConfig;

/** Points (J54) and leaderboards (J55), reached from the mine tab (a tall screen shows whole lists). */
@Config(qualifiers = "w360dp-h1400dp")
public class PointsTest extends AppTestBase {

    /** The screen a mine-tab entry opens. */
    private Activity fromMine(int entry) {
        // Waiting for the tab view first makes the click land on a built tab bar rather than
        // failing on a null view.
        Activity main = loggedInMain();
        waitUntil("tabs", () -> main.findViewById(R.id.rl_tab5) != null);
        click(main, R.id.rl_tab5);
        // isShown is needed as well as non-null, because the entry can exist in the hierarchy
        // while it or an ancestor is still hidden before the tab switch ends.
        waitUntil("mine tab", () -> main.findViewById(entry) != null && main.findViewById(entry).isShown());
        click(main, entry);
        return next(main);
    }

    /** The row of the daily task of that title. */
    private static View taskRow(Activity activity, String title) {
        // findViewById on a view also searches its descendants, so the first ancestor that holds a
        // start button is the task's row. The title must therefore sit inside such a row.
        View view = ExamTest.find(activity.getWindow().getDecorView(), title);
        while (view.findViewById(R.id.btn_start) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void dailyTasksRequestPointsAndHistory() {
        DailyTasksActivity daily = (DailyTasksActivity) fromMine(R.id.tv_daily_tasks);
        // The score is read only after the clock has run long enough for the count-up to reach its
        // final value, so 320 is the finished number and not a frame in between.
        waitForText(daily, "专题考试");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the score counts up
        List<String> texts = screenTexts(daily);
        assertTrue(texts.contains("320"));
        assertTrue(texts.contains("当前等级: 合格党员"));
        assertEquals("0/1", ((TextView) taskRow(daily, "专题考试").findViewById(R.id.tv_count)).getText().toString());

        // request points for one of the backend's items
        waitUntil("request entry", () -> daily.findViewById(R.id.tv_request_rank).isShown());
        click(daily, R.id.tv_request_rank);
        // idle runs the queued click work so that the chooser dialog fragment has been added
        // before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        // The loop keeps the last DialogFragment in the manager. The chooser is expected to be the
        // only one.
        for (Fragment f : daily.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                dialog = (DialogFragment) f;
            }
        }
        // dialog is reassigned in the loop and so can't be captured by a lambda. This effectively
        // final copy can.
        DialogFragment chooser = dialog;
        waitUntil("request items", () -> ExamTest.find(chooser.getDialog().getWindow().getDecorView(), "参加组织生活会(+5)") != null);
        ExamTest.find(chooser.getDialog().getWindow().getDecorView(), "参加组织生活会(+5)").performClick();
        // The request is sent in the background, so the test polls the backend's stored list until
        // exactly one entry appears.
        waitUntil("the request stored", () -> server.data().getAsJsonArray("jifenshenqing").size() == 1);
        JsonObject request = server.data().getAsJsonArray("jifenshenqing").get(0).getAsJsonObject();
        assertEquals(1, request.get("uid").getAsInt());
        // The chosen label carries a "(+5)" suffix. The stored request splits it into the bare
        // content text and the integer points field, 5.
        assertEquals("参加组织生活会", request.get("content").getAsString());
        assertEquals(5, request.get("jifen").getAsInt());
        waitUntil("the answer", () -> "申请已提交,请等待审核".equals(ExamTest.toast()));

        // the points history
        ExamTest.find(daily.getWindow().getDecorView(), "积分明细").performClick();
        RankLogActivity log = (RankLogActivity) next(daily);
        waitForText(log, "申请积分:参加志愿服务活动");
        assertTrue(screenTexts(log).contains("10积分"));
        // Another user's name must not appear: the history shows only the logged-in user's own
        // records.
        assertFalse(screenTexts(log).toString().contains("李四"));

        // a task opens its screen
        taskRow(daily, "专题考试").findViewById(R.id.btn_start).performClick();
        Activity tests = next(daily);
        assertTrue(tests instanceof TestListActivity);
        // -1 as the default tells a missing type extra apart from the expected 121.
        assertEquals(121, tests.getIntent().getIntExtra("type", -1));
    }

    @Test
    public void channelJaltaroHidesTheRequest() {
        // The CHANNEL meta-data is written into the shadow package info before the app starts, so
        // the app picks up the new channel when it reads its configuration.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "jaltaro");
        try {
            DailyTasksActivity daily = (DailyTasksActivity) fromMine(R.id.tv_daily_tasks);
            waitForText(daily, "专题考试");
            // One second of clock lets any delayed visibility change on the request entry take
            // effect before it is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.GONE, daily.findViewById(R.id.tv_request_rank).getVisibility());
        } finally {
            AppConfig.channel = ""; // read from the channel at the next start; static in this JVM
        }
    }

    /** The shown view of the ranking of the type, or null before it is built. */
    private static View rankView(RankActivity rank, int type) {
        // A RankFragment is matched by its type argument, and only once its view exists. Until
        // then null is returned.
        for (Fragment f : rank.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankFragment && f.getArguments().getInt("type") == type && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    private static List<String> page(RankActivity rank, int type) {
        View view = rankView(rank, type);
        // An unbuilt ranking gives an empty list, so contains-based waits keep polling instead of
        // failing on null.
        return view == null ? Collections.emptyList() : texts(view);
    }

    /** The "NO.n" shown before a name (in the top three, the own place and the rows alike). */
    private static String place(List<String> texts, String name) {
        // The first occurrence of the name is used. For a list ["NO.2", "zhangsan"], place(list,
        // "zhangsan") gives "NO.2". An absent name makes indexOf return -1, and get(-2) then
        // throws.
        return texts.get(texts.indexOf(name) - 1);
    }

    @Test
    public void leaderboardsOfPersonsAndBranches() {
        RankActivity rank = (RankActivity) fromMine(R.id.tv_rank);
        // All three ranking types (1001 within the branch, 1002 everyone, 1003 branches) must be
        // built and loaded before any of them is read.
        waitUntil("three rankings", () -> page(rank, 1001).contains("lisi") && page(rank, 1002).contains("lisi")
                && page(rank, 1003).contains("青年党支部"));
        assertTrue(screenTexts(rank).containsAll(List.of("个人支部内排名", "个人总排名", "所属支部排名")));

        // within branch 1: qianjiu 560, zhangsan 320 (the user's own place too), chenshi 210, lisi 40
        List<String> branch = page(rank, 1001);
        // The places follow the points order given in the comment above: 560 > 320 > 210 > 40.
        assertEquals(List.of("NO.1", "NO.2", "NO.3", "NO.4"), List.of(place(branch, "qianjiu"),
                place(branch, "zhangsan"), place(branch, "chenshi"), place(branch, "lisi")));
        assertTrue(branch.containsAll(List.of("560积分", "320积分", "40积分")));
        assertFalse(branch.contains("sunqi"));

        // everyone: sunqi 2300, wangwu 860, qianjiu 560, zhangsan fourth; each with the branch
        List<String> persons = page(rank, 1002);
        // zhangsan is also shown as the user's own place. Both rows carry NO.4, so taking the
        // first occurrence gives the same answer.
        assertEquals(List.of("NO.1", "NO.2", "NO.4"),
                List.of(place(persons, "sunqi"), place(persons, "wangwu"), place(persons, "zhangsan")));
        assertTrue(persons.containsAll(List.of("2300积分", "离退休党支部", "第二党支部")));

        // branches by their members' points: 离退休 2300, 第一 1130 (the user's, second), 第二 860, 机关 150
        List<String> groups = page(rank, 1003);
        assertEquals(List.of("NO.1", "NO.2", "NO.3", "NO.4"), List.of(place(groups, "离退休党支部"),
                place(groups, "第一党支部"), place(groups, "第二党支部"), place(groups, "机关党支部")));
        assertTrue(groups.contains("1130积分"));
    }

    @Test
    public void aRefreshedRankingShowsItsNewTopThreeAndEachPersonOnce() {
        RankActivity rank = (RankActivity) fromMine(R.id.tv_rank);
        waitUntil("persons", () -> page(rank, 1002).contains("lisi"));
        // lisi (uid 2) moves from 40 points to the top
        synchronized (server) {
            // Index 1 of the users array is the record of uid 2. The edit is made under the
            // server's lock, like every change the tests make to its data.
            server.data().getAsJsonArray("users").get(1).getAsJsonObject().addProperty("score", 3000);
        }
        // autoRefresh returns true only when a refresh actually starts, so the assertion also
        // confirms the pull was accepted.
        assertTrue(((SmartRefreshLayout) rankView(rank, 1002).findViewById(R.id.refreshLayout)).autoRefresh());
        waitUntil("lisi first", () -> page(rank, 1002).contains("3000积分"));
        List<String> persons = page(rank, 1002);
        // With 3000 points lisi overtakes sunqi's 2300, which moves to NO.2.
        assertEquals(List.of("NO.1", "NO.2"), List.of(place(persons, "lisi"), place(persons, "sunqi")));
        // After the refresh each person appears once, so the new page replaced the old rows
        // instead of being appended to them.
        assertEquals(1, Collections.frequency(persons, "qianjiu"));
    }

    @Test
    public void aRankingOfFewerThanThreeShowsThemInTheTopPlaces() {
        synchronized (server) {
            // branch 1 keeps zhangsan and lisi
            for (JsonElement e : server.data().getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (List.of("qianjiu", "chenshi").contains(u.get("username").getAsString())) u.addProperty("zhibu_id", 2);
            }
        }
        RankActivity rank = (RankActivity) fromMine(R.id.tv_rank);
        waitUntil("branch", () -> page(rank, 1001).contains("lisi"));
        List<String> branch = page(rank, 1001);
        // With only two members, they take NO.1 and NO.2 in points order.
        assertEquals(List.of("NO.1", "NO.2"), List.of(place(branch, "zhangsan"), place(branch, "lisi")));
    }
}
