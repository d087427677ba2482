/*
 * Drives the joining flows under Robolectric against the test backend held in server. It covers
 * the organisation application filled from popups and sent with the located address, and the
 * branch list that opens it. It also covers the membership steps: the recorded prologue, step
 * forms, review states, picture attachments and the oath replay. Tests seed step records, tokens
 * and recordings directly into the server's data under its lock, then log in, open the affairs
 * grid's entry and assert on screens, toasts and stored records. The test location is cleared
 * after each test, and the picker's pending files after each pick.
 */
package mg.dangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.location.LocationClient;
import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lxj.xpopup.core.BasePopupView;
import com.zhihu.matisse.ui.MatisseActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import mg.dangjian.activity.ApplyOrgActivity;
import mg.dangjian.activity.FindOrgActivity;
import mg.dangjian.activity.JoinPartyActivity;
import mg.dangjian.activity.LoginActivity;
import mg.dangjian.activity.PartyPrologueActivity;
import mg.dangjian.activity.SplashActivity;
import mg.dangjian.service.RecordingService;
import mg.dangjian.system.AppConfig;

/** Joining: applying to join an organisation (J34), applying for party membership (J35). */
public class JoiningTest extends AppTestBase {

    /**
     * The address the test location reports; an application must store this same text.
     */
    private static final String ADDRESS = "北京市东城区建国门内大街1号";

    @After
    public void forgetLocation() {
        // Cleared after every test, so a position set by one test never reaches the next.
        LocationClient.clearTestLocation();
    }

    // ------------------------------------------------------------------ helpers

