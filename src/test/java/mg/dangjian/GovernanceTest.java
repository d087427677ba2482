/*
 * Exercises the governance screens from the app's start: approvals, raising and handling whistle
 * cases, following their progress, and filing misconduct reports. Each test reaches its screen
 * through home(), approvalList(), whistleList() or impeach(), then drives it with clicks and
 * typing. returnResult hands a finished child's result back to the parent that started it, because
 * under Robolectric the test must deliver activity results itself. Outcomes are read as deep
 * copies of the test server's JSON arrays, taken under the server's lock. Picture picking goes
 * through MatisseActivity.pending, a static queue of file paths that forgetPicks empties after
 * every test.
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
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.PathUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mg.dangjian.activity.ApprovalDetailActivity;
import mg.dangjian.activity.ApprovalListActivity;
import mg.dangjian.activity.ApprovalTypeActivity;
import mg.dangjian.activity.ImpeachActivity;
import mg.dangjian.activity.PaintActivity;
import mg.dangjian.activity.WhistleDetailActivity;
import mg.dangjian.activity.WhistleInspectActivity;
import mg.dangjian.activity.WhistleListActivity;
import mg.dangjian.activity.WhistleProgressActivity;
import mg.dangjian.activity.WhistleReleaseActivity;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.system.AppConfig;

/** Approvals (J36), whistle cases (J37-J40) and misconduct reports (J41), from the app's start. */
public class GovernanceTest extends AppTestBase {

    /**
     * The queued paths are static, so without clearing them a picture left over from one test
     * would be offered to the next.
     */
    @After
    public void forgetPicks() {
        MatisseActivity.pending.clear();
    }

    // ------------------------------------------------------------------ J36 approvals

