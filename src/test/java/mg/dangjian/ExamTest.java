/*
 * Drives the exam screens end to end under Robolectric, starting from the logged-in main screen
 * that AppTestBase provides. Each test opens a paper list from a home tile, then chains next()
 * from each activity to the one it started: TestListActivity to TestActivity, then to
 * TestResultActivity, or to TestLogActivity for past answers. Answers are given by clicking views
 * on the question fragments and then idling the main looper. Results are checked both on screen
 * and in the JSON data held by the test server, which is read under that server's lock. find and
 * toast are package-visible statics so other tests can reuse them.
 */
package mg.dangjian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mg.dangjian.activity.TestActivity;
import mg.dangjian.activity.TestListActivity;
import mg.dangjian.activity.TestLogActivity;
import mg.dangjian.activity.TestResultActivity;

/** Tests (J17) and past answers (J18), reached from the home tiles 专题考试 and 答题活动. */
public class ExamTest extends AppTestBase {

    /** The test list the home tile (ll_ztks 121, ll_dthd 122) opens, once its papers are shown. */
    private TestListActivity testList(int tile, String paper) {
        Activity main = loggedInMain();
        // The tile is not shown until the home layout is up, so the test waits for it before
        // clicking.
        waitUntil("home tiles", () -> main.findViewById(tile) != null && main.findViewById(tile).isShown());
        click(main, tile);
        TestListActivity list = (TestListActivity) next(main);
        // Waiting for the paper's title means the list has loaded, so callers can look up its row
        // right away.
        waitForText(list, paper);
        return list;
    }