    private void grant(String... permissions) {
        // Granted on the application's shadow, so every activity started afterwards sees the
        // grants.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Lets animations and delayed posts of the main looper run for the given time. */
    private static void idleFor(long millis) {
        // Unlike a plain idle, this moves the looper's clock forward, so posts delayed by up to
        // millis run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits for the app's threads while the main looper runs only what is due now: its clock
     * stays where it is, so delayed posts wait.
     */
    private static void waitHoldingTheClock(String what, BooleanSupplier condition) throws InterruptedException {
        // A 30 s wall-clock limit; the looper's own clock does not move in this loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // idle runs only tasks due at the current looper time, so a post delayed by even a few
            // milliseconds waits. The 20 ms sleep gives background threads real time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Types into the shared bottom text popup that a tap opened, and confirms it. */
    private static void answerPopup(Activity activity, String text) {
        // The popup is attached to the activity's decor view, so its fields are looked up there.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        EditText edit = decor.findViewById(R.id.et_popup_text);
        assertNotNull("the text popup is open", edit);
        edit.setText(text);
        // The idle lets the OK click's posted work run, so the typed value is on screen when the
        // caller checks.
        decor.findViewById(R.id.btn_popup_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (ToastUtils shows its own view in the Toast). */
    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // ShadowToast's text is null when the toast carries a custom view, so the first text
        // inside that view is used instead. The result is null if there is no toast or the view
        // holds no text.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        List<String> texts = texts(toast.getView());
        return texts.isEmpty() ? null : texts.get(0);
    }

    /** The affairs tab, then its grid entry 发展党员 (served by the backend's navigation). */
    private static void openPartyDevelopment(Activity main) {
        click(main, R.id.rl_tab2);
        // The grid's items come from the backend, so the entry is polled for before it is clicked.
        waitUntil("the affairs grid", () -> itemWithText(main.findViewById(R.id.rv_channel), "发展党员") != null);
        itemWithText(main.findViewById(R.id.rv_channel), "发展党员").performClick();
    }

    private static View itemWithText(RecyclerView list, String text) {
        if (list == null) return null;
        // Only the RecyclerView's attached children are searched, so an entry that is not laid out
        // is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps an entry of the list popup that is open over the activity. */
    private static void choose(Activity activity, String text) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The newest popup is taken to be the decor's last child; the assert fails if that child
        // is not a popup.
        View popup = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue("a popup is open", popup instanceof BasePopupView);
        View item = viewWithText(popup, text);
        assertNotNull(text + " in the popup", item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View viewWithText(View view, String text) {
        // Matches a TextView whose whole text equals text, searching depth-first and returning the
        // first hit.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets work on other threads (file compression) finish, idling the main looper meanwhile. */

    /** A step record of the user as the backend keeps it (status 0 under review, 1 passed, -1 rejected). */
    private void putStep(int uid, int step, int status, String opinion) {
        // Backend times are seconds. The record was created one day (86400 s) ago; a reviewed
        // record (status not 0) gets now as its review time, while a pending one keeps 0.
        long now = System.currentTimeMillis() / 1000;
        JsonObject r = new JsonObject();
        r.addProperty("uid", uid);
        r.addProperty("buzhouid", step);
        r.addProperty("status", status);
        r.addProperty("create_time", now - 86400);
        r.addProperty("shenhetime", status == 0 ? 0 : now);
        r.addProperty("shenheyijian", opinion);
        // Empty content and cover_id arrays, which tests fill later where they need them.
        r.add("content", new JsonArray());
        r.add("cover_id", new JsonArray());
        // Appends without looking for an existing record, and stepRecord returns only the first
        // match for a user and step.
        synchronized (server) {
            server.data().getAsJsonArray("dangyuanfazhan").add(r);
        }
    }

    /** The reviewer's verdict on the user's step, as the backend's reviewers record it. */
    private void review(int uid, int step, int status, String opinion) {
        synchronized (server) {
            // The record must already exist, since stepRecord returns null otherwise. The nested
            // lock on server is re-entrant.
            JsonObject r = stepRecord(uid, step);
            r.addProperty("status", status);
            r.addProperty("shenheyijian", opinion);
            // Review time in seconds, as putStep sets it for a reviewed record.
            r.addProperty("shenhetime", System.currentTimeMillis() / 1000);
        }
    }

    private JsonObject stepRecord(int uid, int step) {
        synchronized (server) {
            // A linear scan in array order; the result is null when the user has no record for
            // that step.
            for (JsonElement e : server.data().getAsJsonArray("dangyuanfazhan")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("uid").getAsInt() == uid && r.get("buzhouid").getAsInt() == step) return r;
            }
            return null;
        }
    }

    private static String contentValue(JsonObject record, String name) {
        for (JsonElement e : record.getAsJsonArray("content")) {
            // Content entries are objects with name and value; the result is null when no entry
            // has the name.
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) return e.getAsJsonObject().get("value").getAsString();
        }
        return null;
    }

    private JsonArray applications() {
        synchronized (server) {
            // A deep copy, so assertions read a snapshot after the lock is released while the
            // server may still write.
            return server.data().getAsJsonArray("zhaozuzhi").deepCopy();
        }
    }

    // ------------------------------------------------------------------ J34

    @Test
    public void applyToJoinAnOrganisationFromTheHomeTile() {
        // The form's address comes from the location, so permissions and a position are set before
        // the app starts.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationClient.setTestLocation(39.9087, 116.3975, ADDRESS);
        Activity main = loggedInMain();
        click(main, R.id.ll_zzz);
        Activity apply = next(main);
        assertTrue(apply instanceof ApplyOrgActivity);
        // The address on screen shows the location has arrived before the form is filled.
        waitForText(apply, ADDRESS);

        // Each cell opens the shared text popup, and answerPopup fills and confirms it before the
        // next cell is tapped.
        click(apply, R.id.cl_name);
        answerPopup(apply, "王小明");
        click(apply, R.id.cL_id_num);
        answerPopup(apply, "110101199001011234");
        click(apply, R.id.cL_phone);
        answerPopup(apply, "13900000009");
        assertTrue(screenTexts(apply).containsAll(Arrays.asList("王小明", "110101199001011234", "13900000009")));

        click(apply, R.id.btn_ok);
        // A sent application closes the form.
        waitUntil("the application sent", apply::isFinishing);
        assertEquals("申请成功", toastText());
        JsonArray stored = applications();
        // Exactly one application is stored, holding the typed fields and the located address
        // unchanged.
        assertEquals(1, stored.size());
        JsonObject a = stored.get(0).getAsJsonObject();
        assertEquals("王小明", a.get("username").getAsString());
        assertEquals("110101199001011234", a.get("shenfenzheng").getAsString());
        assertEquals("13900000009", a.get("mobile").getAsString());
        assertEquals(ADDRESS, a.get("address").getAsString());
    }

    @Test
    public void applicationWithoutTheLocatedAddressIsIncompleteFromLogin() {
        // no location permission: no address arrives, so the form stays incomplete
        storeToken(1, "token-old", 0);
        // With the token stored above, the splash still leads to the login screen, which the next
        // assert checks.
        Activity login = next(launch(SplashActivity.class, new Intent()));
        assertTrue(login instanceof LoginActivity);
        click(login, R.id.btn_apply_org);
        Activity apply = next(login);
        assertTrue(apply instanceof ApplyOrgActivity);
        click(apply, R.id.cl_name);
        answerPopup(apply, "王小明");
        // The name is typed but there is no address: the form reports itself incomplete, stays
        // open and sends nothing.
        click(apply, R.id.btn_ok);
        waitForText(apply, "信息不完整");
        assertFalse(apply.isFinishing());
        assertEquals(0, applications().size());
    }

    @Test
    public void findOrganisationListsTheBranchesAndOpensTheApplication() {
        // nothing in the app opens this screen, so it is started directly, with the backend's
        // address the app's start would have set
        AppConfig.baseUrl = server.baseUrl();
        Activity find = launch(FindOrgActivity.class, new Intent());
        waitForText(find, "第一党支部");
        assertTrue(screenTexts(find).contains("地址:" + ADDRESS));
        RecyclerView list = find.findViewById(R.id.rv_data);
        // Five rows are expected from the backend's data.
        assertEquals(5, list.getAdapter().getItemCount());
        // Tapping the first row opens the application form.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(next(find) instanceof ApplyOrgActivity);
    }

    // ------------------------------------------------------------------ J35

    @Test
    public void prologueIsRecordedReplayedAndUploadedBeforeTheFirstStep() throws Exception {
        // lisi (user 2) is no member and has not started: the entry opens the prologue
        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // User 2 is not a member and has no step records, so the entry leads to the prologue.
        Activity main = loggedInMain(2);
        openPartyDevelopment(main);
        Activity prologue = next(main);
        assertTrue(prologue instanceof PartyPrologueActivity);
        assertTrue(screenTexts(prologue).contains("lisi"));

        // Cleared so that the next started service is the one the record button starts.
        shadowOf((Application) RuntimeEnvironment.getApplication()).clearStartedServices();
        click(prologue, R.id.btn_record);
        Intent recording = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RecordingService.class.getName(), recording.getComponent().getClassName());
        // the system runs the service, whose MediaRecorder (Robolectric's) records into the file;
        // the microphone's bytes are what this test writes there
        ServiceController<RecordingService> service =
                Robolectric.buildService(RecordingService.class, recording).create().startCommand(0, 1);
        File audio = new File(PathUtils.getInternalAppCachePath(), "party_prologue.mp3");
        byte[] voice = "the recorded oath".getBytes(StandardCharsets.UTF_8);
        // Writes known bytes to the file the service records into, so the upload can be compared
        // byte for byte.
        Files.write(audio.toPath(), voice);
        settle(200);
        assertTrue(screenTexts(prologue).contains("录音中..."));

        // Finishing the recording stops the service; the controller's destroy then runs its
        // teardown.
        click(prologue, R.id.btn_good);
        assertEquals(RecordingService.class.getName(),
                shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // The recording's path is kept in shared preferences for later screens.
        assertEquals(audio.getPath(), prologue.getSharedPreferences("sp_name_audio", 0).getString("audio_path", null));
        // 600 ms of looper time lets the screen show the recorded file's name.
        idleFor(600);
        assertTrue(screenTexts(prologue).contains("party_prologue.mp3"));

        // replayed through the platform's MediaPlayer
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(audio.getPath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The media info registered above gives that path a 1500 ms duration with no preparation
        // delay. The tap starts playback, showing the progress and hiding the replay control.
        click(prologue, R.id.iv_replay);
        assertEquals(View.VISIBLE, prologue.findViewById(R.id.progress_replay).getVisibility());
        assertEquals(View.GONE, prologue.findViewById(R.id.iv_replay).getVisibility());
        // 2200 ms is past the 1500 ms duration, so playback completes and the replay control
        // returns.
        idleFor(2200);
        // played to its end, the replay control is back
        assertEquals(View.VISIBLE, prologue.findViewById(R.id.iv_replay).getVisibility());

        // Confirming uploads the recording and opens the steps screen.
        click(prologue, R.id.btn_ok);
        Activity steps = next(prologue);
        assertTrue(steps instanceof JoinPartyActivity);
        // The upload is stored as step 0 for user 2, and its first cover path must hold the exact
        // bytes written above.
        JsonObject stored = stepRecord(2, 0);
        assertNotNull(stored);
        String path = stored.getAsJsonArray("cover_id").get(0).getAsString();
        assertTrue(Arrays.equals(voice, server.file(path)));
        // the prologue done, the steps start with step 1's form
        waitForText(steps, "递交入党申请书");
        waitForText(steps, "个人信息");
    }

    @Test
    public void memberIsTurnedAway() {
        Activity main = loggedInMain();
        openPartyDevelopment(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The default logged-in user is a member: a dialog explains this and no activity starts.
        assertEquals("您已经是中国共产党员，请保持积极心态，为人民服务", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void firstStepIsSubmittedAndThenUnderReview() {
        // The prologue (step 0) has passed, so the steps screen opens on step 1's form.
        putStep(2, 0, 1, "");
        Activity main = loggedInMain(2);
        openPartyDevelopment(main);
        Activity steps = next(main);
        assertTrue(steps instanceof JoinPartyActivity);
        waitForText(steps, "个人信息");

        // Clicks until the nation field opens a popup, since the choices must be there before a
        // tap shows them.
        waitUntil("the form's choices", () -> {
            click(steps, R.id.tv_nation);
            ViewGroup decor = (ViewGroup) steps.getWindow().getDecorView();
            return decor.getChildAt(decor.getChildCount() - 1) instanceof BasePopupView;
        });
        choose(steps, "汉族");
        click(steps, R.id.tv_birth_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: 4 is May, so the field shows 1998年5月7日.
        date.updateDate(1998, 4, 7);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(steps, R.id.tv_position);
        choose(steps, "共青团员");
        click(steps, R.id.tv_edu);
        choose(steps, "本科");
        click(steps, R.id.tv_group);
        answerPopup(steps, "第一党支部");
        assertTrue(screenTexts(steps).containsAll(Arrays.asList("汉族", "1998年5月7日", "共青团员", "本科", "第一党支部")));

        // The record is stored with status 0 (under review) and the chosen values under their
        // field names.
        click(steps, R.id.btn_submit);
        waitForText(steps, "审核中...");
        JsonObject stored = stepRecord(2, 1);
        assertEquals(0, stored.get("status").getAsInt());
        assertEquals("汉族", contentValue(stored, "mz_1"));
        assertEquals("1998年5月7日", contentValue(stored, "sr_1"));
        assertEquals("本科", contentValue(stored, "xl_1"));
        assertEquals("第一党支部", contentValue(stored, "szzb_1"));
        // The sex field was never touched, so its default value is stored.
        assertEquals("男", contentValue(stored, "xb_1"));
        // the optional fields left empty are stored empty
        assertEquals("", contentValue(stored, "rtsj_1"));
    }

    @Test
    public void prologueUnderReviewShowsTheFirstStepUnderReview() {
        // Step 0 is still pending (status 0), so the steps screen shows step 1's title as under
        // review.
        putStep(2, 0, 0, "");
        Activity main = loggedInMain(2);
        openPartyDevelopment(main);
        Activity steps = next(main);
        waitForText(steps, "递交入党申请书");
        waitForText(steps, "审核中...");
    }

    @Test
    public void stepWithAMissingFieldIsNotSent() {
        putStep(2, 0, 1, "");
        Activity main = loggedInMain(2);
        openPartyDevelopment(main);
        Activity steps = next(main);
        waitForText(steps, "个人信息");
        // Submitting the empty form only shows a toast; the 300 ms wait below shows no record
        // follows.
        click(steps, R.id.btn_submit);
        assertEquals("请填写完整", toastText());
        settle(300);
        assertNull(stepRecord(2, 1));
    }

    @Test
    public void passedStepLetsTheUserGoOnToTheNext() {
        putStep(2, 0, 1, "");
        // A pending step 1 is then reviewed as passed with an opinion, which the screen shows
        // after the passed prefix.
        putStep(2, 1, 0, "");
        review(2, 1, 1, "材料齐全");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity main = loggedInMain(2);
        openPartyDevelopment(main);
        Activity steps = next(main);
        waitForText(steps, "已通过审核:材料齐全");
        assertEquals("下一步", ((TextView) steps.findViewById(R.id.btn_ok)).getText().toString());

        // The next-step button moves the screen on to step 2, an attachment upload.
        click(steps, R.id.btn_ok);
        waitForText(steps, "附件上传");
        waitForText(steps, "党组织派人谈话");

        // step 2's attachment: picked, then sent
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "talk.png");
        // A 40x40 PNG that decoders can read, used as the attachment.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        pickOnStep(steps, picture);
        // Gives the picked picture's processing time to finish before the submit.
        settle(300);
        click(steps, R.id.btn_submit);
        waitForText(steps, "审核中...");
        JsonObject stored = stepRecord(2, 2);
        assertEquals(0, stored.get("status").getAsInt());
        // The one picked picture is sent as one cover.
        assertEquals(1, stored.getAsJsonArray("cover_id").size());
    }

    @Test
    public void oathStepReplaysTheRecordingFromTheBackendAndConfirmsTheOath() throws Exception {
        // lisi recorded the prologue on another device: the backend holds the recording
        byte[] voice = "the oath read aloud".getBytes(StandardCharsets.UTF_8);
        // Uploads a recording as another device would, through the backend's add endpoint with
        // user 2's token, step id 0 and the file as file[].
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", "token-2").addFormDataPart("id", "0").addFormDataPart("content", "")
                .addFormDataPart("filenameext", "attachment")
                .addFormDataPart("file[]", "party_prologue.mp3", RequestBody.create(MediaType.parse("audio/aac"), voice))
                .build();
        JsonObject t = new JsonObject();
        t.addProperty("uid", 2);
        // A token valid for one hour (3600 s), registered before the request so the endpoint
        // accepts it.
        t.addProperty("expires", System.currentTimeMillis() / 1000 + 3600);
        synchronized (server) {
            server.data().getAsJsonObject("tokens").add("token-2", t);
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(server.baseUrl() + "/api/dangyuanfazhan/add").post(body).build()).execute()) {
            // A status of 1 in the JSON reply means the backend stored the record.
            assertTrue(r.body().string().contains("\"status\":1"));
        }
        // Step 18 has passed with an opinion, so the next step offered is the oath.
        putStep(2, 18, 1, "已编入第一党支部第一党小组");
        File audio = new File(PathUtils.getInternalAppCachePath(), "party_prologue.mp3");
        // With no local copy, the replay must fetch the recording from the backend.
        audio.delete();
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(audio.getPath()),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        Activity main = loggedInMain(2);
        openPartyDevelopment(main);
        Activity steps = next(main);
        waitForText(steps, "已通过审核:已编入第一党支部第一党小组");
        click(steps, R.id.btn_ok);
        waitForText(steps, "入党宣誓");
        waitUntil("the recording's date", () -> ((TextView) steps.findViewById(R.id.tv_file_time)).length() > 0);

        click(steps, R.id.iv_replay);
        // The replay downloads the file first, and its bytes must equal the uploaded ones.
        waitUntil("the recording downloaded", audio::exists);
        waitUntil("the replay", () -> steps.findViewById(R.id.progress_replay).getVisibility() == View.VISIBLE);
        assertTrue(Arrays.equals(voice, Files.readAllBytes(audio.toPath())));

        // Confirming the oath stores step 19 under review.
        click(steps, R.id.btn_ok);
        waitForText(steps, "审核中...");
        assertEquals(0, stepRecord(2, 19).get("status").getAsInt());
    }

    /** Native graphics: the picture decoder rejects the damaged file, as a device's does. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDamagedPictureIsSentAsPickedAlongWithTheOthers() throws Exception {
        // Steps 0 and 1 have passed, so the next step is the attachment upload.
        putStep(2, 0, 1, "");
        putStep(2, 1, 1, "材料齐全");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity main = loggedInMain(2);
        openPartyDevelopment(main);
        Activity steps = next(main);
        waitForText(steps, "已通过审核:材料齐全");
        click(steps, R.id.btn_ok);
        waitForText(steps, "附件上传");

        // a photo, and a damaged one of 200 KB that no decoder reads, so its compression fails
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "talk.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File damaged = new File(RuntimeEnvironment.getApplication().getCacheDir(), "damaged.jpg");
        // 200 × 1024 = 204800 bytes, all set to 7, which is not a valid image, so decoding and
        // compression fail.
        byte[] damagedBytes = new byte[200 * 1024];
        Arrays.fill(damagedBytes, (byte) 7);
        Files.write(damaged.toPath(), damagedBytes);
        pickOnStep(steps, photo, damaged);
        settle(300);
        click(steps, R.id.btn_submit);
        // The submit is not held back by the failed picture.
        assertNotEquals("图片还在进行处理中", toastText());
        waitForText(steps, "审核中...");
        JsonArray covers = stepRecord(2, 2).getAsJsonArray("cover_id");
        // Both pictures are sent in pick order, with the damaged one unchanged as the second
        // cover.
        assertEquals(2, covers.size());
        assertTrue(Arrays.equals(damagedBytes, server.file(covers.get(1).getAsString())));
    }

    /** Picks the files through the step's add cell and the picker stand-in, and hands the pick back. */
    private static void pickOnStep(Activity steps, File... files) {
        // The picker lists the pending paths; the finally block clears them so a later test does
        // not see them.
        for (File file : files) MatisseActivity.pending.add(file.getPath());
        try {
            ViewGroup pick = steps.findViewById(R.id.pick_pic);
            // The add cell is the grid's last child.
            pick.getChildAt(pick.getChildCount() - 1).findViewById(R.id.ii_img).performClick();
            Activity picker = next(steps);
            // Each file is tapped by its name, then the confirm button ends the pick.
            for (File file : files) viewWithText(picker.getWindow().getDecorView(), file.getName()).performClick();
            viewWithText(picker.getWindow().getDecorView(), "确定").performClick();
            // Robolectric does not return an activity result on its own, so the picker's result is
            // delivered to the steps activity here.
            shadowOf(steps).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        } finally {
            MatisseActivity.pending.clear();
        }
    }

    @Test
    public void oathConfirmedJustAfterTheReplayEndsLeavesTheStep() throws Exception {
        // lisi recorded the prologue on this device: the recording is here and on the backend
        putStep(2, 0, 1, "");
        // The step 0 record lists the recording's path as its cover, while the file is also
        // written locally below.
        synchronized (server) {
            stepRecord(2, 0).getAsJsonArray("cover_id").add("/uploads/party_prologue.mp3");
        }
        putStep(2, 18, 1, "已编入第一党支部第一党小组");
        File audio = new File(PathUtils.getInternalAppCachePath(), "party_prologue.mp3");
        Files.write(audio.toPath(), "the oath read aloud".getBytes(StandardCharsets.UTF_8));
        // A 1500 ms duration for the local file, so the shadow player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        Activity main = loggedInMain(2);
        openPartyDevelopment(main);
        Activity steps = next(main);
        waitForText(steps, "已通过审核:已编入第一党支部第一党小组");
        click(steps, R.id.btn_ok);
        waitForText(steps, "入党宣誓");
        waitUntil("the recording's date", () -> ((TextView) steps.findViewById(R.id.tv_file_time)).length() > 0);

        click(steps, R.id.iv_replay);
        assertEquals(View.VISIBLE, steps.findViewById(R.id.progress_replay).getVisibility());
        // the 1.5 s replay ends; its player is reset half a second later
        idleFor(1600);
        // Confirms the oath right after playback ends, before the player's delayed reset.
        click(steps, R.id.btn_ok);
        // Holds the looper clock so the reset, delayed by half a second, cannot run before the
        // state shows.
        waitHoldingTheClock("the step under review", () -> screenTexts(steps).contains("审核中..."));
        // 600 ms then passes the reset, and the step must still be under review.
        idleFor(600);
        assertTrue(screenTexts(steps).contains("审核中..."));
        assertEquals(0, stepRecord(2, 19).get("status").getAsInt());
    }
}