    /** Native graphics: the pad is saved through a copy of its drawing cache, a real bitmap there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void approverSignsAndAgreesAndTheItemMovesToDecided() {
        ApprovalListActivity list = approvalList("组织关系转接");
        // There are three tab pages. Page 0 holds pending items and page 1 decided ones, as the
        // move checked at the end of the test shows.
        assertEquals(3, pager(list).getAdapter().getCount());
        waitUntil("pending item", () -> texts(page(list, 0)).contains("李四的组织关系转接申请"));
        clickText(page(list, 0), "李四的组织关系转接申请");
        ApprovalDetailActivity detail = (ApprovalDetailActivity) next(list);
        waitForText(detail, "第二党支部");
        assertTrue(screenTexts(detail).contains("第一党支部"));

        // the signature pad
        click(detail, R.id.iv_paint);
        PaintActivity paint = (PaintActivity) next(detail);
        View pad = paint.findViewById(R.id.paint);
        waitUntil("pad laid out", () -> pad.getWidth() > 0);
        // One stroke of down, move and up at increasing event times gives the pad something to
        // draw before it is saved.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 60, 0));
        click(paint, R.id.tv_save);
        returnResult(detail, paint);
        // The saved signature lands as paint.png in the app's internal files directory and must
        // not be empty.
        assertTrue(new File(PathUtils.getInternalAppFilesPath(), "paint.png").length() > 0);

        type(detail, R.id.et_reason, "同意转入第二党支部");
        click(detail, R.id.btn_ok);
        waitUntil("decision sent", detail::isFinishing);
        // Status 1 is the agreed state. The signature has been uploaded, and qianming names the
        // file under which the server holds it.
        JsonObject item = record("shenpi", 1);
        assertEquals(1, item.get("status").getAsInt());
        assertEquals("同意转入第二党支部", item.get("shenpiyijian").getAsString());
        assertNotNull(server.file(item.get("qianming").getAsString()));

        // Returning the detail's result to the list makes the list reload, so the item leaves the
        // pending page and appears under 我已审批.
        returnResult(list, detail);
        waitUntil("item moved to 我已审批", () -> texts(page(list, 1)).contains("李四的组织关系转接申请")
                && !texts(page(list, 0)).contains("李四的组织关系转接申请"));
    }

    @Test
    public void decisionNeedsAnOpinionAndASignature() {
        // Removing any signature left by an earlier test makes this test run with an opinion but
        // no signature.
        new File(PathUtils.getInternalAppFilesPath(), "paint.png").delete();
        ApprovalListActivity list = approvalList("民生诉求");
        waitUntil("pending item", () -> texts(page(list, 0)).contains("小区路灯维修"));
        clickText(page(list, 0), "小区路灯维修");
        ApprovalDetailActivity detail = (ApprovalDetailActivity) next(list);
        waitForText(detail, "东门路灯已坏一周,夜间出行不便");

        // The first tap, with neither an opinion nor a signature, gets the fill-in prompt.
        click(detail, R.id.btn_ok);
        waitUntil("message", () -> allTexts(detail).contains("请将内容填写完整"));
        type(detail, R.id.et_reason, "已安排维修");
        click(detail, R.id.btn_ok);
        // With the opinion typed but still no signature, the second tap must also be refused. Half
        // a second later the screen is still open and record 2 still has status 0.
        settle(500);
        assertFalse(detail.isFinishing());
        assertEquals(0, record("shenpi", 2).get("status").getAsInt());
    }

    @Test
    public void transferRejectsWithTransferAndMovesTheApplicant() {
        ApprovalListActivity list = approvalList("组织关系转接");
        waitUntil("pending item", () -> texts(page(list, 0)).contains("李四的组织关系转接申请"));
        clickText(page(list, 0), "李四的组织关系转接申请");
        ApprovalDetailActivity detail = (ApprovalDetailActivity) next(list);
        waitForText(detail, "第二党支部");
        Button transfer = detail.findViewById(R.id.btn_extra);
        assertTrue(transfer.isShown());
        assertEquals("流转", transfer.getText().toString());
        transfer.performClick();
        // the branch search screen (J21) hands back the chosen branch under request code 103
        shadowOf(detail).callOnActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("id", 3));
        waitUntil("transfer done", detail::isFinishing);

        JsonObject item = record("shenpi", 1);
        assertEquals(-1, item.get("status").getAsInt());
        assertEquals("流转", item.get("shenpiyijian").getAsString());
        assertEquals(3, user(2).get("zhibu_id").getAsInt());
    }

    @Test
    public void channelJaltaroHidesTransfer() {
        ApprovalListActivity list = approvalList("组织关系转接");
        // AppConfig.channel is static. It is changed only after the list is open and restored in
        // finally, so later tests see the original value.
        String channel = AppConfig.channel;
        AppConfig.channel = "jaltaro";
        try {
            waitUntil("pending item", () -> texts(page(list, 0)).contains("李四的组织关系转接申请"));
            clickText(page(list, 0), "李四的组织关系转接申请");
            ApprovalDetailActivity detail = (ApprovalDetailActivity) next(list);
            waitForText(detail, "第二党支部");
            assertFalse(detail.findViewById(R.id.btn_extra).isShown());
            assertTrue(detail.findViewById(R.id.btn_ok).isShown());
        } finally {
            AppConfig.channel = channel;
        }
    }

    /** A transfer of an application someone has decided meanwhile: the server refuses it, the wait dialog goes. */
    @Test
    public void transferOfAnApplicationDecidedMeanwhileClosesTheWaitDialog() {
        ApprovalListActivity list = approvalList("组织关系转接");
        waitUntil("pending item", () -> texts(page(list, 0)).contains("李四的组织关系转接申请"));
        clickText(page(list, 0), "李四的组织关系转接申请");
        ApprovalDetailActivity detail = (ApprovalDetailActivity) next(list);
        waitForText(detail, "第二党支部");
        // Keeps the applicant's branch so the end of the test can check that the refused transfer
        // left it unchanged.
        int branch = user(2).get("zhibu_id").getAsInt();
        // Flipping record 1 to status 1 under the server's lock keeps the change from interleaving
        // with a request being served.
        synchronized (server) { // decided meanwhile (agreed) while the screen is open
            for (JsonElement e : server.data().getAsJsonArray("shenpi")) {
                if (e.getAsJsonObject().get("id").getAsInt() == 1) e.getAsJsonObject().addProperty("status", 1);
            }
        }

        click(detail, R.id.btn_extra);
        shadowOf(detail).callOnActivityResult(103, Activity.RESULT_OK, new Intent().putExtra("id", 3));
        // The wait dialog is captured as soon as the transfer is sent, so its closing can be
        // checked after the server refuses.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(texts(wait.getWindow().getDecorView()).contains("请稍候..."));
        waitUntil("message", () -> allTexts(detail).contains("该申请已审批"));
        assertFalse("the wait dialog is closed", wait.isShowing());
        assertFalse(detail.isFinishing());
        assertEquals(1, record("shenpi", 1).get("status").getAsInt());
        // Neither the item's status nor the applicant's branch has changed.
        assertEquals(branch, user(2).get("zhibu_id").getAsInt());
    }