    /** The list row (RecyclerView child) that shows the text. */
    private static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Climbs from the matched TextView to the ancestor whose parent is the RecyclerView, which
        // is the whole row. The text must sit inside a RecyclerView row for the climb to end at
        // one.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The visible TextView under the view that shows the text, or null. */
    static View find(View view, String text) {
        // Hidden and gone subtrees are skipped entirely, so text that exists but is not visible
        // counts as absent. The search is depth-first and returns the first match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the CharSequence as shown, so styled text matches without
        // a toString.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the paper of that title from the list and waits for its question pages. */
    private TestActivity start(TestListActivity list, String paper) {
        // The start button is looked up inside the row, because the list can hold one such button
        // per paper.
        row(list, paper).findViewById(R.id.btn_start).performClick();
        TestActivity test = (TestActivity) next(list);
        // The question fragments are created after the paper arrives. page() needs the first
        // fragment's view, which stays null until that fragment has been laid out.
        waitUntil("question pages", () -> !test.fragments.isEmpty() && test.fragments.get(0).getView() != null);
        return test;
    }

    private static View page(TestActivity test, int index) {
        // Returns null for a fragment whose view has not been created yet.
        return test.fragments.get(index).getView();
    }

    private static void tap(TestActivity test, int index, int id) {
        page(test, index).findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so the page change or selection
        // is visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast (utilcode's ToastUtils shows it in a view of its own). */
    static String toast() {
        // Idles first, so a toast posted by the last action has been shown before it is looked up.
        // A null result means no toast at all.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        // The toast's text sits in a custom view, so every text in it is joined instead of being
        // read from a single TextView.
        return toast == null ? null : String.join("", texts(toast.getView()));
    }

    private JsonObject lastResult() {
        // Reads under the server's lock and takes the last stored result, which is the one the
        // test just handed in.
        synchronized (server) {
            JsonArray results = server.data().getAsJsonArray("kaoshichengji");
            return results.get(results.size() - 1).getAsJsonObject();
        }
    }

    /**
     * Answers four questions and gets two right: the first single choice and the year fill-in. The
     * essay earns nothing, so the score is 2 of 4 = 50 and the accuracy reads 50%.
     */
    @Test
    public void takeATestAndSeeTheScoreTheBackendGives() {
        TestListActivity list = testList(R.id.ll_ztks, "党章党规知识测试");
        assertTrue(screenTexts(list).contains("2019年度理论学习测试"));
        TestActivity test = start(list, "党章党规知识测试");
        assertTrue(texts(page(test, 0)).contains("中国共产党的最高理想和最终目标是什么?"));

        tap(test, 0, R.id.ll_choose1); // right: 1
        tap(test, 0, R.id.btn_next);
        assertEquals(1, test.currentPage);
        // Picks only 1 and 2 on a question whose answer is 1,2,3.
        tap(test, 1, R.id.ll_choose1); // wrong: the answer is 1,2,3
        tap(test, 1, R.id.ll_choose2);
        tap(test, 1, R.id.btn_next);
        ((TextView) page(test, 2).findViewById(R.id.et_content)).setText("1921"); // right
        tap(test, 2, R.id.btn_next);
        ((TextView) page(test, 3).findViewById(R.id.et_content)).setText("牢记为人民服务的宗旨");
        // On the last page the next button becomes the hand-in button.
        assertEquals("提交答卷", ((TextView) page(test, 3).findViewById(R.id.btn_next)).getText().toString());
        tap(test, 3, R.id.btn_next);

        TestResultActivity result = (TestResultActivity) next(test);
        // A count of three means this hand-in has been added to the results already present.
        waitUntil("the result stored", () -> server.data().getAsJsonArray("kaoshichengji").size() == 3);
        JsonObject stored = lastResult();
        assertEquals(1, stored.get("uid").getAsInt());
        assertEquals(1, stored.get("shijuanid").getAsInt());
        // two of four questions right (the essay earns none)
        assertEquals(50, stored.get("chengji").getAsInt());
        // The result screen shows the same number the backend stored.
        assertEquals(String.valueOf(stored.get("chengji").getAsInt()),
                ((TextView) result.findViewById(R.id.tv_achievement)).getText().toString());
        assertEquals("50%", ((TextView) result.findViewById(R.id.tv_accuracy)).getText().toString());
        assertTrue(stored.get("user_answer").getAsString().contains("1921"));
        // the day's 专题考试 task earns its points
        synchronized (server) {
            JsonArray points = server.data().getAsJsonArray("jifenjilu");
            assertEquals("完成专题考试:党章党规知识测试", points.get(points.size() - 1).getAsJsonObject().get("beizhu").getAsString());
            assertEquals(325, server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("score").getAsInt());
        }
    }

    /**
     * Pressing next with nothing chosen shows 请先回答问题 and leaves currentPage at 0. Once choice 3 is
     * picked, the same button moves to page 1.
     */
    @Test
    public void aQuestionMustBeAnsweredBeforeTheNext() {
        TestActivity test = start(testList(R.id.ll_ztks, "党章党规知识测试"), "党章党规知识测试");
        tap(test, 0, R.id.btn_next);
        waitForText(test, "请先回答问题");
        assertEquals(0, test.currentPage);
        tap(test, 0, R.id.ll_choose3);
        tap(test, 0, R.id.btn_next);
        assertEquals(1, test.currentPage);
    }

    @Test
    public void aPaperOutsideItsTimeCannotBeStarted() {
        TestListActivity list = testList(R.id.ll_ztks, "2019年度理论学习测试");
        row(list, "2019年度理论学习测试").findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Starting is refused: no activity is started and only a toast explains why.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals("当前试卷已过期，请换套试卷试试", toast());
    }

    @Test
    public void whenTheTimeRunsOutThePaperIsHandedIn() {
        TestActivity test = start(testList(R.id.ll_dthd, "党史知识竞答"), "党史知识竞答");
        tap(test, 0, R.id.ll_choose1); // right, but the others stay unanswered
        // Advances the looper's clock one second past ten minutes, so the paper's timer has
        // certainly passed its deadline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10).plusSeconds(1));

        assertEquals("考试时间已到", toast());
        TestResultActivity result = (TestResultActivity) next(test);
        // Ten minutes is 600 seconds, which is the stored usertime. One right answer among the
        // paper's three questions gives the score of 33.
        assertEquals("10分0秒", ((TextView) result.findViewById(R.id.tv_time)).getText().toString());
        waitUntil("the result stored", () -> server.data().getAsJsonArray("kaoshichengji").size() == 3);
        JsonObject stored = lastResult();
        assertEquals(600, stored.get("usertime").getAsInt());
        assertEquals(33, stored.get("chengji").getAsInt());
        assertEquals("33", ((TextView) result.findViewById(R.id.tv_achievement)).getText().toString());
    }

    @Test
    public void reviewAPastTestsAnswers() {
        TestListActivity list = testList(R.id.ll_dthd, "党史知识竞答");
        View action = find(list.getWindow().getDecorView(), "答题记录");
        action.performClick();
        TestLogActivity log = (TestLogActivity) next(list);
        // The record's duration line appears once the log has loaded from the server.
        waitForText(log, "用时1分35秒");
        // only zhangsan's own result
        assertEquals(1, ((RecyclerView) log.findViewById(R.id.rv_data)).getAdapter().getItemCount());

        // Opening a past record reuses TestActivity to replay its three pages of answers.
        row(log, "党史知识竞答").performClick();
        TestActivity review = (TestActivity) next(log);
        waitUntil("review pages", () -> review.fragments.size() == 3 && page(review, 1) != null);
        assertTrue(screenTexts(review).contains("党史知识竞答"));
        // the second answer was wrong: the right one and the explanation are shown
        assertTrue(texts(page(review, 1)).contains("正确答案:B"));
        assertTrue(texts(page(review, 1)).contains("遵义会议于1935年1月召开。"));
        // A wrong answer shows the right choice and the explanation, but not 回答正确. The right
        // answer on page 0 shows it.
        assertFalse(texts(page(review, 1)).contains("回答正确"));
        assertTrue(texts(page(review, 0)).contains("回答正确"));
    }
}
