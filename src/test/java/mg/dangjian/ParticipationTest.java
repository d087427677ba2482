/*
 * Drives the participation features end to end on Robolectric against the test backend: letters to
 * the secretary and their replies, thought reports, commitments with a fulfilment log, suggestions
 * with likes, polls of three layouts, and forum posts. Each test logs in as backend user 1 or 2,
 * or enters as a guest through the splash screen. It reaches a screen from the affairs grid or the
 * services tab, fills forms through the same views a user touches, and then checks both the
 * backend tables and the reloaded lists. Picture forms go through the app's picker with a
 * generated PNG queued in MatisseActivity.pending, and results of finished forms are handed back
 * by hand.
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
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import mg.dangjian.activity.AddForumActivity;
import mg.dangjian.activity.AddMailActivity;
import mg.dangjian.activity.AddSlideContentActivity;
import mg.dangjian.activity.AddSuggestionActivity;
import mg.dangjian.activity.H5Activity;
import mg.dangjian.activity.LoginActivity;
import mg.dangjian.activity.MailboxDetailActivity;
import mg.dangjian.activity.MailboxListActivity;
import mg.dangjian.activity.SlideContentActivity;
import mg.dangjian.activity.SlideDetailActivity;
import mg.dangjian.activity.SplashActivity;
import mg.dangjian.activity.VoteDetailActivity;
import mg.dangjian.activity.VoteListActivity;
import mg.dangjian.system.AppConfig;
import stub.server.BackendServer;

/**
 * Participation (J42-J48): the secretary mailbox, thought reports, commitments, suggestions,
 * polls and the forum, each reached from the main screen's affairs grid or services tab.
 */
public class ParticipationTest extends AppTestBase {