    // ------------------------------------------------------------------ J37 raise a case

    @Test
    public void raiseACaseFromTheAffairsTab() {
        WhistleListActivity list = whistleList();
        TextView release = list.findViewById(R.id.tv_release);
        // The release button only appears once the screen has allowed raising a case.
        waitUntil("release allowed", release::isShown);
        assertEquals("吹哨", release.getText().toString());
        release.performClick();
        WhistleReleaseActivity form = (WhistleReleaseActivity) next(list);
        // Categories come from the server as options inside rg_type, and the form can't be filled
        // until 环境整治 appears.
        waitUntil("categories", () -> find(form.findViewById(R.id.rg_type), "环境整治") != null);

        raiseRubbishCollection(form);
        click(form, R.id.tv_add_confirm);
        // The confirmer chooser is a dialog fragment. Both picked users are confirmed with its OK
        // button and are then listed side by side in rv_confirm.
        View confirmers = dialogView(form);
        waitUntil("users", () -> find(confirmers, "王五") != null);
        clickText(confirmers, "王五");
        clickText(confirmers, "赵六");
        confirmers.findViewById(R.id.btn_ok).performClick();
        waitUntil("confirmers shown side by side", () -> texts(form.findViewById(R.id.rv_confirm)).containsAll(Arrays.asList("王五", "赵六")));
        // 城管科 comes pre-checked among the target departments. The stored case then holds keshi
        // [11] and the two picked confirmers as [3,4].
        assertTrue(((CheckBox) find(form.findViewById(R.id.rg_target), "城管科")).isChecked());

        click(form, R.id.btn_ok);
        waitUntil("case raised", form::isFinishing);
        JsonObject raised = last("chuishao");
        assertEquals(101, raised.get("category_id").getAsInt());
        assertEquals("小区东门垃圾桶满溢", raised.get("content").getAsString());
        assertEquals("[11]", raised.get("keshi").toString());
        assertEquals("[3,4]", raised.get("querenren").toString());
        assertEquals(1, raised.get("status").getAsInt());

        returnResult(list, form);
        // The list already had one 垃圾清运 case, so two rows with that text mean the new case has
        // been loaded.
        waitUntil("list shows it", () -> count(screenTexts(list), "垃圾清运") == 2);
    }

    /** 提交 tapped before the form has loaded does nothing; a case needing no confirmation goes without confirmers. */
    @Test
    public void raiseACaseThatNeedsNoConfirmation() {
        WhistleListActivity list = whistleList();
        TextView release = list.findViewById(R.id.tv_release);
        waitUntil("release allowed", release::isShown);
        WhistleReleaseActivity form;
        // While the test holds the server's lock the backend can't answer. The form therefore
        // opens without its categories, and a tap on 提交 must do nothing.
        synchronized (server) { // the backend busy: the form's categories have not come yet
            release.performClick();
            form = (WhistleReleaseActivity) next(list);
            assertNull(find(form.findViewById(R.id.rg_type), "环境整治"));
            click(form, R.id.btn_ok);
        }
        waitUntil("categories", () -> find(form.findViewById(R.id.rg_type), "环境整治") != null);
        assertFalse(form.isFinishing());

        raiseRubbishCollection(form);
        // Ticking no-confirmation hides the confirmer section. The stored case then has isqueren 0
        // and an empty querenren array.
        click(form, R.id.cb_no_confirm);
        assertFalse(form.findViewById(R.id.cl_zbqr).isShown());

        click(form, R.id.btn_ok);
        waitUntil("case raised", form::isFinishing);
        JsonObject raised = last("chuishao");
        assertEquals("小区东门垃圾桶满溢", raised.get("content").getAsString());
        assertEquals(0, raised.get("isqueren").getAsInt());
        assertEquals("[]", raised.get("querenren").toString());
        assertEquals("[11]", raised.get("keshi").toString());
    }

