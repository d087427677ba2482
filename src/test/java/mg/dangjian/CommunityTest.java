/*
 * Drives the volunteering, group-work, poverty-aid, aid-experience and political-birthday screens
 * end to end under Robolectric, against the test server's JSON tables. Each test starts from the
 * logged-in main screen, walks the screens by tapping visible text, view ids and tabs, and then
 * checks both what is shown and the records the backend stored. Picture uploads go through a
 * device file queued in MatisseActivity.pending, the picker screen, and a result handed back to
 * the hosting activity. The server's data is read and changed only while holding its lock. The
 * fields main and archiveLog carry a screen from a setup helper to the test that called it.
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
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import mg.dangjian.activity.AddPovLogActivity;
import mg.dangjian.activity.ApplyVolunteerActvity;
import mg.dangjian.activity.BirthdayBlessActivity;
import mg.dangjian.activity.BirthdayListActivity;
import mg.dangjian.activity.H5Activity;
import mg.dangjian.activity.MyBirthdayActivity;
import mg.dangjian.activity.PAADetailActivity;
import mg.dangjian.activity.PovertyActivity;
import mg.dangjian.activity.PovertyLogActivity;
import mg.dangjian.activity.ViewPagerActivity;
import mg.dangjian.activity.VolunteerActivity;
import mg.dangjian.activity.VolunteerDetailActivity;
import mg.dangjian.fragment.ReleaseDialogFragment;

/**
 * Volunteering and help (J49), poverty-aid archives and logs (J50), aid experience (J51),
 * political-birthday blessings and gifts (J52) and the blessings received (J53), each reached
 * from the logged-in main screen: the services tab's 志愿服务, 群团工作 and 精准扶贫 entries, the
 * home tab's 政治生日 tile and the mine tab's 我的政治生日 entry.
 */
public class CommunityTest extends AppTestBase {

    @After
    public void forgetPictures() {
        // pending is a static list on the picker class, so clearing it after every test keeps a
        // picture queued by one test from being offered in the next.
        MatisseActivity.pending.clear();
    }

    // ------------------------------------------------------------------ helpers

