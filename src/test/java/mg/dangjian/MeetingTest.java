/*
 * Robolectric tests that drive the app's branch activity screens and video meeting screens through
 * their real views, then check what reached the in-process test server by reading its JSON tables.
 * Each test starts from the logged-in main screen, moves to a list, finds rows by scrolling the
 * RecyclerView, opens detail, dialog or picker screens and acts on their widgets. Helpers such as
 * `loggedInMain`, `next`, `click`, `type` and `waitUntil` are inherited from `AppTestBase`. The
 * server's data, the fake location in `LocationClient` and the static `MatisseActivity.pending`
 * list are shared across tests, so the `@After` method resets the last two.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.baidu.location.LocationClient;
import com.chenenyu.router.Router;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jzxiang.pickerview.TimePickerDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import mg.dangjian.activity.AddMeetingActivity;
import mg.dangjian.activity.AddVMeetingActivity;
import mg.dangjian.activity.DragPhotoActivity;
import mg.dangjian.activity.MeetingDetailActivity;
import mg.dangjian.activity.MeetingListActivity;
import mg.dangjian.activity.VMeetingChatActivity;
import mg.dangjian.activity.VMeetingListActivity;
import mg.dangjian.activity.VMeetingLogActivity;
import mg.dangjian.extra.rtc.ForegroundService;
import mg.dangjian.fragment.AddCommentDialogFragment;
import mg.dangjian.fragment.AddMeetingDialogFragment;
import mg.dangjian.fragment.LeaveDialogFragment;

/**
 * Branch activities (J27-J31) and video meetings (J32, J33). The activity list is reached through
 * its route meeting_list from the logged-in main screen (in the app BranchDetailActivity opens it);
 * the video meetings through the affairs grid's 视频会议 entry.
 */
public class MeetingTest extends AppTestBase {

    /**
     * Runs after every test so a fake location or a queued picker file from one test cannot leak
     * into the next one.
     */
    @After
    public void forgetLocation() {
        LocationClient.clearTestLocation();
        MatisseActivity.pending.clear();
    }

    // ------------------------------------------------------------------ helpers

    private Activity meetingList() {
        // Opens the route from the main screen and insists that the next started screen is the
        // activity list, so every later step acts on a `MeetingListActivity`.
        Activity main = loggedInMain();
        Router.build("meeting_list").go(main);
        Activity list = next(main);
        assertTrue(list instanceof MeetingListActivity);
        return list;
    }