    /** Picks 环境整治 → 垃圾清运 on the case form and types the reason. */
    private static void raiseRubbishCollection(WhistleReleaseActivity form) {
        find(form.findViewById(R.id.rg_type), "环境整治").performClick();
        // The item chooser opened from tv_task is waited on until its items, such as 违章搭建, have
        // loaded.
        click(form, R.id.tv_task);
        View chooser = dialogView(form);
        waitUntil("items", () -> find(chooser, "违章搭建") != null);
        find(chooser, "垃圾清运").performClick();
        // Choosing an item writes its name into tv_task, which is how the test knows the choice
        // took.
        waitUntil("item chosen", () -> "垃圾清运".equals(((TextView) form.findViewById(R.id.tv_task)).getText().toString()));
        type(form, R.id.et_reason, "小区东门垃圾桶满溢");
    }

    @Test
    public void aCaseWithoutTheUsersDepartmentDoesNotOpen() {
        WhistleListActivity list = whistleList();
        // Clicking a case outside the user's department shows 无权报到 and starts no activity.
        clickText(list.findViewById(R.id.rv_data), "垃圾清运");
        waitUntil("message", () -> allTexts(list).contains("无权报到"));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ J38 leader approves

    @Test
    public void leaderApprovesACaseToTheDepartments() {
        ApprovalListActivity list = approvalList("吹哨报到");
        waitUntil("pending case", () -> texts(page(list, 0)).contains("垃圾清运"));
        clickText(page(list, 0), "垃圾清运");
        WhistleInspectActivity inspect = (WhistleInspectActivity) next(list);
        waitForText(inspect, "菜市场后门垃圾堆积三天无人清运");
        assertTrue(screenTexts(inspect).contains("【环境整治】垃圾清运"));
        // In the leader's view 王五 comes pre-checked among the department confirmers, and 张三 is
        // offered too.
        CheckBox cityDept = (CheckBox) find(inspect.findViewById(R.id.rg_ksqr), "王五");
        assertTrue(cityDept.isChecked());
        assertNotNull(find(inspect.findViewById(R.id.rg_ksqr), "张三"));

        type(inspect, R.id.et_ldsp, "请两科室三日内处理");
        // cb_db_yes makes the stored isduban 1. Approving also creates two report records in
        // chuishao_baodao for case 1.
        click(inspect, R.id.cb_db_yes);
        click(inspect, R.id.btn_ok);
        waitUntil("decision sent", inspect::isFinishing);
        JsonObject decided = record("chuishao", 1);
        assertEquals(2, decided.get("status").getAsInt());
        assertEquals("请两科室三日内处理", decided.get("lingdaoyijian").getAsString());
        assertEquals(1, decided.get("isduban").getAsInt());
        assertEquals(2, reportsOf(1).size());

        returnResult(list, inspect);
        waitUntil("case moved to 我已审批", () -> texts(page(list, 1)).contains("垃圾清运")
                && !texts(page(list, 0)).contains("垃圾清运"));
    }

    @Test
    public void leaderAgreeingNeedsAnOpinion() {
        ApprovalListActivity list = approvalList("吹哨报到");
        waitUntil("pending case", () -> texts(page(list, 0)).contains("垃圾清运"));
        clickText(page(list, 0), "垃圾清运");
        WhistleInspectActivity inspect = (WhistleInspectActivity) next(list);
        waitForText(inspect, "菜市场后门垃圾堆积三天无人清运");
        click(inspect, R.id.btn_ok);
        // Without an opinion the leader gets 请填写完整, and case 1 stays at status 1.
        waitUntil("message", () -> allTexts(inspect).contains("请填写完整"));
        assertEquals(1, record("chuishao", 1).get("status").getAsInt());
    }

    // ------------------------------------------------------------------ J39 handle an assigned case

    @Test
    public void departmentReportsInAndHandsInProgressWithAPicture() throws IOException {
        WhistleListActivity list = whistleList();
        clickText(list.findViewById(R.id.rv_data), "道路维修");
        WhistleDetailActivity detail = (WhistleDetailActivity) next(list);
        waitForText(detail, "幸福路北段路面塌陷");
        // The department's step buttons only show once the case detail has loaded.
        waitUntil("steps shown", () -> detail.findViewById(R.id.cl_detail).isShown());
        // Step 1 reads 报到 until the department has reported in. After that, each finished step
        // reads 查看.
        assertEquals("报到", ((TextView) detail.findViewById(R.id.btn_step1)).getText().toString());

        click(detail, R.id.btn_step1);
        View step1 = dialogView(detail);
        // Both dates take whatever date the picker opens on, and the measures are typed in the
        // same dialog.
        pickToday(step1, R.id.tv_start_time);
        pickToday(step1, R.id.tv_end_time);
        ((TextView) step1.findViewById(R.id.et_content)).setText("封闭路段,三日内修复");
        step1.findViewById(R.id.btn_ok).performClick();
        waitUntil("reported in", () -> "查看".equals(((TextView) detail.findViewById(R.id.btn_step1)).getText().toString()));
        // Report 21 moves to status 1 and keeps the measures in cuoshi.
        JsonObject report = record("chuishao_baodao", 21);
        assertEquals(1, report.get("status").getAsInt());
        assertEquals("封闭路段,三日内修复", report.get("cuoshi").getAsString());

        click(detail, R.id.btn_step2);
        View step2 = dialogView(detail);
        ((TextView) step2.findViewById(R.id.et_content)).setText("路面已修复");
        // The picture is picked through the step-2 dialog's own picture grid.
        pickPicture(detail, step2.findViewById(R.id.pick_pic));
        step2.findViewById(R.id.btn_ok).performClick();
        waitUntil("progress in", () -> "查看".equals(((TextView) detail.findViewById(R.id.btn_step2)).getText().toString()));
        report = record("chuishao_baodao", 21);
        // Status 2 carries the progress text and one uploaded file that the server holds.
        assertEquals(2, report.get("status").getAsInt());
        assertEquals("路面已修复", report.get("jindu").getAsString());
        assertEquals(1, report.getAsJsonArray("files").size());
        assertNotNull(server.file(report.getAsJsonArray("files").get(0).getAsString()));
    }

    @Test
    public void raiserClosesACaseAllDepartmentsHandled() {
        WhistleListActivity list = whistleList();
        clickText(list.findViewById(R.id.rv_data), "违章搭建");
        WhistleDetailActivity detail = (WhistleDetailActivity) next(list);
        waitForText(detail, "小区楼顶违章搭建");
        Button close = detail.findViewById(R.id.btn_mission_over);
        // For this case the raiser is offered closing it, while the step section stays hidden.
        waitUntil("close offered", close::isShown);
        assertFalse(detail.findViewById(R.id.cl_detail).isShown());

        close.performClick();
        View over = dialogView(detail);
        pickToday(over, R.id.tv_end_time);
        ((TextView) over.findViewById(R.id.et_content)).setText("违建已全部拆除");
        over.findViewById(R.id.btn_ok).performClick();
        waitUntil("closed", detail::isFinishing);
        JsonObject closed = record("chuishao", 3);
        // Closing sets status 3 and isresult 1, and keeps the closing note in beizhu.
        assertEquals(3, closed.get("status").getAsInt());
        assertEquals(1, closed.get("isresult").getAsInt());
        assertEquals("违建已全部拆除", closed.get("beizhu").getAsString());
    }

    // ------------------------------------------------------------------ J40 follow the progress

    @Test
    public void progressOfADepartmentOpensFromTheCase() {
        WhistleListActivity list = whistleList();
        clickText(list.findViewById(R.id.rv_data), "违章搭建");
        WhistleDetailActivity detail = (WhistleDetailActivity) next(list);
        waitForText(detail, "环保科");
        // btn_step1 turning to 查看 shows that the departments' progress has loaded.
        waitUntil("progress loaded", () -> "查看".equals(((TextView) detail.findViewById(R.id.btn_step1)).getText().toString()));

        // row() limits the search to the 环保科 row, so that row's own 查看进展 link is clicked and not
        // another department's.
        find(row(detail.findViewById(R.id.rv_zrr), "环保科"), "查看进展").performClick();
        WhistleProgressActivity progress = (WhistleProgressActivity) next(detail);
        waitForText(progress, "清运建筑垃圾");
        List<String> shown = screenTexts(progress);
        assertTrue(shown.contains("垃圾已清运完毕"));
        assertTrue(shown.contains("责任人: 环保科"));
        assertTrue(shown.contains("领哨人: 赵六"));
        assertTrue(shown.contains("整改时限: 166小时"));
    }

    // ------------------------------------------------------------------ J41 misconduct reports

    @Test
    public void anonymousReportWithAPictureFromTheAffairsTab() throws IOException {
        ImpeachActivity form = anonymousReport();
        // With the anonymous option chosen, the reporter's name section is hidden.
        assertFalse(form.findViewById(R.id.cl_name).isShown());
        pickPicture(form, form.findViewById(R.id.pick_pic));

        click(form, R.id.btn_submit);
        waitUntil("report sent", form::isFinishing);
        JsonObject report = last("jubao");
        // The anonymous report is stored as type 2 with uid 0 and carries the one picked picture.
        assertEquals(2, report.get("type").getAsInt());
        assertEquals("钱某", report.get("beijubaoren").getAsString());
        assertEquals("某街道办", report.get("danwei").getAsString());
        assertEquals("违规收受礼品", report.get("title").getAsString());
        assertEquals("", report.get("jubaoren").getAsString());
        assertEquals(0, report.get("uid").getAsInt());
        assertEquals(1, report.getAsJsonArray("files").size());
    }

    /** The report form filled in for an anonymous report of 钱某. */
    private ImpeachActivity anonymousReport() {
        // Each fillPopup opens the app's popup editor for one field and waits until the typed text
        // has been written back.
        ImpeachActivity form = impeach();
        fillPopup(form, R.id.tv_his_name, "钱某");
        fillPopup(form, R.id.tv_his_unit, "某街道办");
        fillPopup(form, R.id.tv_his_position, "科员");
        fillPopup(form, R.id.tv_title, "违规收受礼品");
        type(form, R.id.et_reason, "春节期间收受购物卡");
        click(form, R.id.rb_anonymous);
        return form;
    }

    @Test
    public void namedReportNeedsTheReportedPersonsDetails() {
        // This is a named report, since the anonymous option is left alone, and the reported
        // person's unit and position are left empty.
        ImpeachActivity form = impeach();
        fillPopup(form, R.id.tv_his_name, "钱某");
        fillPopup(form, R.id.tv_title, "违规收受礼品");
        fillPopup(form, R.id.tv_name, "张三");
        fillPopup(form, R.id.tv_phone, "13800000001");
        type(form, R.id.et_reason, "春节期间收受购物卡");
        click(form, R.id.btn_submit);
        // The form refuses with 请将信息填写完整. Half a second later it is still open and the jubao array
        // is still empty.
        waitUntil("message", () -> allTexts(form).contains("请将信息填写完整"));
        settle(500);
        assertFalse(form.isFinishing());
        assertEquals(0, server.data().getAsJsonArray("jubao").size());
    }

    /** Submit tapped while the picked picture is still being compressed waits for it. */
    @Test
    public void reportSubmittedWhileThePictureIsCompressedWaitsForIt() throws IOException {
        ImpeachActivity form = anonymousReport();
        // choosePicture leaves the picker's result undelivered. Handing it back here lets a submit
        // follow at once, before compression has reported back.
        Activity picker = choosePicture(form, form.findViewById(R.id.pick_pic));
        waitUntil("picker closes", picker::isFinishing);
        shadowOf(form).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        click(form, R.id.btn_submit); // at once: the compression has not reported back yet
        settle(500);
        assertEquals("no report without its picture", 0, server.data().getAsJsonArray("jubao").size());
        // The first tap is refused with the still-processing message. The second tap sends the
        // report with its one file.
        assertTrue(allTexts(form).contains("图片还在进行处理中"));
        click(form, R.id.btn_submit);
        waitUntil("report sent", form::isFinishing);
        assertEquals(1, server.data().getAsJsonArray("jubao").size());
        assertEquals(1, last("jubao").getAsJsonArray("files").size());
    }

    // ------------------------------------------------------------------ the ways in

    /** The main screen once its home tab is in (it comes after the site info; a tab chosen earlier would be left). */
    private Activity home() {
        Activity main = loggedInMain();
        // The home fragment tagged PAGE3 is added after the site info arrives. Tapping another tab
        // before then would leave that tab when the home tab comes in.
        waitUntil("home tab", () -> ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("PAGE3") != null);
        return main;
    }

    /** main -> mine tab -> 我的审批 -> the module with this title. */
    private ApprovalListActivity approvalList(String moduleTitle) {
        Activity main = home();
        click(main, R.id.rl_tab5);
        waitUntil("mine tab", () -> main.findViewById(R.id.tv_approval) != null && main.findViewById(R.id.tv_approval).isShown());
        click(main, R.id.tv_approval);
        ApprovalTypeActivity types = (ApprovalTypeActivity) next(main);
        RecyclerView modules = types.findViewById(R.id.rv_data);
        // The module list may be longer than the screen, so it is scrolled until the wanted title
        // is bound to a visible row.
        reveal(modules, moduleTitle);
        clickText(modules, moduleTitle);
        return (ApprovalListActivity) next(types);
    }

    /** main -> affairs tab -> the 吹哨报到 tile. */
    private WhistleListActivity whistleList() {
        Activity main = home();
        click(main, R.id.rl_tab2);
        waitUntil("affairs grid", () -> find(main.findViewById(R.id.rv_channel), "吹哨报到") != null);
        clickText(main.findViewById(R.id.rv_channel), "吹哨报到");
        WhistleListActivity list = (WhistleListActivity) next(main);
        // Waiting for the 道路维修 case means the case list has loaded.
        waitUntil("cases", () -> find(list.findViewById(R.id.rv_data), "道路维修") != null);
        return list;
    }

    /** main -> affairs tab -> the 违纪举报 tile. */
    private ImpeachActivity impeach() {
        Activity main = home();
        click(main, R.id.rl_tab2);
        waitUntil("affairs grid", () -> find(main.findViewById(R.id.rv_channel), "违纪举报") != null);
        clickText(main.findViewById(R.id.rv_channel), "违纪举报");
        return (ImpeachActivity) next(main);
    }

    // ------------------------------------------------------------------ helpers

    /** Hands the finished child's result to the parent that started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        // Only a finished child has its final result code and intent, so the wait comes first.
        waitUntil("child finishes", child::isFinishing);
        ShadowActivity shadow = shadowOf(child);
        // The result is keyed by the child's own start intent, which lets the parent match it to
        // the request code it used.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // Idling lets the parent's result handling run before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks a picture with the picker stand-in through the picture grid's add cell. */
    private static void pickPicture(Activity host, View grid) throws IOException {
        returnResult(host, choosePicture(host, grid));
        // Two children in the grid are the picked picture and the add cell.
        waitUntil("picture shown", () -> ((ViewGroup) grid).getChildCount() == 2);
        // Half a second more lets the picture's processing finish, which a submit needs (see the
        // report test that submits too early).
        settle(500);
    }

    /** Chooses a picture in the picker stand-in opened from the grid's add cell; returns the picker, its result not yet handed back. */
    private static Activity choosePicture(Activity host, View grid) throws IOException {
        // Granting storage and camera permissions up front keeps a runtime permission request from
        // stopping the pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "evidence.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 16x16 ARGB PNG written to the cache directory is a real image file for the picker.
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is queued so the picker has this file to offer.
        MatisseActivity.pending.add(picture.getPath());
        View add = findByDescription(grid, "添加图片");
        assertNotNull(add);
        add.performClick();
        Activity picker = next(host);
        // The picker's rows are the first child of the first child of its content view. The second
        // child of the first row is clicked to select that row.
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        waitUntil("picker rows", () -> rows.getChildCount() > 0);
        ((ViewGroup) rows.getChildAt(0)).getChildAt(1).performClick();
        // 确定 confirms the selection and finishes the picker with its result.
        find(picker.getWindow().getDecorView(), "确定").performClick();
        return picker;
    }

    private static void pickToday(View dialogRoot, int id) {
        dialogRoot.findViewById(id).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The latest dialog must be the date picker that the field has just opened.
        assertTrue(picker instanceof DatePickerDialog);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the app's edit popup from the field, types the text and confirms it. */
    private static void fillPopup(Activity activity, int id, String text) {
        click(activity, id);
        View decor = activity.getWindow().getDecorView();
        // The popup is looked up in the activity's own window and waited for until it appears.
        waitUntil("edit popup", () -> decor.findViewById(R.id.et_popup_text) != null);
        ((TextView) decor.findViewById(R.id.et_popup_text)).setText(text);
        decor.findViewById(R.id.btn_popup_ok).performClick();
        // Waiting for the field to show the text confirms that the popup wrote it back.
        waitUntil("field filled", () -> text.equals(((TextView) activity.findViewById(id)).getText().toString()));
    }

    /** The content of the dialog fragment the activity shows last. */
    private static View dialogView(AppCompatActivity activity) {
        List<DialogFragment> dialogs = new ArrayList<>();
        waitUntil("dialog", () -> {
            // The list is rebuilt on each poll so repeated checks don't pile up duplicates. Only
            // dialog fragments whose view exists count.
            dialogs.clear();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && f.getView() != null) dialogs.add((DialogFragment) f);
            }
            return !dialogs.isEmpty();
        });
        // The last one in the fragment manager's order is taken as the newest.
        return dialogs.get(dialogs.size() - 1).getView();
    }

