/*
 * Runs either a timed quiz or a read-only review of a past attempt, chosen by the "review" intent
 * extra. In quiz mode it posts the paper id and parses the reply into choice, fill-in and essay
 * groups, then builds one fragment page per question in that order. In review mode it builds the
 * pages from the logged answers instead. While a quiz runs, a countdown timer reports the
 * remaining seconds through TimeCountEvent, and MessageEvent strings trigger submission, page
 * jumps and closing. Submission reads each fragment's answer back into testData, scores the
 * correct ones out of 100 and routes to the result screen.
 */
package mg.dangjian.activity;

import com.chenenyu.router.annotation.Route;
import android.content.Intent;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.SimpleVpAdapter;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.entity.FuckTestEntity;
import mg.dangjian.fragment.TestCardDialogFragment;
import mg.dangjian.fragment.TestChooseFragment;
import mg.dangjian.fragment.TestObjEditFragment;
import mg.dangjian.fragment.TestSubEditFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.TimeCountEvent;
import mg.dangjian.net.TestBean;
import mg.dangjian.net.TestListBean;
import mg.dangjian.net.TestLogChildBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeCountTimer;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("test")
public class TestActivity extends BaseBusActivity {

    private View statusBar;
    private TitleBar titleBar;
    private TextView titleText;
    private ViewPager viewPager;

    private String title;

    /**
     * In quiz mode testId and totalMinutes come from the paper info. totalCount is set in
     * setupTestPager as the sum of all three question groups and is the divisor for the score.
     */
    int testId, totalMinutes, totalCount;
    TimeCountTimer countdownTimer;//考试用计时器
    /**
     * Overwritten by each TimeCountEvent; submitTest subtracts it from the total allowance to get
     * the seconds used.
     */
    long remainingSeconds;//答题剩余时间,秒
    SimpleVpAdapter pagerAdapter;
    /**
     * Each setup method replaces this list. Its order must stay choice, fill-in, essay, because
     * submitTest maps page indexes back into testData's groups by subtracting group sizes.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public TestBean.DataBean testData;//考试用数据

    TestLogChildBean logBean;//答题回顾用数据
    TestListBean.DataBean listInfo;//试卷信息
    /**
     * Set before the review pages are built and again when a quiz is submitted.
     */
    public boolean isFinished = false;//答题已结束或处于回顾模式
    /**
     * Kept equal to the visible pager index by the page listeners.
     */
    public int currentPage = 0;//当前页

    /**
     * Quiz mode overwrites this from the intent; in review mode it stays 122.
     */
    int testType = 122;//测试类型,默认答题活动
    boolean isReview = false;//是否是答题回顾

    //添加答题卡按钮
    private void addAnswerCardAction() {
        // ARGB value, so opaque white text.
        titleBar.setActionTextColor(0xFFFFFFFF);
        titleBar.addAction(new TitleBar.TextAction("答题卡") {
            @Override
            public void performAction(View view) {
                new TestCardDialogFragment().show(getSupportFragmentManager(), null);
            }
        });
    }