    private static void idle() {
        // Runs every task queued on the main looper, so clicks, posted callbacks and delivered
        // responses take effect before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first visible TextView under root that shows exactly the text, or null. */
    private static View viewWithText(View root, String text) {
        // The search is depth-first in child order and stops at any view that is not VISIBLE, so a
        // hidden subtree is never searched even if its children are themselves marked visible.
        if (root.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so a styled or spanned text still matches its plain
        // string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the text under root as a user would: the nearest clickable view that holds it. */
    private static void tap(View root, String text) {
        // The search is repeated after the wait because the lambda's result is only a yes or no.
        waitUntil("\"" + text + "\" shown", () -> viewWithText(root, text) != null);
        View v = viewWithText(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull("a clickable view with \"" + text + "\"", v);
        v.performClick();
        idle();
    }

    private static void tap(Activity activity, String text) {
        // Searches the whole window, dialogs drawn in it included, from the decor view down.
        tap(activity.getWindow().getDecorView(), text);
    }

    private static List<String> tabTitles(Activity activity) {
        List<String> out = new ArrayList<>();
        for (TabLayout t : views(activity.getWindow().getDecorView(), TabLayout.class)) {
            // Titles from every TabLayout on the screen go into one list in the order views
            // returns the layouts; a tab with no text appears as "null".
            for (int i = 0; i < t.getTabCount(); i++) out.add(String.valueOf(t.getTabAt(i).getText()));
        }
        return out;
    }

    private static void selectTab(Activity activity, String title) {
        waitUntil("tab " + title, () -> tabTitles(activity).contains(title));
        for (TabLayout t : views(activity.getWindow().getDecorView(), TabLayout.class)) {
            for (int i = 0; i < t.getTabCount(); i++) {
                // Every tab with that title in every TabLayout is clicked, not only the first
                // match.
                if (title.contentEquals(t.getTabAt(i).getText())) t.getTabAt(i).view.performClick();
            }
        }
        idle();
    }

    /** The texts of all the list's rows (header included). */
    private static List<String> rowTexts(RecyclerView rv) {
        // Idles first so an adapter update posted before the call is counted.
        idle();
        List<String> out = new ArrayList<>();
        int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
        for (int p = 0; p < count; p++) {
            // Scrolling to each position makes the RecyclerView bind that row; a row with no
            // holder at that moment is skipped, so the list can come back shorter than the item
            // count.
            rv.scrollToPosition(p);
            idle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
            if (holder != null) out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /** The item view of the list row showing the text (waits for it). */
    private static View row(RecyclerView rv, String text) {
        // A one-element array lets the lambda hand back the matching row, since a lambda can only
        // write through an effectively final reference.
        View[] found = new View[1];
        waitUntil("row \"" + text + "\"", () -> {
            // The adapter and count are read again on every pass, so rows that arrive later are
            // found; the first position whose texts hold the text wins.
            int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
            for (int p = 0; p < count; p++) {
                rv.scrollToPosition(p);
                idle();
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
                if (holder != null && texts(holder.itemView).contains(text)) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Types into the app's bottom edit popup, opened by clicking the field, and confirms. */
    private static void popupType(Activity activity, int fieldId, String text) {
        click(activity, fieldId);
        // The popup's view is looked up from the window after the click, so it only exists once
        // the click has opened it.
        View popup = activity.getWindow().getDecorView().findViewById(R.id.et_popup_text);
        ((TextView) popup).setText(text);
        activity.getWindow().getDecorView().findViewById(R.id.btn_popup_ok).performClick();
        // The field only counts as filled once it shows the typed text after the confirm click.
        waitUntil("popup text in field", () -> text.contentEquals(((TextView) activity.findViewById(fieldId)).getText()));
    }

    private static void grantPictures() {
        // Granting storage and camera up front keeps the picker from stopping at a permission
        // prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A picture on the device that the picker offers. */
    private static void pictureOnDevice(String name) throws Exception {
        // The picture is a 40 by 30 PNG written into the app's cache directory; its absolute path
        // is queued for the picker to offer.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MatisseActivity.pending.add(picture.getAbsolutePath());
    }

    /** Adds the device's picture through the upload view's add button and the picker; the result goes to host. */
    private static void pickPicture(Activity from, View uploadView, Activity host) throws Exception {
        // After the result is delivered the compression runs on its own thread, so the helper
        // waits 300 ms and then drains the main looper for its callback.
        pickPictureNow(from, uploadView, host);
        // Luban compresses on its own thread
        Thread.sleep(300);
        idle();
    }

    /** As pickPicture, but returns as soon as the result is delivered, its compression still running. */
    private static void pickPictureNow(Activity from, View uploadView, Activity host) {
        // The add button is found by its content description among all views under uploadView; get
        // throws if no such view exists.
        views(uploadView, View.class).stream()
                .filter(v -> "添加图片".contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()))
                .findFirst().get().performClick();
        // The picker is the activity started by from, and its intent is kept so the result can be
        // matched to that request later.
        Activity matisse = next(from);
        Intent pickIntent = matisse.getIntent();
        waitUntil("picker rows", () -> !views(matisse.getWindow().getDecorView(), CheckBox.class).isEmpty());
        // Checks the first offered picture, which is the one pictureOnDevice queued when it is the
        // only entry.
        views(matisse.getWindow().getDecorView(), CheckBox.class).get(0).performClick();
        tap(matisse, "确定");
        // The picker's result code and intent are handed to host against the picker's own intent,
        // since the picker was launched from one screen while the result may belong to another.
        shadowOf(host).receiveResult(pickIntent, shadowOf(matisse).getResultCode(), shadowOf(matisse).getResultIntent());
    }

    private List<JsonObject> records(String table, String field, int value) {
        List<JsonObject> out = new ArrayList<>();
        // The server's lock is held while its table is read, so the scan does not interleave with
        // other code that locks the server.
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray(table)) {
                // Each row must carry the field as a number; a row without it makes get return
                // null and the call throw.
                if (e.getAsJsonObject().get(field).getAsInt() == value) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject user(int uid) {
        // Throws IndexOutOfBoundsException when no user has that uid.
        return records("users", "uid", uid).get(0);
    }

    /**
     * The services tab shows its entries above the forum list, once that list has loaded. The forum
     * belongs to another job area; where this build's backend does not serve it yet, an empty
     * forum stands in for it.
     */
    private void forumListServed() {
        // Probes the forum list with a real request and installs an empty successful list only on
        // a 404, so a backend that already serves the route is left alone.
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL(server.baseUrl() + "/api/bbs/index").openConnection();
            int code = c.getResponseCode();
            c.disconnect();
            if (code == 404) {
                server.route("/api/bbs/index", true, r -> stub.server.BackendServer.ok("获取成功", new JsonArray()));
            }
        } catch (java.io.IOException e) {
            // A network failure turns into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /** The main screen the last services entry was opened from. */
    private Activity main;

    private Activity servicesEntry(String title) {
        // The forum route must be ready before the main screen is built, since the services tab
        // only shows its entries once that list has loaded.
        forumListServed();
        main = loggedInMain();
        // rl_tab4 is the services tab; the entry is then tapped by its title and the started
        // activity returned.
        click(main, R.id.rl_tab4);
        tap(main, title);
        return next(main);
    }

    // ------------------------------------------------------------------ J49 volunteering and help

    private Activity volunteering() {
        Activity volunteer = servicesEntry("志愿服务");
        assertTrue(volunteer instanceof VolunteerActivity);
        // The tabs must be exactly these two titles in this order, not merely contain them.
        waitUntil("tabs", () -> tabTitles(volunteer).equals(java.util.Arrays.asList("志愿者", "帮扶")));
        return volunteer;
    }

    @Test
    public void applyToVolunteerWithAPicture() throws Exception {
        grantPictures();
        pictureOnDevice("volunteer.png");
        Activity volunteer = volunteering();
        waitForText(volunteer, "社区环境清洁志愿服务");
        // Both counts are checked before applying; after the application the second project's card
        // shows 1 instead of 0.
        assertTrue(screenTexts(volunteer).contains("已招募2人"));
        assertTrue(screenTexts(volunteer).contains("已招募0人"));

        tap(volunteer, "关爱空巢老人志愿服务");
        Activity detail = next(volunteer);
        assertTrue(detail instanceof VolunteerDetailActivity);
        // The detail screen must show the project's deadline before the join button is tapped.
        waitForText(detail, "截止时间: 2030-12-3");
        tap(detail, "加入");
        Activity apply = next(detail);
        assertTrue(apply instanceof ApplyVolunteerActvity);
        waitForText(apply, "在线申请");

        popupType(apply, R.id.tv_name, "张三");
        popupType(apply, R.id.tv_phone, "13800000001");
        popupType(apply, R.id.tv_skill, "医疗护理");
        type(apply, R.id.et_reason, "退休医生,可以为老人量血压。");
        // The picker's result goes back to the application screen itself, since it both opens the
        // picker and receives the picture.
        pickPicture(apply, apply.findViewById(R.id.pick_pic), apply);
        click(apply, R.id.btn_submit);
        // Submission is taken as stored once the application screen finishes.
        waitUntil("application stored", apply::isFinishing);
        assertEquals("发布完成", latestToast());

        // The application is filed under project id 2; exactly one such row must exist, holding
        // each typed value and one uploaded picture id.
        List<JsonObject> applications = records("zhiyuanzhe_shenqing", "xiangmu_id", 2);
        assertEquals(1, applications.size());
        JsonObject stored = applications.get(0);
        assertEquals(1, stored.get("uid").getAsInt());
        assertEquals("张三", stored.get("lianxiren").getAsString());
        assertEquals("13800000001", stored.get("mobile").getAsString());
        assertEquals("医疗护理", stored.get("shanchang").getAsString());
        assertEquals("退休医生,可以为老人量血压。", stored.get("beizhu").getAsString());
        JsonArray pictures = stored.getAsJsonArray("cover_id");
        assertEquals(1, pictures.size());
        // The stored picture id must name a file the server actually received.
        assertNotNull(server.file(pictures.get(0).getAsString()));

        // the project's count on its card
        tap(main, "志愿服务");
        // Reopening the entry fetches the list again, so the card now shows 已招募1人.
        waitForText(next(main), "已招募1人");
    }

    @Test
    public void offerHelpToAProject() {
        Activity volunteer = volunteering();
        selectTab(volunteer, "帮扶");
        tap(volunteer, "困难家庭学生助学帮扶");
        Activity detail = next(volunteer);
        // The detail counts one offer already on record for project 1, which is why two rows are
        // expected after this one is added.
        waitForText(detail, "已有1份爱心");
        tap(detail, "帮TA");
        Activity apply = next(detail);
        waitForText(apply, "帮扶说明");
        // The help form hides the skill row and the picture picker and shows its own prompt,
        // unlike the volunteer form.
        assertEquals(View.GONE, apply.findViewById(R.id.cl_skill).getVisibility());
        assertEquals(View.GONE, apply.findViewById(R.id.pick_pic).getVisibility());
        assertTrue(screenTexts(apply).contains("请说明帮扶计划及措施"));

        popupType(apply, R.id.tv_name, "张三");
        popupType(apply, R.id.tv_phone, "13800000001");
        type(apply, R.id.et_reason, "每学期资助两名学生的学习用品。");
        click(apply, R.id.btn_submit);
        waitUntil("offer stored", apply::isFinishing);
        assertEquals("加入成功", latestToast());
        List<JsonObject> offers = records("bangfu_jilu", "xiangmu_id", 1);
        assertEquals(2, offers.size());
        // The new offer is the second row, which holds only if the server appends in arrival
        // order.
        assertEquals(1, offers.get(1).get("uid").getAsInt());
        assertEquals("每学期资助两名学生的学习用品。", offers.get(1).get("beizhu").getAsString());
    }

    @Test
    public void anApplicationWithoutAContactIsRefused() {
        Activity volunteer = volunteering();
        tap(volunteer, "关爱空巢老人志愿服务");
        Activity detail = next(volunteer);
        tap(detail, "加入");
        Activity apply = next(detail);
        // The contact name is left empty while every other field is filled, so the refusal can
        // only come from the missing contact.
        popupType(apply, R.id.tv_phone, "13800000001");
        popupType(apply, R.id.tv_skill, "医疗护理");
        type(apply, R.id.et_reason, "可以为老人量血压。");
        click(apply, R.id.btn_submit);
        waitForText(apply, "请填写完整");
        assertFalse(apply.isFinishing());
        // No application for project 2 may reach the server.
        assertTrue(records("zhiyuanzhe_shenqing", "xiangmu_id", 2).isEmpty());
    }

    @Test
    public void groupWorkOpensOneTabPerChild() {
        Activity groups = servicesEntry("群团工作");
        assertTrue(groups instanceof ViewPagerActivity);
        // Each child of the group-work entry becomes one tab, in the order 工会, 共青团, 妇联.
        waitUntil("tabs", () -> tabTitles(groups).equals(java.util.Arrays.asList("工会", "共青团", "妇联")));
        waitForText(groups, "群团工作");
    }

    @Test
    public void groupWorkWithoutChildrenOpensWithOnlyItsTitle() {
        // Empties the child list of every 群团工作 entry in each part of the services table before the
        // main screen loads it.
        synchronized (server) {
            for (JsonElement part : server.data().getAsJsonArray("fuwu")) {
                for (JsonElement e : part.getAsJsonObject().getAsJsonArray("_child")) {
                    if (e.getAsJsonObject().get("title").getAsString().equals("群团工作")) e.getAsJsonObject().add("_child", new JsonArray());
                }
            }
        }
        Activity groups = servicesEntry("群团工作");
        assertTrue(groups instanceof ViewPagerActivity);
        waitForText(groups, "群团工作");
        // The screen still opens and shows its title, but with no tabs at all.
        assertTrue(tabTitles(groups).isEmpty());
    }

    // ------------------------------------------------------------------ J50 archives and logs

    private Activity poverty() {
        Activity poverty = servicesEntry("精准扶贫");
        assertTrue(poverty instanceof PovertyActivity);
        // containsAll is used, so these three tabs must be present but others are allowed.
        waitUntil("tabs", () -> tabTitles(poverty).containsAll(java.util.Arrays.asList("扶贫档案", "帮扶心得", "扶贫政策")));
        return poverty;
    }

    private Activity archive(Activity poverty, String name) {
        waitForText(poverty, name);
        tap(poverty, name);
        Activity detail = next(poverty);
        assertTrue(detail instanceof PAADetailActivity);
        // The detail screen must show the chosen name before the caller goes on.
        waitForText(detail, name);
        return detail;
    }

    @Test
    public void editAnAidArchive() {
        Activity poverty = poverty();
        waitForText(poverty, "刘大爷");
        List<String> texts = screenTexts(poverty);
        assertTrue(texts.contains("王大妈"));
        assertTrue(texts.contains("陈小明"));
        // 赵大叔 must not be listed, while the three other names and the text 3 must appear.
        assertFalse(texts.contains("赵大叔"));
        assertTrue(texts.contains("3"));

        Activity detail = archive(poverty, "陈小明");
        waitForText(detail, "和平里街道一区5号楼");
        assertTrue(screenTexts(detail).contains("申请助学金,安排结对辅导"));
        assertTrue(screenTexts(detail).contains("2024年12月31日"));
        // the result is not written yet
        click(detail, R.id.btn_submit);
        // Submitting without a result keeps the screen open with 请填写完整.
        waitForText(detail, "请填写完整");

        popupType(detail, R.id.tv_result, "两个孩子领到助学金");
        click(detail, R.id.tv_end_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 with day 30 is June 30, shown as
        // 2026年6月30日.
        picker.updateDate(2026, 5, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2026年6月30日", ((TextView) detail.findViewById(R.id.tv_end_time)).getText().toString());
        click(detail, R.id.btn_submit);
        waitUntil("saved", detail::isFinishing);
        assertEquals("成功", latestToast());

        JsonObject stored = records("fupin", "id", 3).get(0);
        assertEquals("两个孩子领到助学金", stored.get("xiaoguo").getAsString());
        assertEquals("和平里街道一区5号楼", stored.get("dizhi").getAsString());
        // The end time is stored as epoch seconds and read back as a date in the system zone, the
        // zone the picker's date was taken in.
        assertEquals(LocalDate.of(2026, 6, 30), java.time.Instant.ofEpochSecond(stored.get("endtime").getAsLong())
                .atZone(ZoneId.systemDefault()).toLocalDate());
        // The start time must keep this exact seconds value, compared raw and not converted to a
        // date.
        assertEquals(1672531200L, stored.get("bgtime").getAsLong());
    }

    /** The log screen addLogScreen went through. */
    private Activity archiveLog;

    private Activity addLogScreen() {
        Activity detail = archive(poverty(), "刘大爷");
        tap(detail, "日志");
        Activity log = next(detail);
        assertTrue(log instanceof PovertyLogActivity);
        archiveLog = log;
        // Waits for an existing entry so the log list has loaded before the add screen is opened
        // from it.
        row(log.findViewById(R.id.rv_data), "入户走访");
        click(log, R.id.btn_add_log);
        Activity add = next(log);
        assertTrue(add instanceof AddPovLogActivity);
        return add;
    }

    @Test
    public void addALogEntryWithAPicture() throws Exception {
        grantPictures();
        pictureOnDevice("visit.png");
        Activity add = addLogScreen();
        popupType(add, R.id.tv_title, "二次回访");
        type(add, R.id.et_content, "医疗救助已到账,老人身体好转。");
        pickPicture(add, add.findViewById(R.id.pick_pic), add);
        Intent addIntent = add.getIntent();
        click(add, R.id.btn_submit);
        waitUntil("log stored", add::isFinishing);

        List<JsonObject> entries = records("fupin_rizhi", "fupin_id", 1);
        // Two log rows already exist for archive 1 (see anEmptyLogIsNotSent), so the new entry is
        // the third and last.
        assertEquals(3, entries.size());
        JsonObject stored = entries.get(2);
        assertEquals("二次回访", stored.get("title").getAsString());
        assertEquals(1, stored.getAsJsonArray("cover_id").size());
        assertNotNull(server.file(stored.getAsJsonArray("cover_id").get(0).getAsString()));

        // The add screen's result is delivered by hand with RESULT_OK against its own intent, and
        // the log list must then show the new title.
        shadowOf(archiveLog).receiveResult(addIntent, Activity.RESULT_OK, null);
        row(archiveLog.findViewById(R.id.rv_data), "二次回访");
    }

    @Test
    public void anEmptyLogIsNotSent() {
        Activity add = addLogScreen();
        type(add, R.id.et_content, "只写了内容。");
        click(add, R.id.btn_submit);
        // With the content filled but no title, sending is refused with 请将信息填写完整.
        waitForText(add, "请将信息填写完整");
        popupType(add, R.id.tv_title, "只写了标题");
        // Content of only spaces must also count as empty, even once a title is set.
        type(add, R.id.et_content, "   ");
        click(add, R.id.btn_submit);
        idle();
        assertFalse(add.isFinishing());
        // The count stays at the two rows that existed before.
        assertEquals(2, records("fupin_rizhi", "fupin_id", 1).size());
    }

    // ------------------------------------------------------------------ J51 aid experience

    @Test
    public void shareAidExperienceWithAPicture() throws Exception {
        grantPictures();
        pictureOnDevice("experience.png");
        Activity poverty = poverty();
        selectTab(poverty, "帮扶心得");
        // The experience list is the RecyclerView whose adapter is a ForumListAdapter; the wait
        // covers the tab's list arriving after the tab switch.
        waitUntil("experience list", () -> views(poverty.getWindow().getDecorView(), RecyclerView.class).stream()
                .anyMatch(rv -> rv.getAdapter() instanceof mg.dangjian.adapter.ForumListAdapter));
        RecyclerView posts = views(poverty.getWindow().getDecorView(), RecyclerView.class).stream()
                .filter(rv -> rv.getAdapter() instanceof mg.dangjian.adapter.ForumListAdapter).findFirst().get();
        // An existing post is looked for first, so the list has loaded before sending.
        row(posts, "帮扶工作要先摸清情况,对症下药,一户一策。");

        View dialogView = experienceDialog(poverty, "帮扶先帮志,把就业岗位送到家门口。");
        // The dialog lives in the poverty screen, so that screen both starts the picker and
        // receives its result.
        pickPicture(poverty, dialogView.findViewById(R.id.pick_pic), poverty);
        dialogView.findViewById(R.id.tv_ok).performClick();
        waitForToast("发送完成");
        // The sent post must appear in the same list without reopening the screen.
        row(posts, "帮扶先帮志,把就业岗位送到家门口。");

        JsonObject stored = records("bangfuxinde", "uid", 1).get(0);
        assertEquals("帮扶先帮志,把就业岗位送到家门口。", stored.get("content").getAsString());
        assertEquals(1, stored.getAsJsonArray("cover_id").size());

        row(posts, "帮扶先帮志,把就业岗位送到家门口。").performClick();
        Activity web = next(poverty);
        assertTrue(web instanceof H5Activity);
        // Opening a post passes the web screen a URL built from the server's base URL and the
        // stored record's id.
        assertEquals(server.baseUrl() + "/index/jingzhunfupin/xinde/id/" + stored.get("id").getAsInt() + ".html",
                web.getIntent().getStringExtra("web_url"));
    }

    /** The 心得 dialog opened from the poverty screen, the text typed in. */
    private static View experienceDialog(Activity poverty, String text) {
        // If more than one ReleaseDialogFragment is attached, the last one the fragment manager
        // lists is used.
        tap(poverty, "心得");
        ReleaseDialogFragment dialog = null;
        for (Fragment f : ((AppCompatActivity) poverty).getSupportFragmentManager().getFragments()) {
            if (f instanceof ReleaseDialogFragment) dialog = (ReleaseDialogFragment) f;
        }
        assertNotNull(dialog);
        // The content is set straight on the dialog's field, not typed through a popup.
        View dialogView = dialog.getView();
        ((TextView) dialogView.findViewById(R.id.et_content)).setText(text);
        return dialogView;
    }

    @Test
    public void aPictureStillBeingCompressedIsWaitedForBeforeSending() throws Exception {
        grantPictures();
        pictureOnDevice("experience.png");
        Activity poverty = poverty();
        selectTab(poverty, "帮扶心得");
        View dialogView = experienceDialog(poverty, "帮扶先帮志,把就业岗位送到家门口。");
        // The picture is delivered but its compression has not been waited for, so tapping send at
        // once meets an unfinished picture.
        pickPictureNow(poverty, dialogView.findViewById(R.id.pick_pic), poverty);
        // send at once, the picture still being compressed
        dialogView.findViewById(R.id.tv_ok).performClick();
        // The refusal must show at once, before the looper is idled.
        assertEquals("图片还在进行处理中", latestToast());
        // After 300 ms nothing may have been sent, so the first tap is not queued to send later.
        settle(300);
        assertTrue(records("bangfuxinde", "uid", 1).isEmpty());

        // The second tap, after compression has had time to finish, sends the post with its one
        // picture.
        dialogView.findViewById(R.id.tv_ok).performClick();
        waitForToast("发送完成");
        JsonArray pictures = records("bangfuxinde", "uid", 1).get(0).getAsJsonArray("cover_id");
        assertEquals(1, pictures.size());
        assertNotNull(server.file(pictures.get(0).getAsString()));
    }

    // ------------------------------------------------------------------ J52 birthdays

    /** Sets a member's joining date so that the political birthday is the given days away. */
    private void birthdayIn(int uid, int years, int days) {
        // The joining date is today plus days, minus years, at local midnight, in epoch seconds;
        // with years 12 and days 2 the member's twelfth anniversary falls two days from now.
        long joined = LocalDate.now().plusDays(days).minusYears(years).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        synchronized (server) {
            // The server's lock is held while writing, like every other read or change of its data
            // here.
            user(uid).addProperty("endtime", joined);
        }
    }

    private Activity birthdayList() {
        Activity main = loggedInMain();
        // The birthday tile is waited for because the home tab builds its views after the main
        // screen is created.
        waitUntil("home tab", () -> main.findViewById(R.id.ll_zzsr) != null);
        click(main, R.id.ll_zzsr);
        Activity list = next(main);
        assertTrue(list instanceof BirthdayListActivity);
        waitForText(list, "政治生日");
        return list;
    }

    @Test
    public void blessAMemberOnHisPoliticalBirthdayWithAGift() {
        birthdayIn(3, 12, 2);
        Activity list = birthdayList();
        View row = row(list.findViewById(R.id.rv_data), "wangwu");
        row.findViewById(R.id.btn_bless).performClick();
        Activity bless = next(list);
        assertTrue(bless instanceof BirthdayBlessActivity);
        waitForText(bless, "wangwu");
        String joined = ((TextView) bless.findViewById(R.id.tv_join_time)).getText().toString();
        // Either 11 or 12 is accepted, so the check does not depend on whether the app counts a
        // year not yet completed.
        assertTrue(joined.matches("入党1[12]周年"));
        // The number sits between the two-character prefix and suffix: for 入党12周年 (six characters)
        // it is substring(2, 4), that is 12.
        String years = joined.substring(2, joined.length() - 2);
        assertEquals("亲爱的wangwu同志,祝贺您入党" + years + "周年!",
                ((TextView) bless.findViewById(R.id.et_bless)).getText().toString());
        assertTrue(screenTexts(bless).contains("正式党员"));

        RecyclerView gifts = bless.findViewById(R.id.rv_data);
        waitForText(bless, "鲜花");
        row(gifts, "10积分").performClick();
        // Choosing the 10积分 row must name 党徽 as the chosen gift.
        waitUntil("gift chosen", () -> "党徽".contentEquals(((TextView) bless.findViewById(R.id.tv_gift_name)).getText()));
        RecyclerView blessings = bless.findViewById(R.id.rv_friend_gift);
        // An earlier blessing from zhangsan must be listed before sending, so the new one is told
        // apart afterwards by its gift name.
        waitUntil("earlier blessing", () -> rowTexts(blessings).contains("zhangsan"));
        click(bless, R.id.btn_ok);
        waitForToast("祝福成功");
        waitUntil("the new blessing listed", () -> rowTexts(blessings).contains("党徽"));

        List<JsonObject> sent = records("liwu_songli", "touid", 3);
        // One gift record for uid 3 already existed, so the new one is second, sent by uid 1 with
        // gift id 2 and the prefilled text.
        assertEquals(2, sent.size());
        assertEquals(1, sent.get(1).get("uid").getAsInt());
        assertEquals(2, sent.get(1).get("liwuid").getAsInt());
        assertEquals("亲爱的wangwu同志,祝贺您入党" + years + "周年!", sent.get(1).get("content").getAsString());
        // The sender's score must end at 310 after paying for the gift.
        assertEquals(310, user(1).get("score").getAsInt());
    }

    @Test
    public void giftsWithoutACoverAreShownAndCanBeChosen() {
        // the first two gifts have no picture
        synchronized (server) {
            for (JsonElement g : server.data().getAsJsonArray("liwu")) {
                // Only gifts with ids 1 and 2 lose their pictures; the others keep theirs.
                if (g.getAsJsonObject().get("id").getAsInt() <= 2) g.getAsJsonObject().add("cover_id", new JsonArray());
            }
        }
        birthdayIn(3, 12, 2);
        Activity list = birthdayList();
        row(list.findViewById(R.id.rv_data), "wangwu").findViewById(R.id.btn_bless).performClick();
        Activity bless = next(list);
        waitForText(bless, "鲜花");
        RecyclerView gifts = bless.findViewById(R.id.rv_data);
        // A free gift without a picture must still be listed, and the 10积分 one still chosen.
        row(gifts, "免费");
        row(gifts, "10积分").performClick();
        idle();
        assertEquals("党徽", ((TextView) bless.findViewById(R.id.tv_gift_name)).getText().toString());
        click(bless, R.id.btn_ok);
        waitForToast("祝福成功");
        List<JsonObject> sent = records("liwu_songli", "touid", 3);
        assertEquals(2, sent.size());
        assertEquals(2, sent.get(1).get("liwuid").getAsInt());
    }

    @Test
    public void sendingWithNoGiftOfferedSendsNothing() {
        synchronized (server) {
            // Replaces the gift table with an empty one, so the blessing screen has nothing to
            // choose.
            server.data().add("liwu", new JsonArray());
        }
        birthdayIn(3, 12, 2);
        Activity list = birthdayList();
        row(list.findViewById(R.id.rv_data), "wangwu").findViewById(R.id.btn_bless).performClick();
        Activity bless = next(list);
        waitForText(bless, "wangwu");
        click(bless, R.id.btn_ok);
        // Waits 300 ms for any request to finish; the screen must stay open and only the record
        // from before may remain.
        settle(300);
        assertFalse(bless.isFinishing());
        assertEquals(1, records("liwu_songli", "touid", 3).size());
    }

    @Test
    public void noBlessingOutsideTheBirthdayWindow() {
        // Member 4's anniversary is put ten days away, and pressing bless must then start no
        // screen and send nothing.
        birthdayIn(4, 10, 10);
        Activity list = birthdayList();
        View row = row(list.findViewById(R.id.rv_data), "zhaoliu");
        row.findViewById(R.id.btn_bless).performClick();
        idle();
        // getNextStartedActivity also removes the entry it returns, so null means nothing was
        // started at all.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(records("liwu_songli", "touid", 4).isEmpty());
    }

    // ------------------------------------------------------------------ J53 blessings received

    @Test
    public void blessingsReceivedFromTheMineTab() {
        Activity main = loggedInMain();
        // rl_tab5 is the mine tab; it is idled so its views exist before the birthday entry is
        // clicked.
        click(main, R.id.rl_tab5);
        idle();
        click(main, R.id.tv_my_birthday);
        Activity mine = next(main);
        assertTrue(mine instanceof MyBirthdayActivity);
        waitForText(mine, "党支部书记");
        RecyclerView received = mine.findViewById(R.id.rv_data);
        waitUntil("blessings", () -> rowTexts(received).contains("sunqi"));
        List<String> rows = rowTexts(received);
        // sunqi's blessing must be listed before wangwu's.
        assertTrue(rows.indexOf("sunqi") < rows.indexOf("wangwu"));
        assertTrue(rows.contains("亲爱的zhangsan同志,祝贺您入党13周年!"));
        assertTrue(rows.contains("党徽"));
        // A blessing with this exact text must not be in the received list.
        assertFalse(rows.contains("亲爱的wangwu同志,祝贺您入党12周年!"));

        // The friends' birthday link opens the same list screen as the home tile, under the title
        // 好友生日.
        tap(mine, "好友生日");
        Activity friends = next(mine);
        assertTrue(friends instanceof BirthdayListActivity);
        waitForText(friends, "好友生日");
        row(friends.findViewById(R.id.rv_data), "wangwu");
    }
}