    private static ViewPager pager(Activity list) {
        return list.findViewById(R.id.vp_content);
    }

    /** The view of the tab page at index. */
    private static View page(Activity list, int index) {
        // Goes through the adapter's fragment for that index, whose view is null until the
        // fragment has been created.
        return ((SimpleVpAdapter) pager(list).getAdapter()).getItem(index).getView();
    }

    /** Scrolls the list until a row shows the text. */
    private static void reveal(RecyclerView list, String text) {
        // A one-element array lets the lambda advance the scroll position between polls.
        int[] next = {0};
        waitUntil("\"" + text + "\" in the list", () -> {
            if (find(list, text) != null) return true;
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                // Each poll scrolls one position further and wraps around with the item count.
                // With four items the positions run 0, 1, 2, 3, 0, so every row is bound in turn.
                list.scrollToPosition(next[0]++ % list.getAdapter().getItemCount());
            }
            return false;
        });
    }

    /** Clicks the list row that shows the text (or, outside a list, the view itself). */
    private static void clickText(View root, String text) {
        View view = find(root, text);
        assertNotNull("\"" + text + "\" shown", view);
        View item = view;
        while (item.getParent() instanceof View && !(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        (item.getParent() instanceof RecyclerView ? item : view).performClick();
    }

    /** The list row under root that shows the text. */
    private static View row(View root, String text) {
        View item = find(root, text);
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        return item;
    }

    /** The first visible TextView under root whose text is exactly this. */
    private static TextView find(View root, String text) {
        // A null root or an invisible subtree gives null, so callers can pass a view that does not
        // exist yet.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        // Only the whole text matches, never a part of it, and the search is depth-first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findByDescription(View root, String description) {
        // Depth-first, checking the root before its children. Visibility is not considered.
        if (description.contentEquals(root.getContentDescription() == null ? "" : root.getContentDescription())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) root).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Every text under the activity's window, shown or still animating in (a snackbar). */
    private static List<String> allTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collectAll(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectAll(View view, List<String> out) {
        // Every TextView counts, whatever its visibility, and texts are added in tree order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectAll(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static int count(List<String> texts, String text) {
        int n = 0;
        // Only exact matches count.
        for (String s : texts) if (s.equals(text)) n++;
        return n;
    }

    /** Lets posted work (HTTP answers, compressions) that nothing on screen waits for run. */
    private JsonObject record(String key, int id) {
        // Runs under the server's lock and returns a deep copy, so later server changes can't
        // alter what the test asserts on. A missing id fails the test and names the key and the
        // id.
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray(key)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().deepCopy();
            }
        }
        throw new AssertionError("no " + key + " " + id);
    }

    private JsonObject last(String key) {
        synchronized (server) {
            JsonArray a = server.data().getAsJsonArray(key);
            // The last element is the most recently stored one. On an empty array, get(-1) throws.
            return a.get(a.size() - 1).getAsJsonObject().deepCopy();
        }
    }

    private JsonObject user(int uid) {
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray("users")) {
                // Users are matched by uid rather than by their position in the array.
                if (e.getAsJsonObject().get("uid").getAsInt() == uid) return e.getAsJsonObject().deepCopy();
            }
        }
        throw new AssertionError("no user " + uid);
    }

    private List<JsonObject> reportsOf(int caseId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (server) {
            for (JsonElement e : server.data().getAsJsonArray("chuishao_baodao")) {
                // Collects every report whose chuishao_id equals the case id. If none match, the
                // list is empty.
                if (e.getAsJsonObject().get("chuishao_id").getAsInt() == caseId) out.add(e.getAsJsonObject().deepCopy());
            }
        }
        return out;
    }
}