    /** The item view of the list row showing the text, scrolled into view (waits for it). */
    private static View row(Activity activity, int listId, String text) {
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand the found view back.
        View[] found = new View[1];
        waitUntil("row \"" + text + "\"", () -> {
            RecyclerView rv = activity.findViewById(listId);
            int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
            for (int p = 0; p < count; p++) {
                // Scrolling first makes the RecyclerView bind the row;
                // `findViewHolderForAdapterPosition` returns null for positions that are not laid
                // out, so without the scroll and idle, rows below the fold would never match.
                rv.scrollToPosition(p);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
                if (holder != null && texts(holder.itemView).contains(text)) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            // Returning false lets `waitUntil` retry, since the rows arrive asynchronously from
            // the server and the adapter may still be empty or missing.
            return false;
        });
        // Set only by the iteration in which the predicate returned true, so it holds the view of
        // the first row, in adapter order, that contains the text.
        return found[0];
    }

    /** The texts of all the list's rows. */
    private static List<String> rowTexts(Activity activity, int listId) {
        // A single pass with no waiting: callers must first wait for the list (for example with
        // `row`) or they read whatever is bound now. Texts of all rows are concatenated in adapter
        // order, a list with no adapter gives an empty list, and rows whose holder stays null are
        // skipped.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(listId);
        List<String> out = new ArrayList<>();
        int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
        for (int p = 0; p < count; p++) {
            rv.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
            if (holder != null) out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /**
     * Waiting for the title on the detail screen makes sure its data has loaded before a test
     * reads counts or button visibility.
     */
    private Activity openActivity(Activity list, String title) {
        row(list, R.id.rv_meetting, title).performClick();
        Activity detail = next(list);
        assertTrue(detail instanceof MeetingDetailActivity);
        waitForText(detail, title);
        return detail;
    }

    /**
     * The cast is unchecked but guarded by `type.isInstance`. Requiring a non-null view skips a
     * fragment that is added but has not yet built its layout. The activity must be an
     * `AppCompatActivity`, and the first matching fragment wins.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T dialog(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found.add((T) f);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /**
     * Exact match on the whole text via `contentEquals`; buttons are `TextView` subclasses, so
     * labels such as 确定 are found too. It throws instead of returning null, so a missing label
     * fails the test at once.
     */
    private static View withText(View root, String text) {
        for (TextView v : views(root, TextView.class)) if (text.contentEquals(v.getText())) return v;
        throw new AssertionError("no view with text " + text);
    }

    /** Types into the app's bottom edit popup, opened by clicking the field, and confirms. */
    private static void popupType(Activity activity, int fieldId, String text) {
        // The popup is not part of the activity's content layout but is attached under the
        // window's decor view, hence the lookups there. The final wait confirms the popup wrote
        // the text back into the field.
        click(activity, fieldId);
        View popup = activity.getWindow().getDecorView().findViewById(R.id.et_popup_text);
        ((TextView) popup).setText(text);
        activity.getWindow().getDecorView().findViewById(R.id.btn_popup_ok).performClick();
        waitUntil("popup text in field", () -> text.contentEquals(((TextView) activity.findViewById(fieldId)).getText()));
    }

    private JsonObject record(String table, int id) {
        // Holds the server's monitor while iterating, so the table is not changed under the loop
        // by server work. Returns the first record with the id, or null if there is none.
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray(table)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * All records whose integer field equals the value; an empty list means none, which the
     * sign-in tests use to prove nothing was stored.
     */
    private List<JsonObject> records(String table, String field, int value) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray(table)) {
                if (e.getAsJsonObject().get(field).getAsInt() == value) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The time picker shown by the field: date and time set, then its sure button. */
    private static void pickTime(Activity activity, int fieldId, Calendar when) {
        // `Calendar.MONTH` is zero-based, as `DatePicker.updateDate` expects, so the month passes
        // through unchanged. Seconds are never set, which is why the publish test compares times
        // only to the minute.
        click(activity, fieldId);
        TimePickerDialog picker = dialog(activity, TimePickerDialog.class);
        views(picker.getView(), DatePicker.class).get(0)
                .updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = views(picker.getView(), TimePicker.class).get(0);
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
        withText(picker.getView(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ J27

    @Test
    public void browseActivitiesByCategoryAndYearOpenOneWithPhotosAndLog() {
        Activity list = meetingList();
        // `row` waits for the first load; `rowTexts` below does not wait, so this call must come
        // first.
        row(list, R.id.rv_meetting, "支委会：年度工作部署");
        List<String> texts = rowTexts(list, R.id.rv_meetting);
        assertTrue(texts.contains("2023年第四季度党员大会"));
        assertTrue(texts.contains("已驳回"));
        // At first, rows of another category and the row titled 第二支部党员大会 are absent from the list.
        assertFalse(texts.contains("主题党日：参观革命纪念馆"));
        assertFalse(texts.contains("第二支部党员大会"));

        // After tapping the category tab, the test first waits for a row of that category, then
        // waits until a 三会一课 row disappears, so it does not read a half-swapped list.
        row(list, R.id.rv_top, "主题党日").performClick();
        row(list, R.id.rv_meetting, "主题党日：参观革命纪念馆");
        waitUntil("category 2 only", () -> !rowTexts(list, R.id.rv_meetting).contains("2023年第四季度党员大会"));
        // Switching back to the first category before the year filter, so the later checks see
        // 三会一课 rows restricted by year.
        row(list, R.id.rv_top, "三会一课").performClick();

        click(list, R.id.tv_year);
        // The year picker is a plain `AlertDialog` holding a `NumberPicker`; the positive button
        // applies the chosen value.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(picker);
        views(picker.getWindow().getDecorView(), NumberPicker.class).get(0).setValue(2023);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForText(list, "2023");
        // The filter has applied only when the row with no 2023 in its title is gone; the 2023 row
        // must still be there.
        waitUntil("2023 only", () -> !rowTexts(list, R.id.rv_meetting).contains("支委会：年度工作部署"));
        assertTrue(rowTexts(list, R.id.rv_meetting).contains("2023年第四季度党员大会"));

        Activity detail = openActivity(list, "2023年第四季度党员大会");
        // The expected count comes from the server's users whose `zhibu_id` is 1. With 5 such
        // users the line reads 应到5人，实到2人，请假0人，未到3人，列席2人, where 未到 is members minus the 2 present.
        int members = 0;
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("users")) {
            members += e.getAsJsonObject().get("zhibu_id").getAsInt() == 1 ? 1 : 0;
        }
        waitForText(detail, "应到" + members + "人，实到2人，请假0人，未到" + (members - 2) + "人，列席2人");
        waitForText(detail, "会议内容充实，收获很大。");
        assertTrue(screenTexts(detail).contains("和平里街道党群服务中心二楼"));
        // A note stored on the activity must not appear on the detail screen.
        assertFalse(screenTexts(detail).contains("只给自己看的笔记。"));
        // over, so no join or leave
        assertEquals(View.GONE, detail.findViewById(R.id.btn_join).getVisibility());

        // Clicking the second photo must open `DragPhotoActivity` with that photo's path in the
        // `img` extra.
        RecyclerView pics = detail.findViewById(R.id.rv_pic);
        waitUntil("two photos", () -> pics.getChildCount() == 2);
        pics.getChildAt(1).performClick();
        Activity photo = next(detail);
        assertTrue(photo instanceof DragPhotoActivity);
        assertEquals("/uploads/huodong/1_2.jpg", photo.getIntent().getStringExtra("img"));
    }

    /** Pulls the list (down with autoRefresh, up with autoLoadMore) and lets the spinner run its course. */
    private static void pull(SmartRefreshLayout refresh, BooleanSupplier gesture) {
        // The gesture returns whether the pull began. `idleFor` then advances the main looper's
        // clock 2 seconds so animations and delayed callbacks run. The final state must be `None`,
        // meaning the spinner finished and did not stay stuck.
        assertTrue("pull started", gesture.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RefreshState.None, refresh.getState());
    }

    @Test
    public void withoutCategoriesPullingTheListDoesNothing() {
        // Empties the category table in place, while holding the server's lock, before the list
        // opens, so the list's first category request gets an empty answer.
        synchronized (server) {
            JsonArray categories = server.data().getAsJsonArray("huodongcategory");
            while (categories.size() > 0) categories.remove(0);
        }
        Activity list = meetingList();
        // the empty category answer has come (the app says it could not use it)
        waitForText(list, "服务器竟然出错了!");
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        // Pulling down and then up must neither finish the screen nor create an adapter, and the
        // publish button stays hidden without a category.
        pull(refresh, refresh::autoRefresh);
        pull(refresh, refresh::autoLoadMore);
        assertFalse(list.isFinishing());
        assertNull(((RecyclerView) list.findViewById(R.id.rv_meetting)).getAdapter());
        assertEquals(View.GONE, list.findViewById(R.id.tv_release).getVisibility());
    }

    // ------------------------------------------------------------------ J28

    @Test
    public void publishActivityAtANewPlaceWithTimesAndAPicture() throws Exception {
        // The picker and upload steps need storage and camera permissions; Robolectric grants them
        // without a dialog.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A real 40×30 PNG is written to the cache dir and queued in `MatisseActivity.pending`, so
        // the picker screen has a file to offer; the `@After` method empties that list.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meeting.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MatisseActivity.pending.add(picture.getAbsolutePath());

        Activity list = meetingList();
        waitUntil("release button", () -> list.findViewById(R.id.tv_release).getVisibility() == View.VISIBLE);
        click(list, R.id.tv_release);
        Activity add = next(list);
        assertTrue(add instanceof AddMeetingActivity);
        // Kept to deliver the add screen's result back to the list at the end, since Robolectric
        // does not route results between activities by itself.
        Intent addIntent = add.getIntent();

        popupType(add, R.id.tv_title, "学习新党章专题会");
        popupType(add, R.id.tv_num, "3");
        popupType(add, R.id.tv_record, "李四");
        popupType(add, R.id.tv_carry, "张三");
        type(add, R.id.et_content, "逐章学习新党章。");

        // Start is two days ahead at 09:30 and end is two hours later at 11:30, so both lie in the
        // future.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 30);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 2);
        pickTime(add, R.id.tv_start_time, start);
        pickTime(add, R.id.tv_end_time, end);

        // the places come from the backend; "其他" opens the new-place dialog
        shadowOf(Looper.getMainLooper()).idle();
        // The address list comes from the backend, so the field is clicked again until the choices
        // including 其他 appear.
        waitUntil("places", () -> {
            click(add, R.id.tv_address);
            View decor = add.getWindow().getDecorView();
            return texts(decor).contains("其他");
        });
        assertTrue(texts(add.getWindow().getDecorView()).contains("党员活动室"));
        withText(add.getWindow().getDecorView(), "其他").performClick();
        AddMeetingDialogFragment placeDialog = dialog(add, AddMeetingDialogFragment.class);
        ((TextView) placeDialog.getView().findViewById(R.id.et_name)).setText("社区会客厅");
        ((TextView) placeDialog.getView().findViewById(R.id.et_address)).setText("和平里七区12号楼");
        placeDialog.getView().findViewById(R.id.btn_ok).performClick();
        // After confirming a new place, the field shows the place's address, not its name.
        waitUntil("new place chosen", () -> "和平里七区12号楼".contentEquals(((TextView) add.findViewById(R.id.tv_address)).getText()));

        // a picture through the picker
        views(add.findViewById(R.id.pick_pic), View.class).stream()
                .filter(v -> "添加图片".contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()))
                .findFirst().get().performClick();
        // The picker is a separate activity; one checkbox is ticked and confirmed, then its result
        // code and intent are handed to the add screen by hand.
        Activity matisse = next(add);
        Intent pickIntent = matisse.getIntent();
        waitUntil("picker rows", () -> !views(matisse.getWindow().getDecorView(), CheckBox.class).isEmpty());
        views(matisse.getWindow().getDecorView(), CheckBox.class).get(0).performClick();
        withText(matisse.getWindow().getDecorView(), "确定").performClick();
        shadowOf(add).receiveResult(pickIntent, shadowOf(matisse).getResultCode(), shadowOf(matisse).getResultIntent());
        // A real-time sleep, unlike looper idling, lets threads other than the main looper
        // progress; the idle after it runs what they posted back.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        click(add, R.id.btn_submit);
        waitUntil("published", add::isFinishing);
        JsonObject stored = null;
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray("huodong")) {
                if ("学习新党章专题会".equals(e.getAsJsonObject().get("title").getAsString())) stored = e.getAsJsonObject();
            }
        }
        assertNotNull(stored);
        // Category 1 is the one selected by default on the list.
        assertEquals(1, stored.get("category_id").getAsInt());
        assertEquals(3, stored.get("liexirenshu").getAsInt());
        assertEquals("李四", stored.get("jiluren").getAsString());
        assertEquals("张三", stored.get("zhuchiren").getAsString());
        // `bgtime` and `endtime` are stored in seconds; both sides are floored to whole minutes.
        // For example, 09:30:47 picked and 09:30:00 stored give the same minute count.
        assertEquals(start.getTimeInMillis() / 60000, stored.get("bgtime").getAsLong() / 60);
        assertEquals(end.getTimeInMillis() / 60000, stored.get("endtime").getAsLong() / 60);
        // `address_id` must point to the newly created place record, proving the 其他 dialog stored
        // a new place.
        JsonObject place = record("huodongaddress", stored.get("address_id").getAsInt());
        assertEquals("社区会客厅", place.get("title").getAsString());
        JsonArray covers = stored.getAsJsonArray("cover_id");
        assertEquals(1, covers.size());
        // Exactly one cover id, and the server holds a file under it, so the picked image was
        // uploaded.
        assertNotNull(server.file(covers.get(0).getAsString()));

        // Passing the add screen's result to the list makes it reload, after which the new
        // activity appears as a row.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        row(list, R.id.rv_meetting, "学习新党章专题会");
    }

    // ------------------------------------------------------------------ J29

    @Test
    public void signInWithinTheMeetingsDistance() {
        // Location permissions let the detail screen request the fake fix from `LocationClient`.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // about 30 m from the activity room (juli 500 m)
        LocationClient.setTestLocation(39.9590, 116.4177, "和平里");
        Activity list = meetingList();
        Activity detail = openActivity(list, "支委会：年度工作部署");
        waitUntil("join button", () -> detail.findViewById(R.id.btn_join).getVisibility() == View.VISIBLE);
        // Advances the main looper clock 1.6 s before tapping, so work the detail screen has
        // scheduled with a delay up to that has run before the join.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        click(detail, R.id.btn_join);
        waitForToast("已参会");
        // Exactly one sign-in record for activity 2, and its `uid` is 1.
        assertEquals(1, records("huodongbaodao", "huodong_id", 2).size());
        assertEquals(1, records("huodongbaodao", "huodong_id", 2).get(0).get("uid").getAsInt());
    }

    @Test
    public void signInOutOfRangeIsRefused() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // about 5 km away
        LocationClient.setTestLocation(39.9150, 116.4040, "天安门");
        Activity list = meetingList();
        Activity detail = openActivity(list, "支委会：年度工作部署");
        waitUntil("join button", () -> detail.findViewById(R.id.btn_join).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        click(detail, R.id.btn_join);
        // An out-of-range join shows a message on the screen and stores no sign-in record.
        waitForText(detail, "未进入会议室范围");
        assertTrue(records("huodongbaodao", "huodong_id", 2).isEmpty());
    }

    // ------------------------------------------------------------------ J30

    @Test
    public void askForLeave() {
        Activity list = meetingList();
        Activity detail = openActivity(list, "党课：新时代党员的责任");
        waitUntil("leave button", () -> detail.findViewById(R.id.btn_leave).getVisibility() == View.VISIBLE);
        click(detail, R.id.btn_leave);
        LeaveDialogFragment leave = dialog(detail, LeaveDialogFragment.class);
        // The second radio button of the leave dialog gives leave type 2.
        views(leave.getView(), RadioButton.class).get(1).performClick();
        ((TextView) leave.getView().findViewById(R.id.et_content)).setText("出差在外地");
        leave.getView().findViewById(R.id.btn_ok).performClick();
        // Submitting stores the leave and closes the detail screen, so finishing marks success.
        waitUntil("leave stored and screen closed", detail::isFinishing);
        List<JsonObject> leaves = records("huodongqingjia", "huodong_id", 3);
        assertEquals(1, leaves.size());
        assertEquals("出差在外地", leaves.get(0).get("content").getAsString());
        assertEquals(2, leaves.get(0).get("type").getAsInt()); // 病假
        assertEquals(1, leaves.get(0).get("uid").getAsInt());
    }

    // ------------------------------------------------------------------ J31

    @Test
    public void postALogEntryAndTheLogShowsIt() {
        Activity list = meetingList();
        Activity detail = openActivity(list, "2023年第四季度党员大会");
        waitUntil("log entry button", () -> detail.findViewById(R.id.tv_release).getVisibility() == View.VISIBLE);
        click(detail, R.id.tv_release);
        AddCommentDialogFragment dialog = dialog(detail, AddCommentDialogFragment.class);
        ((TextView) dialog.getView().findViewById(R.id.et_content)).setText("会后整改清单已落实。");
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        waitForText(detail, "会后整改清单已落实。");
        // Activity 1 has 2 log entries at the start, as `anEmptyLogEntryIsNotSent` shows, so one
        // new entry makes 3.
        assertEquals(3, records("huodongrizhi", "huodong_id", 1).size());
    }

    @Test
    public void anEmptyLogEntryIsNotSent() {
        Activity list = meetingList();
        Activity detail = openActivity(list, "2023年第四季度党员大会");
        waitUntil("log entry button", () -> detail.findViewById(R.id.tv_release).getVisibility() == View.VISIBLE);
        click(detail, R.id.tv_release);
        AddCommentDialogFragment dialog = dialog(detail, AddCommentDialogFragment.class);
        ((TextView) dialog.getView().findViewById(R.id.et_content)).setText("   ");
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        waitForToast("请填写完整");
        assertTrue(dialog.isAdded());
        assertEquals(2, records("huodongrizhi", "huodong_id", 1).size());
    }

    // ------------------------------------------------------------------ J32, J33

    private Activity videoMeetings() {
        Activity main = loggedInMain();
        // The second tab shows the affairs grid, whose 视频会议 entry opens the video meeting list.
        click(main, R.id.rl_tab2);
        row(main, R.id.rv_channel, "视频会议").performClick();
        Activity list = next(main);
        assertTrue(list instanceof VMeetingListActivity);
        return list;
    }

    /** Another participant in the same channel, as a second device would be. */
    private static AliRtcEngine participant(String channel, String uid) {
        // Joins the channel as a separate participant with placeholder auth values; the timestamp
        // is in seconds, one hour ahead. The display name is `uid` followed by the uid, and the
        // engine is returned so the test can make it leave.
        AliRtcEngine engine = AliRtcEngine.getInstance(RuntimeEnvironment.getApplication());
        AliRtcAuthInfo auth = new AliRtcAuthInfo();
        auth.setAppid("dangjian-rtc-app");
        auth.setUserId(uid);
        auth.setNonce("n");
        auth.setToken("t");
        auth.setTimestamp(System.currentTimeMillis() / 1000 + 3600);
        auth.setGslb(new String[]{"https://rtc-gslb.example"});
        auth.setConferenceId(channel);
        engine.setAutoPublish(true, true);
        engine.joinChannel(auth, "uid" + uid);
        return engine;
    }

    private static int gridSize(Activity chat) {
        // Idles so join and leave callbacks have updated the adapter. It assumes the grid already
        // has an adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) chat.findViewById(R.id.chart_content_userlist)).getAdapter().getItemCount();
    }

    @Test
    public void holdAVideoMeetingThatClosesWhenTheLastOneLeaves() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = videoMeetings();
        // Waiting for an existing meeting row ensures the list has loaded before the publish
        // button is clicked.
        row(list, R.id.rv_data, "支部书记线上碰头会(1人)");
        click(list, R.id.tv_release);
        Activity add = next(list);
        assertTrue(add instanceof AddVMeetingActivity);
        Intent addIntent = add.getIntent();
        // The add screen opens with a notice dialog saying the meeting closes when the last
        // participant leaves; it is dismissed before typing.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(texts(notice.getWindow().getDecorView()).contains("当会议内最后一个人离开时，会议将被关闭"));
        notice.dismiss();

        popupType(add, R.id.tv_title, "临时支委会");
        type(add, R.id.et_content, "商议近期活动安排");
        click(add, R.id.btn_submit);
        waitUntil("meeting created", add::isFinishing);
        // The new meeting gets id 3, since the table starts with two meetings, as
        // `aVideoMeetingNeedsATitle` checks.
        JsonObject meeting = record("huiyi", 3);
        assertEquals("临时支委会", meeting.get("title").getAsString());
        String channel = meeting.get("channelid").getAsString();

        // Delivering the add result makes the list open the chat screen for the new channel.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        Activity chat = next(list);
        assertTrue(chat instanceof VMeetingChatActivity);
        assertEquals(channel, chat.getIntent().getStringExtra("channel"));
        // The backend's user list for the meeting becomes exactly the creator's uid 1.
        waitUntil("host joined the meeting", () -> record("huiyi", 3).getAsJsonArray("users").toString().equals("[1]"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> services = new ArrayList<>();
        // Drains every service start the app recorded; the chat screen must have started
        // `ForegroundService`.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.contains(ForegroundService.class.getName()));

        AliRtcEngine lisi = participant(channel, "2");
        // The grid counts the other participants only: 1 while lisi is in, 0 after lisi leaves.
        waitUntil("lisi in the grid", () -> gridSize(chat) == 1);
        lisi.leaveChannel();
        waitUntil("lisi gone", () -> gridSize(chat) == 0);

        chat.onBackPressed();
        // Leaving as the last participant sets the meeting's `status` to 1, meaning closed.
        waitUntil("meeting closed", () -> record("huiyi", 3).get("status").getAsInt() == 1);
    }

    @Test
    public void joinAnOpenMeetingThatStaysOpenWhileOthersRemain() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // wangwu, uid 3, is already in the open meeting's channel before the user arrives.
        AliRtcEngine wangwu = participant("dj-open-0002", "3");
        Activity list = videoMeetings();
        row(list, R.id.rv_data, "支部书记线上碰头会(1人)").performClick();
        Activity chat = next(list);
        assertTrue(chat instanceof VMeetingChatActivity);
        waitUntil("wangwu in the grid", () -> gridSize(chat) == 1);
        // Users are listed in join order, so wangwu's 3 comes before the user's 1.
        waitUntil("joined at the backend", () -> record("huiyi", 2).getAsJsonArray("users").toString().equals("[3,1]"));

        chat.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // With wangwu still in the channel, leaving must keep `status` at 0; wangwu leaves only
        // after the check.
        assertEquals(0, record("huiyi", 2).get("status").getAsInt());
        wangwu.leaveChannel();
    }

    /** Starts the chat screen the list opened, keeping its controller to end it as the system would. */
    private static ActivityController<VMeetingChatActivity> chatOpenedBy(Activity list) {
        // Polls the list's started intents until the chat intent appears, then builds the chat
        // screen from it with its own controller, so the test can drive its lifecycle. `setup`
        // runs create, start and resume.
        Intent[] intent = {null};
        waitUntil("the chat started", () -> (intent[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(VMeetingChatActivity.class.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(VMeetingChatActivity.class, intent[0]).setup();
    }

    @Test
    public void aMeetingScreenEndedByTheSystemLeavesAndClosesTheMeeting() {
        grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity list = videoMeetings();
        // no other participant is in its channel, so the user is the last one in it
        row(list, R.id.rv_data, "支部书记线上碰头会(1人)").performClick();
        ActivityController<VMeetingChatActivity> chat = chatOpenedBy(list);
        waitUntil("joined at the backend", () -> record("huiyi", 2).getAsJsonArray("users").toString().equals("[3,1]"));
        shadowOf(Looper.getMainLooper()).idle();

        // finished and destroyed by the system, not through the back button
        chat.get().finish();
        chat.pause().stop().destroy();
        waitUntil("meeting closed", () -> record("huiyi", 2).get("status").getAsInt() == 1);
    }

    @Test
    public void viewAPastVideoMeeting() {
        Activity list = videoMeetings();
        // A meeting with 3 participants in its row opens the log screen, not the chat.
        row(list, R.id.rv_data, "季度工作视频例会(3人)").performClick();
        Activity log = next(list);
        assertTrue(log instanceof VMeetingLogActivity);
        waitForText(log, "通报季度工作进展，布置下季度任务。");
        List<String> texts = screenTexts(log);
        assertTrue(texts.contains("季度工作视频例会"));
        // The log shows the meeting's title, its summary, its participant count and each
        // participant's user name.
        assertTrue(texts.contains("zhangsan"));
        assertTrue(texts.contains("3人"));
        assertTrue(texts.contains("lisi"));
        assertTrue(texts.contains("wangwu"));
    }

    @Test
    public void aVideoMeetingNeedsATitle() {
        Activity list = videoMeetings();
        click(list, R.id.tv_release);
        Activity add = next(list);
        // The notice dialog shown on opening must be dismissed before the form can be used.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(add, R.id.et_content, "没有标题的会议");
        click(add, R.id.btn_submit);
        waitForText(add, "请将信息填写完整");
        // Without a title, the form stays open with a message and the meeting table keeps its two
        // records.
        assertFalse(add.isFinishing());
        assertEquals(2, server.data().getAsJsonArray("huiyi").size());
    }
}