    /**
     * Clears the picker's static queue of picture paths after each test, so a path left unpicked
     * cannot turn up in the next test.
     */
    @After
    public void forgetPictures() {
        MatisseActivity.pending.clear();
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen logged in as the backend's user uid (1 zhangsan, 2 lisi), filter words loaded. */
    private Activity mainAs(int uid) {
        Activity main = loggedInMain(uid);
        // Waiting for AppConfig.sensitiveWords makes sure the filter list has arrived before any
        // form is submitted, which the sensitive-word tests depend on.
        waitUntil("filter words", () -> AppConfig.sensitiveWords != null);
        return main;
    }

    private Activity fromAffairs(Activity main, String entry) {
        // rl_tab2 shows the affairs grid (rv_channel) and rl_tab4 the services grid (rv_center).
        // Entries are found by their label text.
        click(main, R.id.rl_tab2);
        row(() -> main.findViewById(R.id.rv_channel), entry).performClick();
        return next(main);
    }

    private Activity fromServices(Activity main, String entry) {
        click(main, R.id.rl_tab4);
        row(() -> main.findViewById(R.id.rv_center), entry).performClick();
        return next(main);
    }

    /** The forum list of the services tab (other tabs hold lists with the same id). */
    private static RecyclerView forum(Activity main) {
        // findFragmentByTag returns null until the services tab's fragment has been added, so
        // callers select rl_tab4 first. The row() supplier calls this again on every poll.
        View tab = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("PAGE4").getView();
        return tab.findViewById(R.id.rv_data);
    }

    /** The item view of the list's row showing the text, scrolled into view (waits for it). */
    private static View row(Supplier<RecyclerView> list, String text) {
        // The list is fetched again on every poll through the supplier, and a missing list or
        // adapter counts as zero rows. This lets the wait outlast screens and adapters that appear
        // late.
        View[] found = new View[1];
        waitUntil("row \"" + text + "\"", () -> {
            RecyclerView rv = list.get();
            int count = rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
            for (int p = 0; p < count; p++) {
                // Scrolling to each position and idling makes RecyclerView bind a holder for it.
                // findViewHolderForAdapterPosition returns null for rows not laid out, and those
                // rows are skipped.
                rv.scrollToPosition(p);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
                // Matching is against whole texts in the row's list, not substrings.
                if (holder != null && texts(holder.itemView).contains(text)) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static View row(Activity activity, int listId, String text) {
        return row(() -> activity.findViewById(listId), text);
    }

    /**
     * What coming back to a screen does to the exit transition it started another screen with:
     * its views are shown and laid out again. Robolectric does not bring a screen back to the
     * front, so this runs the framework's own step for it.
     */
    private static void backTo(Activity activity) throws Exception {
        // Reads Activity's private mActivityTransitionState and calls its onResume(Activity) by
        // reflection. This throws if that field or method is absent in the Android version
        // Robolectric runs.
        Field field = Activity.class.getDeclaredField("mActivityTransitionState");
        field.setAccessible(true);
        Object state = field.get(activity);
        state.getClass().getMethod("onResume", Activity.class).invoke(state, activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of all the list's rows. */
    private static List<String> rowTexts(RecyclerView rv) {
        // Idling first lets a pending adapter update land before the row count is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
        // Collects texts from every position in order, scrolling each into view; equal texts from
        // different rows are all kept.
        for (int p = 0; p < count; p++) {
            rv.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
            if (holder != null) out.addAll(texts(holder.itemView));
        }
        return out;
    }

    private static View withText(View root, String text) {
        // Returns the first TextView, in the order views() walks, whose whole text equals the
        // given one; the picker's confirm button is found this way.
        for (TextView v : views(root, TextView.class)) if (text.contentEquals(v.getText())) return v;
        throw new AssertionError("no view with text " + text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the app's bottom edit popup (opened by clicking the view) and confirms. */
    private static void popupType(Activity activity, int openerId, String text) {
        click(activity, openerId);
        // The popup's views live in the activity's window, so they are searched from the decor
        // view once the opener's click has created them. setText replaces the text at once instead
        // of typing key by key.
        View decor = activity.getWindow().getDecorView();
        ((TextView) decor.findViewById(R.id.et_popup_text)).setText(text);
        decor.findViewById(R.id.btn_popup_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture picked through the app's picker into the form's picture view. */
    private static void pickPicture(Activity form, String name) throws Exception {
        pickPictureNow(form, name);
        // the compression runs on its own thread and reports on the main one
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 30 ms real sleep plus 30 ms of looper time, about 300 ms of each, give
            // the compression thread time to finish and then run the report it posts to the main
            // thread.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
    }

    /** Like pickPicture, but back on the form at once: the picture's compression has not reported yet. */
    private static void pickPictureNow(Activity form, String name) throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Writes a real 40×30 PNG into the cache directory and queues its absolute path in
        // MatisseActivity.pending. The first checkbox in the picker below is then taken to be this
        // picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MatisseActivity.pending.add(picture.getAbsolutePath());
        // The add-picture cell is found by its content description; findFirst().get() throws if
        // the grid offers none.
        views(form.findViewById(R.id.pick_pic), View.class).stream()
                .filter(v -> "添加图片".contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()))
                .findFirst().get().performClick();
        Activity matisse = next(form);
        // The picker's start intent is kept now, because receiveResult needs it to match the
        // form's request after the picker finishes.
        Intent pickIntent = matisse.getIntent();
        waitUntil("picker rows", () -> !views(matisse.getWindow().getDecorView(), CheckBox.class).isEmpty());
        // Checks the first row and confirms, then hands the picker's result to the form by hand.
        // From here the picture's compression is under way.
        views(matisse.getWindow().getDecorView(), CheckBox.class).get(0).performClick();
        withText(matisse.getWindow().getDecorView(), "确定").performClick();
        shadowOf(form).receiveResult(pickIntent, shadowOf(matisse).getResultCode(), shadowOf(matisse).getResultIntent());
    }

    /**
     * Lays the form's picture grid out as the frame after a pick does, and nothing else queued on
     * the main thread runs meanwhile (a compression's report stays queued).
     */
    private static void drawPictures(Activity form) {
        View grid = form.findViewById(R.id.pick_pic);
        // Measuring with EXACTLY at the grid's current size and laying it out at its current
        // bounds makes the grid bind its new picture cell without idling the looper. The
        // compression's queued report therefore keeps waiting.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
    }

    /** The shown pictures' delete buttons of the form. */
    private static List<View> deleteButtons(Activity form) {
        List<View> out = new ArrayList<>();
        for (View v : views(form.findViewById(R.id.pick_pic), View.class)) {
            // A picture counts as shown only while its delete button is VISIBLE; a button found by
            // its description but hidden is left out.
            if ("删除图片".contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription())
                    && v.getVisibility() == View.VISIBLE) out.add(v);
        }
        return out;
    }

    /** Pulls the list up past its end, as a user would, and waits until loading is over. */
    private static void loadMore(SmartRefreshLayout refresh) {
        boolean[] started = {false};
        // autoLoadMore returns false when loading cannot start, which fails the test at once.
        assertTrue("load-more started", refresh.autoLoadMore());
        waitUntil("load-more", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The flag records that the layout has left RefreshState.None at least once, because
            // the state can still be None right after the call. Waiting only for None would end
            // before loading began. Each poll advances the looper 100 ms so the animation and the
            // request's result can go on.
            started[0] |= refresh.getState() != RefreshState.None;
            return started[0] && refresh.getState() == RefreshState.None;
        });
    }

    /** Hands the finished form's result back to the screen that started it. */
    private static void returnResult(Activity opener, Activity form, Intent formIntent) {
        // Uses the form's own start intent so the opener treats the result as the answer to that
        // start; callers take the intent before the form finishes.
        shadowOf(opener).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    private List<JsonObject> records(String table) {
        List<JsonObject> out = new ArrayList<>();
        // Copies the table's rows into a list under the server's lock so callers can scan it
        // without holding the lock. The JsonObjects themselves are the server's own, not copies.
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray(table)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject record(String table, String field, String value) {
        // Compares as strings, so a numeric field matches its decimal text, as uid "1" does.
        // Returns the first match, or null when none matches, which the tests use to check that
        // something was not stored.
        for (JsonObject o : records(table)) if (o.has(field) && value.equals(o.get(field).getAsString())) return o;
        return null;
    }

    private int votes(int poll, String field, int id, String voter) {
        int n = 0;
        // Counts vote rows of one poll whose given field (item_id, child_id or toupiao_id) equals
        // id. A null voter counts votes by anyone. For example, votes(3, "toupiao_id", 3, "u1")
        // counts every vote user 1 cast in poll 3: one per group, so 2.
        for (JsonObject v : records("toupiao_votes")) {
            if (v.get("toupiao_id").getAsInt() == poll && v.get(field).getAsInt() == id
                    && (voter == null || voter.equals(v.get("voter").getAsString()))) n++;
        }
        return n;
    }

    /** Opens the menu through the title bar's action and picks an entry (我的/所有/发表). */
    private static void menu(Activity slide, int entryId) {
        // The first ImageView in the title bar opens the menu. 400 ms of looper time lets it open
        // before the mask is checked, and the entry click then switches the list or opens the
        // form.
        views(slide.findViewById(R.id.title_bar), ImageView.class).get(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, slide.findViewById(R.id.mask).getVisibility());
        click(slide, entryId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ J42 mailbox

    @Test
    public void writeALetterWithAPictureAndReadTheReply() throws Exception {
        // User 2 is an ordinary member: the list shows that user's letters with their reply
        // status, and not a letter of another user.
        Activity main = mainAs(2);
        Activity list = fromServices(main, "书记信箱");
        assertTrue(list instanceof MailboxListActivity);
        row(list, R.id.rv_data, "入党培训资料的问题");
        List<String> rows = rowTexts(list.findViewById(R.id.rv_data));
        assertTrue(rows.contains("已回复"));
        assertTrue(rows.contains("未回复"));
        assertFalse(rows.contains("第二支部的会议室申请"));

        row(list, R.id.rv_data, "入党培训资料的问题").performClick();
        Activity letter = next(list);
        assertTrue(letter instanceof MailboxDetailActivity);
        // The reply is shown after the 领导回复: prefix; startsWith allows further text after it.
        assertTrue(text(letter, R.id.tv_reply).startsWith("领导回复:已安排补发，请到党员活动室领取。"));
        // a member does not answer letters
        assertEquals(View.GONE, letter.findViewById(R.id.tv_release).getVisibility());

        click(list, R.id.tv_release);
        Activity add = next(list);
        assertTrue(add instanceof AddMailActivity);
        Intent addIntent = add.getIntent();
        // The title is entered through the bottom popup, not typed into the field, and then shown
        // in tv_title.
        popupType(add, R.id.tv_title, "党员活动室的灯坏了");
        assertEquals("党员活动室的灯坏了", text(add, R.id.tv_title));
        type(add, R.id.et_content, "三楼活动室的两盏灯不亮，请安排维修。");
        // The picture is picked and its compression allowed to finish before submitting. The form
        // finishes only after the backend stores the letter.
        pickPicture(add, "lamp.png");
        click(add, R.id.btn_submit);
        waitUntil("letter sent", add::isFinishing);

        JsonObject stored = record("xinxiang", "title", "党员活动室的灯坏了");
        assertNotNull(stored);
        assertEquals(2, stored.get("uid").getAsInt());
        assertEquals("三楼活动室的两盏灯不亮，请安排维修。", stored.get("content").getAsString());
        // Exactly one picture id is stored, and server.file finds the uploaded file under it.
        JsonArray covers = stored.getAsJsonArray("cover_id");
        assertEquals(1, covers.size());
        assertNotNull(server.file(covers.get(0).getAsString()));

        // Once the result is handed back, the list reloads and shows the new letter.
        returnResult(list, add, addIntent);
        row(list, R.id.rv_data, "党员活动室的灯坏了");
    }

    // ------------------------------------------------------------------ J43 reply

    @Test
    public void theSecretaryRepliesToALetterOfHisBranch() {
        Activity main = mainAs(1);
        Activity list = fromAffairs(main, "书记信箱");
        assertTrue(list instanceof MailboxListActivity);
        row(list, R.id.rv_data, "关于支部活动时间的建议").performClick();
        Activity letter = next(list);
        assertTrue(letter instanceof MailboxDetailActivity);
        Intent letterIntent = letter.getIntent();
        // User 1 answers letters: the letter's single picture loads and the reply action is
        // visible.
        waitUntil("letter picture", () -> ((RecyclerView) letter.findViewById(R.id.rv_pic)).getChildCount() == 1);
        assertEquals(View.VISIBLE, letter.findViewById(R.id.tv_release).getVisibility());

        // The reply goes through the same popup. Afterwards the reply shows, the action hides, and
        // the backend holds the reply text with huifuuid 1.
        popupType(letter, R.id.tv_release, "已和支委商量，下月起改在周六上午。");
        waitUntil("reply shown", () -> text(letter, R.id.tv_reply).startsWith("领导回复:已和支委商量，下月起改在周六上午。"));
        assertEquals(View.GONE, letter.findViewById(R.id.tv_release).getVisibility());
        JsonObject stored = record("xinxiang", "title", "关于支部活动时间的建议");
        assertEquals("已和支委商量，下月起改在周六上午。", stored.get("huifucontent").getAsString());
        assertEquals(1, stored.get("huifuuid").getAsInt());

        returnResult(list, letter, letterIntent);
        // No row may still read 未回复 once the returned result has reloaded the list.
        waitUntil("list shows the reply", () -> !rowTexts(list.findViewById(R.id.rv_data)).contains("未回复"));
    }

    // ------------------------------------------------------------------ J44 thought reports

    @Test
    public void postAThoughtReportAndFindItUnderMineAndAll() {
        Activity main = mainAs(1);
        Activity slide = fromAffairs(main, "思想汇报");
        assertTrue(slide instanceof SlideContentActivity);
        // The same slide screen serves several kinds; its mine label tells which kind was opened.
        assertEquals("我的汇报", text(slide, R.id.tv_mine));
        row(slide, R.id.rv_data, "2024年第一季度思想汇报");
        // The default list holds only user 1's reports; another member's report appears after
        // switching to all.
        assertFalse(rowTexts(slide.findViewById(R.id.rv_data)).contains("入党积极分子思想汇报"));

        menu(slide, R.id.tv_all);
        row(slide, R.id.rv_data, "入党积极分子思想汇报");

        menu(slide, R.id.tv_send);
        Activity add = next(slide);
        assertTrue(add instanceof AddSlideContentActivity);
        Intent addIntent = add.getIntent();
        // The time field is hidden on the report form, while the commitment form below uses it.
        assertEquals(View.GONE, add.findViewById(R.id.tv_time).getVisibility());
        type(add, R.id.et_content1, "2024年第二季度思想汇报");
        type(add, R.id.et_content2, "本季度参加了三次主题党日活动。");
        click(add, R.id.btn_submit);
        waitUntil("report posted", add::isFinishing);
        JsonObject stored = record("huibao", "title", "2024年第二季度思想汇报");
        assertNotNull(stored);
        assertEquals(1, stored.get("uid").getAsInt());
        assertEquals("本季度参加了三次主题党日活动。", stored.get("content").getAsString());

        returnResult(slide, add, addIntent);
        // The new report, opened from the reloaded list, shows its content, and its detail has no
        // bottom input bar.
        row(slide, R.id.rv_data, "2024年第二季度思想汇报").performClick();
        Activity detail = next(slide);
        assertTrue(detail instanceof SlideDetailActivity);
        assertTrue(screenTexts(detail).contains("本季度参加了三次主题党日活动。"));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
    }

    // ------------------------------------------------------------------ J45 commitments

    @Test
    public void makeACommitmentAndRecordItsFulfilment() {
        Activity main = mainAs(1);
        Activity slide = fromAffairs(main, "党员承诺");
        assertEquals("我的承诺", text(slide, R.id.tv_mine));
        row(slide, R.id.rv_data, "带头学习党的理论");

        menu(slide, R.id.tv_send);
        Activity add = next(slide);
        Intent addIntent = add.getIntent();
        type(add, R.id.et_content1, "带头参加志愿服务");
        type(add, R.id.et_content2, "每季度组织一次支部志愿服务");
        click(add, R.id.tv_time);
        // tv_time opens a DatePickerDialog. A date three months ahead is set on it and confirmed,
        // so the form holds that due date.
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.MONTH, 3);
        picker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(add, R.id.btn_submit);
        waitUntil("commitment made", add::isFinishing);
        JsonObject stored = record("chengnuo", "shixiang", "带头参加志愿服务");
        assertNotNull(stored);
        assertEquals("每季度组织一次支部志愿服务", stored.get("cuoshi").getAsString());
        Calendar end = Calendar.getInstance();
        // endtime is stored in Unix seconds, hence the ×1000 to milliseconds. Only the day of year
        // is compared, so the time of day does not matter.
        end.setTimeInMillis(stored.get("endtime").getAsLong() * 1000L);
        assertEquals(due.get(Calendar.DAY_OF_YEAR), end.get(Calendar.DAY_OF_YEAR));
        returnResult(slide, add, addIntent);
        row(slide, R.id.rv_data, "带头参加志愿服务");

        row(slide, R.id.rv_data, "带头学习党的理论").performClick();
        Activity detail = next(slide);
        // For the user's own commitment, the fulfilment log loads with its seeded entry and the
        // bottom bar is visible. An entry sent from the bar then shows in the log and is stored in
        // jiannuo.
        waitUntil("fulfilment log", () -> rowTexts(detail.findViewById(R.id.rv_data)).contains("一月读了三篇理论文章，写了两篇心得。"));
        assertTrue(screenTexts(detail).contains("每周读一篇理论文章并写心得"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom).getVisibility());
        type(detail, R.id.et_edit, "二月组织支部读书会一次。");
        click(detail, R.id.btn_ok);
        waitUntil("log entry shown", () -> rowTexts(detail.findViewById(R.id.rv_data)).contains("二月组织支部读书会一次。"));
        assertNotNull(record("jiannuo", "content", "二月组织支部读书会一次。"));
    }

    @Test
    public void anotherMembersCommitmentTakesNoLogEntry() {
        Activity main = mainAs(1);
        Activity slide = fromAffairs(main, "党员承诺");
        menu(slide, R.id.tv_all);
        row(slide, R.id.rv_data, "为社区老人义务服务").performClick();
        Activity detail = next(slide);
        waitUntil("fulfilment log", () -> rowTexts(detail.findViewById(R.id.rv_data)).contains("一月到社区服务站服务了半天。"));
        // Another member's commitment shows its log but no bottom bar, so no entry can be added.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void reportsAndCommitmentsOpenedAfterTheSessionRanOutGoToLoginAndFillOnRefresh() {
        Activity main = mainAs(1);
        // Runs the same check on the report list and the commitment list, each with a row it must
        // end up showing.
        for (String[] list : new String[][]{{"思想汇报", "2024年第一季度思想汇报"}, {"党员承诺", "带头学习党的理论"}}) {
            click(main, R.id.rl_tab2);
            View entry = row(() -> main.findViewById(R.id.rv_channel), list[0]);
            // Sets expires to 0 on every session and token after the grid row is found and before
            // the tap, so the list's first request meets an ended session.
            synchronized (server) {
                for (String table : new String[]{"sessions", "tokens"}) {
                    for (Map.Entry<String, JsonElement> e : server.data().getAsJsonObject(table).entrySet()) {
                        e.getValue().getAsJsonObject().addProperty("expires", 0);
                    }
                }
            }
            entry.performClick();
            // The list screen opens and then starts the login screen by itself.
            Activity slide = next(main);
            Activity login = next(slide);
            assertTrue(login instanceof LoginActivity);
            type(login, R.id.et_user, "zhangsan");
            type(login, R.id.et_psw, "123456");
            click(login, R.id.btn_login);
            // next(login) takes whatever the login screen starts. The list left behind is then
            // refreshed by hand and must fill with its row.
            next(login);
            assertTrue(((SmartRefreshLayout) slide.findViewById(R.id.refreshLayout)).autoRefresh());
            row(slide, R.id.rv_data, list[1]);
        }
    }

    // ------------------------------------------------------------------ J46 suggestions

    @Test
    public void likeASuggestionAndPostOneWithAPicture() throws Exception {
        Activity main = mainAs(1);
        Activity slide = fromAffairs(main, "党员意见");
        assertEquals("我的意见", text(slide, R.id.tv_mine));
        menu(slide, R.id.tv_all);
        View suggestion = row(slide, R.id.rv_data, "建议延长党员活动室的开放时间。");
        // The like count goes from 2 to 3, read from a row found again because the list redraws
        // it, and the backend then holds a like by user 1.
        assertEquals("2", ((TextView) suggestion.findViewById(R.id.tv_good)).getText().toString());
        suggestion.findViewById(R.id.tv_good).performClick();
        waitForToast("点赞成功");
        assertEquals("3", ((TextView) row(slide, R.id.rv_data, "建议延长党员活动室的开放时间。").findViewById(R.id.tv_good)).getText().toString());
        assertNotNull(record("yijian_zan", "uid", "1"));

        menu(slide, R.id.tv_send);
        Activity add = next(slide);
        assertTrue(add instanceof AddSuggestionActivity);
        Intent addIntent = add.getIntent();
        type(add, R.id.et_content, "建议每月公布一次党费使用情况。");
        pickPicture(add, "fees.png");
        click(add, R.id.btn_submit);
        waitUntil("suggestion posted", add::isFinishing);
        JsonObject stored = record("yijian", "content", "建议每月公布一次党费使用情况。");
        assertNotNull(stored);
        assertEquals(1, stored.getAsJsonArray("cover_id").size());
        returnResult(slide, add, addIntent);
        row(slide, R.id.rv_data, "建议每月公布一次党费使用情况。").performClick();
        Activity page = next(slide);
        assertTrue(page instanceof H5Activity);
        // The suggestion opens as a web page at the base URL plus its stored url field.
        assertEquals(server.baseUrl() + stored.get("url").getAsString(), page.getIntent().getStringExtra("web_url"));
    }

    @Test
    public void aSecondLikeTakesTheLikeBack() {
        Activity main = mainAs(1);
        Activity slide = fromAffairs(main, "党员意见");
        menu(slide, R.id.tv_all);
        row(slide, R.id.rv_data, "建议在支部宣传栏增加学习园地。").findViewById(R.id.tv_good).performClick();
        waitForToast("点赞成功");
        row(slide, R.id.rv_data, "建议在支部宣传栏增加学习园地。").findViewById(R.id.tv_good).performClick();
        waitForToast("已取消点赞");
        // After like and unlike the count ends at 0, and no like row is left for post 2.
        assertEquals("0", ((TextView) row(slide, R.id.rv_data, "建议在支部宣传栏增加学习园地。").findViewById(R.id.tv_good)).getText().toString());
        assertNull(record("yijian_zan", "post_id", "2"));
    }

    @Test
    public void anEmptySuggestionIsNotSent() {
        Activity main = mainAs(1);
        Activity slide = fromAffairs(main, "党员意见");
        menu(slide, R.id.tv_send);
        Activity add = next(slide);
        type(add, R.id.et_content, "   ");
        click(add, R.id.btn_submit);
        // Content of spaces only counts as empty: the form shows the fill-in message, stays open,
        // and the table keeps its 2 seeded suggestions.
        waitForText(add, "请将信息填写完整");
        assertFalse(add.isFinishing());
        assertEquals(2, records("yijian").size());
    }

    @Test
    public void aPictureRemovedBeforeItsCompressionEndsIsNotSent() throws Exception {
        Activity main = mainAs(1);
        Activity slide = fromAffairs(main, "党员意见");
        menu(slide, R.id.tv_send);
        Activity add = next(slide);
        type(add, R.id.et_content, "建议党员活动室添置一台饮水机。");
        // pickPictureNow returns before the compression reports, and drawPictures shows the
        // picture's cell without running that report. So exactly one delete button is visible
        // while compression is still running.
        pickPictureNow(add, "water.png");
        drawPictures(add);
        assertEquals(1, deleteButtons(add).size());
        // removed while its compression is still running
        deleteButtons(add).get(0).performClick();
        // settle(1000) lets the late report arrive, and the removed picture must not come back.
        settle(1000);
        assertTrue(deleteButtons(add).isEmpty());
        click(add, R.id.btn_submit);
        waitUntil("suggestion posted", add::isFinishing);
        JsonObject stored = record("yijian", "content", "建议党员活动室添置一台饮水机。");
        assertNotNull(stored);
        // The suggestion is stored with no picture ids.
        assertEquals(0, stored.getAsJsonArray("cover_id").size());
    }

    // ------------------------------------------------------------------ sensitive words

    @Test
    public void aReportWithAFilteredWordIsRefused() {
        Activity main = mainAs(1);
        Activity slide = fromAffairs(main, "思想汇报");
        menu(slide, R.id.tv_send);
        Activity add = next(slide);
        type(add, R.id.et_content1, "第三季度思想汇报");
        // The content holds a word from the filter list loaded in mainAs. The form refuses it with
        // a toast, stays open, and nothing is stored.
        type(add, R.id.et_content2, "坚决抵制赌博等不良风气。");
        click(add, R.id.btn_submit);
        waitForToast("含有敏感内容，请修改后再提交");
        assertFalse(add.isFinishing());
        assertNull(record("huibao", "title", "第三季度思想汇报"));
    }

    @Test
    public void aLetterWithAFilteredWordIsRefused() {
        Activity main = mainAs(2);
        Activity list = fromAffairs(main, "书记信箱");
        click(list, R.id.tv_release);
        Activity add = next(list);
        // Same check on the letter form, reached from the affairs grid as user 2.
        popupType(add, R.id.tv_title, "反映情况");
        type(add, R.id.et_content, "小区里有人聚众赌博。");
        click(add, R.id.btn_submit);
        waitForToast("含有敏感内容，请修改后再提交");
        assertNull(record("xinxiang", "title", "反映情况"));
    }

    // ------------------------------------------------------------------ J47 polls

    @Test
    public void voteForACandidateInAnImagePoll() {
        Activity main = mainAs(1);
        Activity list = fromAffairs(main, "在线投票");
        assertTrue(list instanceof VoteListActivity);
        View poll = row(list, R.id.rv_data, "优秀共产党员评选");
        // The poll's start label reads 投票 while user 1 has not voted.
        assertEquals("投票", ((TextView) poll.findViewById(R.id.tv_start)).getText().toString());
        poll.performClick();
        Activity detail = next(list);
        assertTrue(detail instanceof VoteDetailActivity);
        Intent detailIntent = detail.getIntent();
        View candidate = row(detail, R.id.rv_data, "刘红梅");
        // Candidate 刘红梅 starts with 1 vote. Voting for her closes the screen and stores one vote
        // with item_id 12 and voter u1.
        assertEquals("1", ((TextView) candidate.findViewById(R.id.tv_vote)).getText().toString());
        assertEquals("2", ((TextView) row(detail, R.id.rv_data, "王建国").findViewById(R.id.tv_vote)).getText().toString());
        candidate.findViewById(R.id.tv_start).performClick();
        waitForToast("投票成功");
        waitUntil("vote screen closed", detail::isFinishing);
        assertEquals(1, votes(1, "item_id", 12, "u1"));

        returnResult(list, detail, detailIntent);
        // After the result returns, the poll's label changes to 已参与.
        waitUntil("taken part", () -> "已参与".contentEquals(((TextView) row(list, R.id.rv_data, "优秀共产党员评选")
                .findViewById(R.id.tv_start)).getText()));
        row(list, R.id.rv_data, "优秀共产党员评选").performClick();
        Activity again = next(list);
        View mine = row(again, R.id.rv_data, "刘红梅");
        // Reopened, her count reads 2 and her button 已投票.
        assertEquals("2", ((TextView) mine.findViewById(R.id.tv_vote)).getText().toString());
        assertEquals("已投票", ((TextView) mine.findViewById(R.id.tv_start)).getText().toString());
    }

    @Test
    public void aSecondVoteInATextPollIsNotCounted() {
        Activity main = mainAs(1);
        Activity list = fromServices(main, "在线投票");
        row(list, R.id.rv_data, "主题党日活动主题征集").performClick();
        Activity detail = next(list);
        row(detail, R.id.rv_data, "重温入党誓词").findViewById(R.id.tv_start).performClick();
        waitUntil("voted", detail::isFinishing);

        row(list, R.id.rv_data, "主题党日活动主题征集").performClick();
        Activity again = next(list);
        assertEquals("已投票", ((TextView) row(again, R.id.rv_data, "重温入党誓词").findViewById(R.id.tv_start)).getText().toString());
        row(again, R.id.rv_data, "红色电影展映").findViewById(R.id.tv_start).performClick();
        // A vote for another option is refused with a message. The first vote (item 21) stays
        // single and item 23 gets none.
        waitForText(again, "您已经投过票了");
        assertFalse(again.isFinishing());
        assertEquals(1, votes(2, "item_id", 21, "u1"));
        assertEquals(0, votes(2, "item_id", 23, null));
    }

    @Test
    public void aGroupedPollTakesOneVoteInEachGroup() {
        Activity main = mainAs(1);
        Activity list = fromAffairs(main, "在线投票");
        row(list, R.id.rv_data, "党建工作满意度测评").performClick();
        Activity detail = next(list);
        View group = row(detail, R.id.rv_data, "组织生活");
        // In a grouped poll each group row holds its own options list with id rv_data, so it is
        // searched inside the group's view.
        RecyclerView options = group.findViewById(R.id.rv_data);
        View satisfied = row(() -> options, "满意");
        assertEquals("1票", ((TextView) satisfied.findViewById(R.id.tv_gain_vote)).getText().toString());
        satisfied.performClick();
        // A tap votes at once: the checkbox becomes checked, the count goes from 1票 to 2票, and one
        // vote for option 311 is stored.
        waitUntil("vote counted", () -> ((CheckBox) row(() -> options, "满意").findViewById(R.id.cb)).isChecked());
        assertEquals("2票", ((TextView) row(() -> options, "满意").findViewById(R.id.tv_gain_vote)).getText().toString());
        assertEquals(1, votes(3, "child_id", 311, "u1"));

        // a second option in the same group is not sent
        row(() -> options, "不满意").performClick();
        // 500 ms of looper time gives any request a chance to run, yet no vote for 313 may exist
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, votes(3, "child_id", 313, null));

        // the other group still takes one
        RecyclerView education = row(detail, R.id.rv_data, "党员教育").findViewById(R.id.rv_data);
        row(() -> education, "基本满意").performClick();
        waitUntil("second group counted", () -> votes(3, "child_id", 322, "u1") == 1);
        // One vote in each group gives user 1 two votes in poll 3.
        assertEquals(2, votes(3, "toupiao_id", 3, "u1"));
        // its bars run to their shares of the group's 2 votes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time let the bars animate. The education group now holds 2
        // votes, one for 满意 and one for 基本满意, so each reaches 50 and 不满意 stays at 0.
        assertEquals(50, ((ProgressBar) row(() -> education, "满意").findViewById(R.id.progress_bar)).getProgress());
        assertEquals(50, ((ProgressBar) row(() -> education, "基本满意").findViewById(R.id.progress_bar)).getProgress());
        assertEquals(0, ((ProgressBar) row(() -> education, "不满意").findViewById(R.id.progress_bar)).getProgress());
    }

    @Test
    public void aFailedPageOfPollsIsLoadedAgain() {
        // 12 polls: 10 on the first page, the two oldest on the second
        JsonObject template = records("toupiao").get(1);
        synchronized (server) {
            for (int i = 1; i <= 8; i++) {
                JsonObject poll = template.deepCopy();
                poll.addProperty("id", 100 + i);
                poll.addProperty("title", "第" + i + "期学习主题征集");
                poll.addProperty("create_time", 1600000000L - i);
                server.data().getAsJsonArray("toupiao").add(poll);
            }
        }
        // the first request for page 2 fails
        boolean[] failed = {false};
        BackendServer.Api[] polls = new BackendServer.Api[1];
        // The handler fails the first request for page 2 with code 0 and passes every other
        // request to polls[0], the Api that route returned. The array lets the lambda refer to a
        // value assigned only after the lambda is created.
        polls[0] = server.route("/api/toupiao/toupiao", false, r -> {
            if (r.intParam("page", 1) == 2 && !failed[0]) {
                failed[0] = true;
                return BackendServer.fail(0, "服务器繁忙，请稍后再试");
            }
            return polls[0].handle(r);
        });
        Activity main = mainAs(1);
        Activity list = fromAffairs(main, "在线投票");
        RecyclerView rv = list.findViewById(R.id.rv_data);
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        waitUntil("first page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        loadMore(refresh);
        // The first load-more failed and the count stays at 10; the second asks for page 2 again
        // and brings the total to 12.
        assertTrue(failed[0]);
        assertEquals(10, rv.getAdapter().getItemCount());
        loadMore(refresh);
        assertEquals(12, rv.getAdapter().getItemCount());
        row(list, R.id.rv_data, "第8期学习主题征集");
    }

    @Test
    public void anEndedPollTakesNoVote() {
        Activity main = mainAs(1);
        Activity list = fromAffairs(main, "在线投票");
        row(list, R.id.rv_data, "2022年度支部工作评议").performClick();
        Activity detail = next(list);
        row(detail, R.id.rv_data, "较好").findViewById(R.id.tv_start).performClick();
        // A vote in an ended poll is answered with 投票已结束, and no vote is stored.
        waitForText(detail, "投票已结束");
        assertEquals(0, votes(4, "item_id", 42, null));
    }

    @Test
    public void aGuestVotesOnceFromTheDevice() {
        // A fixed ANDROID_ID gives the guest a known device id. With sp_guide_page set, the splash
        // screen's next screen is the main screen, and no login happens.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7f3a");
        SPUtils.getInstance().put("sp_guide_page", true);
        Activity main = next(launch(SplashActivity.class, new Intent()));
        Activity list = fromServices(main, "在线投票");
        row(list, R.id.rv_data, "主题党日活动主题征集").performClick();
        Activity detail = next(list);
        row(detail, R.id.rv_data, "社区志愿服务").findViewById(R.id.tv_start).performClick();
        waitUntil("voted", detail::isFinishing);
        // The guest's vote is stored with voter "d" followed by the device id, where a logged-in
        // user's vote stores "u" and the uid.
        assertEquals(1, votes(2, "item_id", 22, "ddevice-7f3a"));

        row(list, R.id.rv_data, "主题党日活动主题征集").performClick();
        Activity again = next(list);
        row(again, R.id.rv_data, "社区志愿服务").findViewById(R.id.tv_start).performClick();
        waitForText(again, "您已经投过票了");
        // The repeated vote is refused and the count stays at 1.
        assertEquals(1, votes(2, "item_id", 22, "ddevice-7f3a"));
    }

    // ------------------------------------------------------------------ J48 forum

    @Test
    public void browseLikeAndPostInTheForum() throws Exception {
        Activity main = mainAs(1);
        click(main, R.id.rl_tab4);
        View post = row(() -> forum(main), "今天参观了革命纪念馆，很受教育。");
        // The post's like count goes from 1 to 2, and bbs_zan holds 2 rows afterwards.
        assertEquals("1", ((TextView) post.findViewById(R.id.tv_good)).getText().toString());
        post.findViewById(R.id.tv_good).performClick();
        waitUntil("liked", () -> "2".contentEquals(((TextView) row(() -> forum(main), "今天参观了革命纪念馆，很受教育。")
                .findViewById(R.id.tv_good)).getText()));
        assertEquals(2, records("bbs_zan").size());

        click(main, R.id.tv_release);
        Activity add = next(main);
        assertTrue(add instanceof AddForumActivity);
        type(add, R.id.et_content, "支部读书角新到了一批图书，欢迎借阅。");
        pickPicture(add, "books.png");
        click(add, R.id.btn_submit);
        waitUntil("posted", add::isFinishing);
        JsonObject stored = record("bbs", "content", "支部读书角新到了一批图书，欢迎借阅。");
        assertNotNull(stored);
        assertEquals(1, stored.get("uid").getAsInt());
        assertEquals(1, stored.getAsJsonArray("cover_id").size());
        backTo(main);
        View mine = row(() -> forum(main), "支部读书角新到了一批图书，欢迎借阅。");
        // The new post shows exactly one visible first image.
        assertEquals(1, views(mine, ImageView.class).stream().filter(v -> v.getId() == R.id.iv_img1 && v.getVisibility() == View.VISIBLE).count());
        mine.performClick();
        Activity page = next(main);
        assertTrue(page instanceof H5Activity);
        assertEquals(server.baseUrl() + stored.get("url").getAsString(), page.getIntent().getStringExtra("web_url"));
    }

    @Test
    public void anEmptyForumPostIsNotSent() {
        Activity main = mainAs(1);
        click(main, R.id.rl_tab4);
        row(() -> forum(main), "今天参观了革命纪念馆，很受教育。");
        click(main, R.id.tv_release);
        Activity add = next(main);
        click(add, R.id.btn_submit);
        // With nothing typed, submit shows the fill-in message and the forum keeps its 2 seeded
        // posts.
        waitForText(add, "请将信息填写完整");
        assertEquals(2, records("bbs").size());
    }

    @Test
    public void aForumPostWaitsForItsPictureToBeReady() throws Exception {
        Activity main = mainAs(1);
        click(main, R.id.rl_tab4);
        row(() -> forum(main), "今天参观了革命纪念馆，很受教育。");
        click(main, R.id.tv_release);
        Activity add = next(main);
        type(add, R.id.et_content, "支部新添了一块宣传展板。");
        pickPictureNow(add, "board.png");
        // submit tapped before the picture's compression has reported
        click(add, R.id.btn_submit);
        settle(1000);
        // A second after the early submit, nothing is stored and the form is still open. The early
        // tap does not post later either: after the second tap the table holds 3 posts, one more
        // than seeded, with one picture.
        assertNull("posted before its picture was ready", record("bbs", "content", "支部新添了一块宣传展板。"));
        assertFalse(add.isFinishing());
        click(add, R.id.btn_submit);
        waitUntil("posted", add::isFinishing);
        assertEquals(3, records("bbs").size());
        assertEquals(1, record("bbs", "content", "支部新添了一块宣传展板。").getAsJsonArray("cover_id").size());
    }
}
