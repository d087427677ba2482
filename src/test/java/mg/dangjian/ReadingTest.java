/*
 * Drives the reading features through the UI against the stub BackendServer in server and checks
 * the results against that server's stored JSON. Expected titles, articles and counts are computed
 * from the data at test time rather than written into the tests. Helpers find views by their shown
 * text, walking the hierarchy depth-first, and tap them the way a user would. Other helpers
 * advance the Robolectric main looper for loading and timed playback, or fetch backend pages over
 * HTTP. Every read or write of server.data() here is done inside synchronized(server).
 */
package mg.dangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.bifan.txtreaderlib.ui.HwTxtPlayActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.function.Predicate;

import mg.dangjian.activity.H5Activity;
import mg.dangjian.activity.LoginActivity;
import mg.dangjian.activity.SearchActivity;
import mg.dangjian.activity.SplashActivity;
import mg.dangjian.activity.ViewPagerActivity;
import mg.dangjian.fragment.BranchChannelFragment;
import mg.dangjian.fragment.ListFragment;
import stub.server.BackendServer;

/**
 * Reading and learning: article channels and reading aloud (J11), search (J12), online study with
 * e-books (J13), a branch's learning channel (J14), big-data statistics (J15), organisation pages (J16).
 */
public class ReadingTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    /** The app's start as a first-time guest: agreement agreed to, guide skipped. */
    private Activity guestMain() {
        // A fresh launch goes splash, then guide, then main. The agreement is accepted on the
        // splash screen and the guide is skipped, and next follows each screen the click opens.
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitUntil("agreement", () -> splash.findViewById(R.id.tv_agree) != null);
        splash.findViewById(R.id.tv_agree).performClick();
        Activity guide = next(splash);
        guide.findViewById(R.id.tv_skip).performClick();
        return next(guide);
    }

    private static void idle() {
        // Runs all tasks queued on the main looper now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible TextView under root that shows exactly the text, or null. */
    private static View viewWithText(View root, String text) {
        // An INVISIBLE or GONE view hides its whole subtree, so hidden copies of a text never
        // match. contentEquals compares characters, so styled text matches by its characters
        // alone.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = viewWithText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the text under root as a user would: the nearest clickable view that holds it. */
    private static void tap(View root, String text) {
        // The tap waits for the text to be shown, then climbs from the matching TextView to the
        // nearest ancestor with a click listener. The decor view's parent is not a View, so
        // climbing past it gives null and the assertion fails.
        waitUntil("\"" + text + "\" shown", () -> viewWithText(root, text) != null);
        View v = viewWithText(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("a clickable view with \"" + text + "\"", v);
        v.performClick();
        // The click's posted work is run right away, so the caller sees its result.
        idle();
    }

    private static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Selects the tab of that title in whichever TabLayout shows it. */
    private static void selectTab(Activity activity, String title) {
        View root = activity.getWindow().getDecorView();
        // Clicking the tab's own view runs the same click path a user's touch would.
        waitUntil("tab " + title, () -> tab(root, title) != null);
        tab(root, title).view.performClick();
        idle();
    }

    private static TabLayout.Tab tab(View root, String title) {
        // A TabLayout's tabs are checked by their text first. Because it is also a ViewGroup, its
        // children are then searched too, which finds TabLayouts nested further down.
        if (root instanceof TabLayout) {
            TabLayout t = (TabLayout) root;
            for (int i = 0; i < t.getTabCount(); i++) {
                CharSequence text = t.getTabAt(i).getText();
                // Tabs without text are skipped rather than compared.
                if (text != null && title.contentEquals(text)) return t.getTabAt(i);
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TabLayout.Tab found = tab(g.getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Titles of the stored articles that pass, newest first (the backend's list order). */
    private List<String> articleTitles(Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        synchronized (server) {
            // Only the matching rows are collected while the lock is held. Sorting and reading
            // titles happen afterwards on this local list.
            for (JsonElement e : server.data().getAsJsonArray("articles")) {
                if (filter.test(e.getAsJsonObject())) rows.add(e.getAsJsonObject());
            }
        }
        // The sort is descending by create_time: times 300, 100 and 200 come out as 300, 200, 100.
        rows.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        List<String> out = new ArrayList<>();
        for (JsonObject a : rows) out.add(a.get("title").getAsString());
        return out;
    }

    private JsonObject article(String title) {
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray("articles")) {
                // The first article whose title matches exactly is returned. A missing title fails
                // the test instead of returning null.
                if (e.getAsJsonObject().get("title").getAsString().equals(title)) return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no article " + title);
    }

    private int stored(String key) {
        synchronized (server) {
            // The size is read inside the lock, so it is never taken while the array is being
            // changed in the same guarded section.
            return server.data().getAsJsonArray(key).size();
        }
    }

    /** The page the backend serves at the path. */
    private String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The delimiter \A matches only at the start of the input, so next() returns the whole
            // body as one token. An empty body makes next() throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    /** The view of the fragment of that class (and title argument, if given) in the activity. */
    private static View fragmentView(Activity activity, Class<? extends Fragment> type, String title) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            // A null title matches any fragment of the class. The first match wins, and its view
            // may still be null if the fragment has not built it.
            if (type.isInstance(f) && (title == null || title.equals(f.getArguments().getString("title")))) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + title);
    }

    /** The text shown right after the label (a row's value). */
    private static String after(View root, String label) {
        List<String> texts = texts(root);
        // The value is the next text in depth-first order. ["任期年限", "3年"] gives "3年". The
        // assertion fails when the label is missing or is the last text.
        int i = texts.indexOf(label);
        assertTrue("\"" + label + "\" in " + texts, i >= 0 && i + 1 < texts.size());
        return texts.get(i + 1);
    }

    /** Like waitUntil, letting the app's clock run (animations, delayed work) meanwhile. */
    private static void waitWhileTimePasses(String what, java.util.function.BooleanSupplier condition) {
        // Each evaluation first advances the main looper's clock by 100 ms, so animations and
        // delayed work make progress between checks.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Pulls the list up past its end, as a user would, and waits until loading is over. */
    private static void loadMore(SmartRefreshLayout refresh) {
        // A one-element array lets the lambda keep state across polls. The wait ends only after
        // the state has left None and then returned to None, so the None seen before loading
        // begins doesn't end it early.
        boolean[] started = {false};
        // autoLoadMore returns true only if a load-more actually starts.
        assertTrue("load-more started", refresh.autoLoadMore());
        waitWhileTimePasses("load-more", () -> {
            started[0] |= refresh.getState() != RefreshState.None;
            return started[0] && refresh.getState() == RefreshState.None;
        });
    }

    // ------------------------------------------------------------------ J11 channels and articles

    @Test
    public void guestBrowsesTheChannelsAndReadsAnArticle() {
        Activity main = guestMain();
        click(main, R.id.rl_tab1);
        // a channel with categories is a pager of category lists; the guest's lists come from
        // /api/notlogin/lists (the channel pages answer a guest with -1)
        List<String> news = articleTitles(a -> a.get("active").getAsString().equals("news") && a.get("cid").getAsInt() == 2);
        selectTab(main, "党建动态");
        waitForText(main, news.get(0));
        // a channel without categories is one list, in the "Ex" rows for notices
        selectTab(main, "通知公告");
        waitForText(main, articleTitles(a -> a.get("active").getAsString().equals("tongzhi")).get(0));

        selectTab(main, "党建动态");
        tap(main, news.get(0));
        Activity web = next(main);
        assertTrue(web instanceof H5Activity);
        JsonObject a = article(news.get(0));
        // The article screen gets the backend base URL joined with the article's relative url,
        // both as an intent extra and as the URL the WebView loads.
        assertEquals(server.baseUrl() + a.get("url").getAsString(), web.getIntent().getStringExtra("web_url"));
        assertEquals(server.baseUrl() + a.get("url").getAsString(),
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // an article with text can be read aloud
        waitForText(web, "播放语音");
    }

    @Test
    public void loggedInListsComeFromTheChannelPagesAndPageOn() {
        // a logged-in user never takes the guest path
        server.route("/api/notlogin/lists", false, r -> BackendServer.fail(0, "guest path used"));
        Activity main = loggedInMain();
        click(main, R.id.rl_tab1);
        selectTab(main, "理论学习");
        selectTab(main, "理论文章");
        List<String> titles = articleTitles(a -> a.get("active").getAsString().equals("lilun") && a.get("cid").getAsInt() == 3);
        // Every stored article of the category must show, not just the first.
        for (String t : titles) waitForText(main, t);
        // pulling up past the end asks for the next page, which is empty: the rows stay as they are
        SmartRefreshLayout refresh = views(main.getWindow().getDecorView(), SmartRefreshLayout.class).stream()
                .filter(v -> texts(v).contains(titles.get(0))).findFirst().get();
        RecyclerView list = views(refresh, RecyclerView.class).get(0);
        loadMore(refresh);
        // An empty next page must leave the row count unchanged, with no duplicates and nothing
        // cleared.
        assertEquals(titles.size(), list.getAdapter().getItemCount());
    }

    @Test
    public void readAloudSpeaksTheArticleInPiecesAndCanPause() {
        Activity main = guestMain();
        click(main, R.id.rl_tab1);
        selectTab(main, "理论学习");
        String title = "理论学习:坚持和加强党的全面领导";
        tap(main, title);
        Activity web = next(main);
        int length = article(title).get("content").getAsString().length();
        // Content longer than 499 characters means the text is spoken in at least two pieces.
        assertTrue(length > 499);

        // Each tap toggles the player, and the toast names the state it moved to.
        tap(web, "播放语音");
        assertEquals("开始播放", latestToast());
        // halfway through the first piece of 499 characters
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        tap(web, "播放语音");
        assertEquals("已暂停", latestToast());
        // paused: no time passing finishes the piece
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        tap(web, "播放语音");
        assertEquals("已继续", latestToast());
        // the first piece ends and the next one plays on: a tap pauses it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        tap(web, "播放语音");
        assertEquals("已暂停", latestToast());
        // once the last piece has been read, a tap starts playing again
        tap(web, "播放语音");
        assertEquals("已继续", latestToast());
        // The wait grows with the article's length, with 10 extra seconds, so every remaining
        // piece has finished before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(length / 4 + 10));
        tap(web, "播放语音");
        // After the last piece ends, a tap starts playing from the beginning, shown by the start
        // toast rather than the resume toast.
        assertEquals("开始播放", latestToast());
    }

    // ------------------------------------------------------------------ J12 search

    @Test
    public void searchFindsArticlesFromTheFollowTab() {
        Activity main = loggedInMain();
        click(main, R.id.rl_tab1);
        // The search entry is tapped only after both the search button and the tab bar are built.
        waitUntil("follow tab", () -> main.findViewById(R.id.btn_search) != null && tab(main.getWindow().getDecorView(), "要闻") != null);
        tap(main, "搜索");
        Activity search = next(main);
        assertTrue(search instanceof SearchActivity);
        type(search, R.id.et_search, "党史");
        click(search, R.id.btn_search);
        // The expected hits are the stored articles whose title or content contains the keyword,
        // newest first. Requiring more than one checks that a real list comes back.
        List<String> found = articleTitles(a -> a.get("title").getAsString().contains("党史")
                || a.get("content").getAsString().contains("党史"));
        assertTrue(found.size() > 1);
        for (String t : found) waitForText(search, t);
        tap(search, found.get(0));
        Activity web = next(search);
        assertEquals(server.baseUrl() + article(found.get(0)).get("url").getAsString(), web.getIntent().getStringExtra("web_url"));
    }

    @Test
    public void branchSearchOpensThatBranchsChannel() {
        Activity main = loggedInMain();
        click(main, R.id.iv_search);
        Activity search = next(main);
        // The results screen shows its branch section label before anything is typed.
        waitForText(search, "| 支部");
        type(search, R.id.et_search, "第二");
        click(search, R.id.btn_search);
        tap(search, "第二党支部");
        Activity channel = next(search);
        assertTrue(channel instanceof ViewPagerActivity);
        // The branch result opens the pager screen with type 115 and the branch's id, 2.
        assertEquals(115, channel.getIntent().getIntExtra("type", 0));
        assertEquals(2, channel.getIntent().getIntExtra("id", 0));
        waitForText(channel, "第二党支部");
    }

    @Test
    public void anEmptyKeywordSearchesNothing() {
        // A one-element array lets the route's lambda count calls. Any search request that does
        // arrive is also answered with a failure.
        int[] calls = {0};
        server.route("/api/search/index", true, r -> {
            calls[0]++;
            return BackendServer.fail(0, "searched");
        });
        Activity main = loggedInMain();
        click(main, R.id.btn_search);
        Activity search = next(main);
        // The keyword is only spaces, which the screen treats as empty.
        type(search, R.id.et_search, "   ");
        click(search, R.id.btn_search);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, calls[0]);
        // With no request made, the results list never gets an adapter.
        assertNull(((RecyclerView) search.findViewById(R.id.rv_data)).getAdapter());
    }

    @Test
    public void aGuestsSearchAsksForLogin() {
        Activity main = guestMain();
        click(main, R.id.rl_tab1);
        waitUntil("follow tab", () -> tab(main.getWindow().getDecorView(), "要闻") != null);
        tap(main, "搜索");
        Activity search = next(main);
        type(search, R.id.et_search, "党史");
        click(search, R.id.btn_search);
        // The backend's reply to a guest's search produces an expired-identity toast, and the app
        // then opens the login screen.
        waitUntil("expiry toast", () -> "身份信息已过期,请重新登录".equals(latestToast()));
        assertTrue(next(search) instanceof LoginActivity);
    }

    // ------------------------------------------------------------------ J13 online study and e-books

    @Test
    public void studyOnlineDownloadsAnEbookReadsItAndLogsStudyTime() {
        // Storage permissions are granted up front, so downloading and opening the book are not
        // stopped by a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = loggedInMain();
        click(main, R.id.ll_zxxx);
        Activity study = next(main);
        assertTrue(study instanceof ViewPagerActivity);
        waitForText(study, "在线学习");
        selectTab(study, "电子书");
        View books = fragmentView(study, ListFragment.class, null);
        List<String> ebooks = articleTitles(a -> a.get("active").getAsString().equals("dianzishu"));
        // three covers a row
        waitUntil("e-book rows", () -> {
            RecyclerView rv = books.findViewById(R.id.rv_data);
            // Books show three to a row, so the row count is the number of books rounded up: (7 +
            // 2) / 3 = 3 rows for 7 books, (6 + 2) / 3 = 2 for 6.
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == (ebooks.size() + 2) / 3;
        });
        JsonObject book = article(ebooks.get(0));

        // not on the device yet: the app offers to download it
        waitUntil("cover", () -> books.findViewById(R.id.iv_book1) != null);
        // A book that has not been downloaded offers a download instead of opening. Tapping the
        // confirm text starts it.
        books.findViewById(R.id.iv_book1).performClick();
        idle();
        tap(study, "是否立即下载");
        waitUntil("download", () -> "下载完成".equals(latestToast()));

        // Once downloaded, the same cover opens the reader screen.
        books.findViewById(R.id.iv_book1).performClick();
        Activity reader = next(study);
        assertTrue(reader instanceof HwTxtPlayActivity);
        String text = screenTexts(reader).toString();
        // The collected texts are used as the assertion message, so a failure shows what the
        // reader displayed.
        assertTrue(text, text.contains(book.get("title").getAsString()) && text.contains(book.get("content").getAsString()));

        // every interval the reader reports (the user's jilu_time_inter, 60 s) is logged for this book
        assertEquals(0, stored("xuexijilu"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Each 60 s of clock yields exactly one more stored record. The test waits for the count
        // to reach 1 and then 2.
        waitUntil("first study record", () -> stored("xuexijilu") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitUntil("second study record", () -> stored("xuexijilu") == 2);
        synchronized (server) {
            // The second record belongs to the logged-in user (uid 1) and to this book, and covers
            // one 60 s interval.
            JsonObject rec = server.data().getAsJsonArray("xuexijilu").get(1).getAsJsonObject();
            assertEquals(1, rec.get("uid").getAsInt());
            assertEquals(book.get("id").getAsInt(), rec.get("book_id").getAsInt());
            assertEquals(60, rec.get("seconds").getAsInt());
        }
    }

    // ------------------------------------------------------------------ J14 a branch's learning channel

    @Test
    public void branchChannelShowsInfoWorkAndMeetingsByMonth() {
        Activity main = loggedInMain();
        waitForText(main, "第一党支部");
        click(main, R.id.ll_zb1);
        Activity channel = next(main);
        assertTrue(channel instanceof ViewPagerActivity);
        waitForText(channel, "支部学习频道");
        // the branch's details and members
        waitForText(channel, "第一党支部");
        waitForText(channel, "王建国");
        waitForText(channel, "张三");
        waitForText(channel, "李四");
        assertEquals("3年", after(channel.getWindow().getDecorView(), "任期年限"));

        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1: for year Y and month index 2 the label reads
        // "Y年3月".
        String thisMonth = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
        selectTab(channel, "工作信息");
        View work = fragmentView(channel, BranchChannelFragment.class, "工作信息");
        waitUntil("work rows", () -> texts(work).contains("主题党日"));
        assertEquals(thisMonth, ((TextView) work.findViewById(R.id.tv_year)).getText().toString());
        // Each row's count is the text right after its label in the fragment.
        assertEquals("1", after(work, "主题党日"));
        assertEquals("2", after(work, "谈心谈话"));
        assertEquals("0", after(work, "志愿服务"));
        tap(work, "上一月");
        // Paging back reloads the counts for the previous month, so the test waits for a value
        // that only that month has.
        waitUntil("last month's work", () -> "1".equals(after(work, "志愿服务")));
        assertEquals("0", after(work, "谈心谈话"));

        selectTab(channel, "组织频次");
        View meetings = fragmentView(channel, BranchChannelFragment.class, "组织频次");
        waitUntil("meeting rows", () -> texts(meetings).contains("党小组会"));
        assertEquals("1/1", after(meetings, "支部党员大会"));
        assertEquals("1/2", after(meetings, "党小组会"));
        tap(meetings, "上一月");
        waitUntil("last month's meetings", () -> "2/2".equals(after(meetings, "党小组会")));
        assertEquals("0/1", after(meetings, "支部党员大会"));
        // the future can't be paged to
        tap(meetings, "下一月");
        // Paging forward from last month returns to this month's counts.
        waitUntil("this month again", () -> "1/2".equals(after(meetings, "党小组会")));
        // A further step forward would pass the current month, so the screen shows a refusal
        // message instead.
        tap(meetings, "下一月");
        waitForText(channel, "无法查看未来的数据");
    }

    @Test
    public void aRefreshWithoutBranchesLeavesTheFirstSlotHarmless() {
        Activity main = loggedInMain();
        waitForText(main, "第一党支部");
        // route's result is stored in the array after the lambda is built. The lambda counts each
        // request and then hands it to that stored handler, so the answers themselves stay
        // unchanged.
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        BackendServer.Api[] branches = {null};
        branches[0] = server.route("/api/zhibu/index", true, r -> {
            asked.incrementAndGet();
            return branches[0].handle(r);
        });
        synchronized (server) {
            JsonArray all = server.data().getAsJsonArray("zhibu");
            while (all.size() > 0) all.remove(0);
        }
        // the branches are gone at the backend; a refresh brings an empty list
        click(main, R.id.tv_refresh);
        // The refresh must have asked for the branches again before the slot is checked.
        waitUntil("the branches asked again", () -> asked.get() == 1);
        settle(500);
        // the slot still shows, and tapping it opens nothing
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_zb1).getVisibility());
        click(main, R.id.ll_zb1);
        settle(300);
        // The slot stays visible with its earlier name, and tapping it starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(screenTexts(main).contains("第一党支部"));
    }

    @Test
    public void branchNewsPagesToTheEndAndOpensAnArticle() {
        Activity main = loggedInMain();
        waitForText(main, "第一党支部");
        click(main, R.id.ll_zb1);
        Activity channel = next(main);
        selectTab(channel, "支部动态");
        // The first refresh layout in the window is taken to be the news list.
        View news = views(channel.getWindow().getDecorView(), SmartRefreshLayout.class).get(0);
        SmartRefreshLayout refresh = (SmartRefreshLayout) news;
        RecyclerView list = views(news, RecyclerView.class).get(0);
        List<String> titles = articleTitles(a -> a.get("active").getAsString().equals("zhibudongtai")
                && a.get("zuzhicat").getAsInt() == 1);
        // 12 stored items means a first page of 10 and a second page of 2.
        assertEquals(12, titles.size());
        waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        loadMore(refresh);
        assertEquals(12, list.getAdapter().getItemCount());
        // the third page is empty: the list stays as it is
        loadMore(refresh);
        assertEquals(12, list.getAdapter().getItemCount());
        // RecyclerView binds only rows near the visible area, so the last row is scrolled into
        // view before its text is looked for.
        list.scrollToPosition(11);
        idle();
        tap(news, titles.get(11));
        Activity web = next(channel);
        assertEquals(server.baseUrl() + article(titles.get(11)).get("url").getAsString(), web.getIntent().getStringExtra("web_url"));
    }

    // ------------------------------------------------------------------ J15 statistics, J16 organisation

    @Test
    public void bigDataShowsTheBranchesOnTheMapAndTheStatisticsPages() throws Exception {
        // Location permissions are granted so the map screen doesn't stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity main = loggedInMain();
        click(main, R.id.rl_tab2);
        tap(main, "大数据");
        Activity stats = next(main);
        assertTrue(stats instanceof ViewPagerActivity);
        waitForText(stats, "大数据");
        // the map ends on the last branch, its window naming it and its members
        waitForText(stats, "青年党支部 党员1名");
        MapView map = stats.findViewById(R.id.bmapView);
        JsonObject last;
        synchronized (server) {
            // The fifth stored position is the last branch. The map's centre must equal its wei
            // value as latitude and its jing value as longitude, within 1e-9.
            last = server.data().getAsJsonArray("zhibu_weizhi").get(4).getAsJsonObject();
        }
        assertEquals(last.get("wei").getAsDouble(), map.getMap().getMapStatus().target.latitude, 1e-9);
        assertEquals(last.get("jing").getAsDouble(), map.getMap().getMapStatus().target.longitude, 1e-9);

        selectTab(stats, "性别分析");
        String url = server.baseUrl() + "/index/zhibu/xingbiefenxi.html";
        waitUntil("statistics page", () -> views(stats.getWindow().getDecorView(), WebView.class).stream()
                .anyMatch(w -> url.equals(shadowOf(w).getLastLoadedUrl())));
        assertTrue(page(url).contains("<title>性别分析</title>"));
        // a party member added to the store is counted at the next request; an applicant is not
        storeMember(90, 1, "女", LocalDate.now().minusYears(25));
        // The backend counts members at each request, so the new member shows without reloading
        // the screen.
        assertTrue(page(url).contains("党员共8名: 男 4名, 女 4名。"));
        assertTrue(page(server.baseUrl() + "/index/zhibu/nianling.html").contains("20-29岁 1名"));
    }

    private void storeMember(int uid, int branch, String sex, LocalDate born) {
        JsonObject member = new JsonObject();
        member.addProperty("uid", uid);
        member.addProperty("sex", sex);
        // BASIC_ISO_DATE writes the birth date as eight digits, year then month then day, placed
        // between a fixed prefix and a fixed suffix.
        member.addProperty("shenfenzheng", "110101" + born.format(DateTimeFormatter.BASIC_ISO_DATE) + "1240");
        member.addProperty("zhibu_id", branch);
        // is_dangyuan set to 1 stores the user as a party member, which the statistics count.
        member.addProperty("is_dangyuan", 1);
        synchronized (server) {
            server.data().getAsJsonArray("users").add(member);
        }
    }

    @Test
    public void organisationStructureOpensInTheWebScreen() throws Exception {
        Activity main = loggedInMain();
        click(main, R.id.rl_tab2);
        tap(main, "组织机构");
        Activity web = next(main);
        assertTrue(web instanceof H5Activity);
        String url = server.baseUrl() + "/index/zhibu/zuzhigoujia";
        // The organisation entry loads this backend URL into the web screen's WebView.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        waitForText(web, "组织机构");
        assertTrue(page(url).contains("<title>组织架构</title>"));
        // a branch added to the store, with a member, shows on both structure pages
        JsonObject branch = new JsonObject();
        // Branch 6 is added under the lock. Its one member is added by storeMember right after.
        branch.addProperty("id", 6);
        branch.addProperty("title", "社区党支部");
        branch.addProperty("name", "郑建华");
        synchronized (server) {
            server.data().getAsJsonArray("zhibu").add(branch);
        }
        storeMember(91, 6, "男", LocalDate.of(1990, 3, 1));
        String structure = page(url);
        // The branch count includes the new branch, so the structure page is built from the
        // current data at each request.
        assertTrue(structure.contains("党委下设6个党支部"));
        assertTrue(structure.contains("社区党支部(书记 郑建华, 党员1名)"));
        assertTrue(page(server.baseUrl() + "/index/zhibu/xiashujigou").contains("青年党支部、社区党支部。"));
    }
}