    //配置答题回顾viewpager
    private void setupReviewPager() {
        isFinished = true;
        addAnswerCardAction();
        fragments = new ArrayList<>();

        // Question type 3 gets the fill-in editor, type 4 the subjective editor, and any other
        // type the choice fragment (e.g. type 1 opens TestChooseFragment).
        for (int i = 0; i < logBean.getTestlist().size(); i++) {
            TestLogChildBean.TestlistBean data = logBean.getTestlist().get(i);
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putInt("total", logBean.getTestlist().size());
            // Positions are 1-based: i = 0 is shown as question 1 of the list size.
            bundle.putInt("position", i + 1);
            bundle.putInt("type", testType);
            bundle.putBoolean("review", true);

            if (data.getType() == 3) {
                fragment = new TestObjEditFragment();
            } else if (data.getType() == 4) {
                fragment = new TestSubEditFragment();
            } else {
                fragment = new TestChooseFragment();
            }

            // Each logged question is copied into a ShitiBean, so review pages receive the same
            // parcelable type under "data" as quiz pages do.
            TestBean.DataBean.ShitiBean shitiBean = new TestBean.DataBean.ShitiBean();
            shitiBean.setId(data.getId());
            shitiBean.setAnswer(data.getAnswer());
            shitiBean.setItem1(data.getItem1());
            shitiBean.setItem2(data.getItem2());
            shitiBean.setItem3(data.getItem3());
            shitiBean.setItem4(data.getItem4());
            shitiBean.setJiexi(data.getJiexi());
            shitiBean.setSelectItem(data.getSelectItem());
            shitiBean.setTitle(data.getTitle());
            shitiBean.setType(data.getType());

            bundle.putParcelable("data", shitiBean);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        pagerAdapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
        // Setting the limit to the page count keeps every page attached rather than destroying
        // views that scroll off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //配置答题viewpager
    private void setupTestPager() {
        addAnswerCardAction();
        fragments = new ArrayList<>();

        //总题数
        totalCount =
                (testData.getShiti() != null ? testData.getShiti().size() : 0) +
                        (testData.getTiankong() != null ? testData.getTiankong().size() : 0) +
                        (testData.getWendati() != null ? testData.getWendati().size() : 0);

        if (testData.getShiti() != null) {
            for (int i = 0; i < testData.getShiti().size(); i++) {
                TestBean.DataBean.ShitiBean data = testData.getShiti().get(i);
                Fragment fragment = new TestChooseFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("total", totalCount);
                bundle.putInt("position", i + 1);
                bundle.putParcelable("data", data);
                bundle.putInt("type", testType);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }

        if (testData.getTiankong() != null) {
            for (int i = 0; i < testData.getTiankong().size(); i++) {
                TestBean.DataBean.ShitiBean data = testData.getTiankong().get(i);

                Fragment fragment = new TestObjEditFragment();
                Bundle bundle = new Bundle();

                bundle.putInt("total", totalCount);
                // Fill-in positions continue after the choice questions: with 10 choice questions,
                // tiankong index 0 is shown as position 11.
                bundle.putInt("position", (testData.getShiti() != null ? testData.getShiti().size() : 0) + i + 1);
                bundle.putParcelable("data", data);
                bundle.putInt("type", testType);
                fragment.setArguments(bundle);

                fragments.add(fragment);
            }
        }

        if (testData.getWendati() != null) {
            for (int i = 0; i < testData.getWendati().size(); i++) {
                TestBean.DataBean.ShitiBean data = testData.getWendati().get(i);

                Fragment fragment = new TestSubEditFragment();
                Bundle bundle = new Bundle();

                bundle.putInt("total", totalCount);
                // Essay positions follow both earlier groups: 10 choice plus 5 fill-in puts
                // wendati index 0 at position 16.
                bundle.putInt("position", (testData.getShiti() != null ? testData.getShiti().size() : 0)
                        + (testData.getTiankong() != null ? testData.getTiankong().size() : 0) + i + 1);
                bundle.putParcelable("data", data);
                bundle.putInt("type", testType);
                fragment.setArguments(bundle);

                fragments.add(fragment);
            }
        }

        pagerAdapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //计时器
        countdownTimer = new TimeCountTimer(activity, totalMinutes * 60 * 1000);
        // The allowance is converted to milliseconds, so 30 minutes gives 1,800,000. It is started
        // only after the pages exist, which means only in quiz mode and only after a successful
        // load.
        countdownTimer.start();

    }

    private void initViews() {
        statusBar = findViewById(R.id.status_bar);
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        viewPager = findViewById(R.id.vp_content);

        Intent intent = getIntent();
        // Missing extra means quiz mode.
        isReview = intent.getBooleanExtra("review", false);

        if (isReview) {
            //答题回顾
            logBean = intent.getExtras().getParcelable("data");
            // Review mode takes its title from the logged paper info, not from the list screen's
            // info.
            title = logBean.getTestInfo().getTitle();

            titleText.setText(title);

            setupReviewPager();
        } else {
            //答题考试
            WaitDialog.show(activity, "请稍候...");

            // Paper info passed from the list screen under "info_data"; its id and total time
            // drive the request and the timer.
            listInfo = intent.getExtras().getParcelable("info_data");
            title = listInfo.getTitle();
            titleText.setText(title);

            // Defaults to -1 if the caller sent no type.
            testType = intent.getIntExtra("type", -1);

            testId = listInfo.getId();
            totalMinutes = listInfo.getTotaltime();//分钟数

            // Posts the paper id as a string parameter. The pager and the timer are built only
            // inside onSuccess, when the status is 1.
            PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/zhuanti/bgkaoshi");
            request.params("id", "" + testId);
            request.execute(new SimpleCallBack<String>() {
                @Override
                public void onError(ApiException e) {
                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    TipDialog.dismiss();
                }

                @Override
                public void onSuccess(String s) {
                    try {
                        TestBean body = gson.fromJson(s, TestBean.class);
                        // Status 1 is success, -1 means the session expired and sends the user to
                        // login, and any other status shows the server's message.
                        if (body.getStatus() == 1) {
                            testData = body.getData();
                            setupTestPager();
                        } else if (body.getStatus() == -1) {
                            ToastUtils.showShort("身份信息已过期,请重新登录");
                            Router.build("login").go(activity);
                        } else {
                            SnackbarUtils.with(titleBar).setMessage(body.getMsg()).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                    }
                    // Runs after every onSuccess branch, including when parsing throws.
                    TipDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code submitTest uses for the result screen; when that screen returns
        // OK, the answer card reopens.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            new TestCardDialogFragment().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        // initViews looks up views, so it must follow setContentView.
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar, false);
    }

    @Override
    protected void onDestroy() {
        // The timer is still null in review mode or when loading failed.
        if (null != countdownTimer) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The message strings work as follows. time_over submits with the full allowance used.
        // post_result stops the timer, then submits with the measured time. finish_test closes the
        // screen, and jump_to_test moves the pager to the index carried in the event's int extra.
        if (event.getMessage().equals("time_over")) {
            ToastUtils.showShort("考试时间已到");
            submitTest(true);
        } else if (event.getMessage().equals("post_result")) {
            countdownTimer.cancel();
            submitTest(false);
        } else if (event.getMessage().equals("finish_test")) {
            finish();
        } else if (event.getMessage().equals("jump_to_test")) {
            jumpToPage(event.getIntExtra());
        }
    }

    private void jumpToPage(int current) {
        // Second argument animates the scroll.
        viewPager.setCurrentItem(current, true);
    }

    private void submitTest(boolean overTime) {
        isFinished = true;
        int rightCount = 0;
        //已用时
        int usedSec;

        FuckTestEntity result = new FuckTestEntity();
        // Walks the pages in pager order and switches each fragment to review mode. Choice and
        // fill-in fragments report correctness; essays are never counted as right. The group index
        // is the page index minus the sizes of the earlier groups: with 10 choice and 5 fill-in
        // questions, page 12 maps to tiankong 2 and page 16 to wendati 1.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof TestChooseFragment) {
                TestChooseFragment tf = ((TestChooseFragment) fragment);
                if (tf.enterReviewMode().isCorrect()) {
                    rightCount++;
                }
                // Choice pages come first, so the page index is also the shiti index.
                testData.getShiti().get(i).setSelectItem(tf.getSelectedAnswer());
            } else if (fragment instanceof TestObjEditFragment) {
                TestObjEditFragment tf = ((TestObjEditFragment) fragment);
                if (tf.enterReviewMode().isCorrect()) {
                    rightCount++;
                }
                testData.getTiankong().get(i - (testData.getShiti() != null ? testData.getShiti().size() : 0)).setSelectItem(tf.getAnswerText());
            } else if (fragment instanceof TestSubEditFragment) {
                TestSubEditFragment tf = ((TestSubEditFragment) fragment);
                tf.enterReviewMode();
                testData.getWendati().get(i - (testData.getTiankong() != null ? testData.getTiankong().size() : 0)
                        - (testData.getShiti() != null ? testData.getShiti().size() : 0)).setSelectItem(tf.getAnswerText());
            }
        }

        //百分制分数
        int score = rightCount * 100 / totalCount;

        // The score above uses integer division, so 7 right out of 15 gives 700 / 15 = 46. On
        // overtime the full allowance counts as used. Otherwise the used time is the allowance
        // minus the last reported remainder, e.g. 30 minutes with 420 s left gives 1380.
        if (overTime) {
            usedSec = totalMinutes * 60;
        } else {
            usedSec = (int) (totalMinutes * 60 - remainingSeconds);
        }

        // Rebuilds the full question list in the same group order, now carrying the answers
        // written back above.
        List<TestBean.DataBean.ShitiBean> result_list = new ArrayList<>();
        if (testData.getShiti() != null) {
            result_list.addAll(testData.getShiti());
        }
        if (testData.getTiankong() != null) {
            result_list.addAll(testData.getTiankong());
        }
        if (testData.getWendati() != null) {
            result_list.addAll(testData.getWendati());
        }

        result.setTestlist(result_list);
        result.setScore(score);
        result.setTime(usedSec);
        result.setTestInfo(listInfo);
        // Passes id, title, used seconds, score and the result as JSON to the result screen.
        // Request code 1234 routes its return to onActivityResult here.
        Router.build("test_result")
                .with("id", testId)
                .with("title", title)
                .with("used_time", usedSec)
                .with("result", score)
                .with("str", gson.toJson(result))
                .requestCode(1234)
                .go(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimeCountEvent event) {
        // Latest remaining seconds from the timer; submitTest reads it.
        remainingSeconds = event.getSec();
    }
}
