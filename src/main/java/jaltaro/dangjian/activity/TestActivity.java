/*
 * Runs one exam session: either a live test fetched from the server by id, or a read-only review
 * of a saved answer log passed in the launching intent. Both paths build one ViewPager page per
 * question, pick the fragment class by question kind, and keep currentPosition in step with the
 * selected page. In live mode a countdown timer posts CountdownEvent updates that refresh
 * elapsedSeconds. TestMessageEvent messages drive time-out, manual submission, closing and page
 * jumps. Submission grades every fragment, writes each answer back into testData's question lists,
 * and passes the score, the time used and the merged question list to the result screen.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.d;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.ExamCallback;
import jaltaro.dangjian.event.CountdownEvent;
import jaltaro.dangjian.event.TestMessageEvent;
import jaltaro.dangjian.adapter.SimpleVpAdapter;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.fragment.TestCardDialogFragment;
import jaltaro.dangjian.fragment.TestChooseFragment;
import jaltaro.dangjian.fragment.TestObjEditFragment;
import jaltaro.dangjian.fragment.TestSubEditFragment;
import jaltaro.dangjian.net.TestBean;
import jaltaro.dangjian.net.TestListBean;
import jaltaro.dangjian.net.TestLogChildBean;
import jaltaro.dangjian.utils.EventCountDownTimer;
import jaltaro.dangjian.widget.TitleBar;

public class TestActivity extends BaseBusActivity {

    private View statusBar;
    private TitleBar titleBar;
    private TextView titleView;
    private ViewPager viewPager;

    EventCountDownTimer timer;

    SimpleVpAdapter pagerAdapter;
    private String title;
    int testId;
    int timeLimit;//min
    int totalCount;
    /**
     * Set from each CountdownEvent; submitTest subtracts it from the full limit, so it is used as
     * the seconds still remaining, not the seconds spent.
     */
    long elapsedSeconds;//剩余秒数
    /**
     * Filled only in live mode, after a response with code 1; submitTest writes each answer into
     * its lists through setRemark.
     */
    public TestBean.DataBean testData;
    TestLogChildBean logData;
    TestListBean.DataBean listData;
    /**
     * Order is all choice pages, then objective, then subjective, in list order; submitTest's
     * index arithmetic depends on this order.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Set true at once in review mode and by submitTest in live mode.
     */
    public boolean submitted = false;//是否已交卷
    public int currentPosition = 0;//当前题目位置
    /**
     * Stays 122 in review mode; live mode overwrites it from the "type" extra, with -1 when that
     * extra is absent.
     */
    int type= 122;//考试类型
    boolean review=false;//是否回顾

    /**
     * Each call adds one more title-bar action that opens a new TestCardDialogFragment on every
     * tap; each page-building method calls it once.
     */
    private void initCardAction() {
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("答题卡") {
            @Override
            public void performAction(View view) {
                TestCardDialogFragment fragment = new TestCardDialogFragment();
                fragment.show(getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * Builds review pages from logData.getList() and needs no network or timer, so timer stays
     * null in this mode.
     */
    private void initReviewPages() {
        submitted = true;//直接进入回顾模式
        initCardAction();
        fragments = new ArrayList<>();
        for (int i = 0; i < logData.getList().size(); i++) {
            TestLogChildBean.TestlistBean shiti = logData.getList().get(i);
            Fragment fragment;
            Bundle bundle = new Bundle();
            bundle.putInt("total", logData.getList().size());
            // Positions are 1-based, so the first of 20 questions shows as 1 of 20.
            bundle.putInt("position", i + 1);
            bundle.putInt("type", type);
            bundle.putBoolean("review", true);
            // The log entry's score field selects the page kind: 3 gives an objective page, 4 a
            // subjective page, and any other value a choice page.
            if (shiti.getScore() == 3) fragment = new TestObjEditFragment();
            else if (shiti.getScore() == 4) fragment = new TestSubEditFragment();
            else fragment = new TestChooseFragment();
            // Copies the log entry into a ShitiBean, so review pages get the same Parcelable type
            // under "data" as live pages do.
            TestBean.DataBean.ShitiBean bean = new TestBean.DataBean.ShitiBean();
            bean.setRank(shiti.getRank());
            bean.setTime(shiti.getTime());
            bean.setDescription(shiti.getDescription());
            bean.setComment(shiti.getComment());
            bean.setCategory(shiti.getCategory());
            bean.setName(shiti.getName());
            bean.setAuthor(shiti.getAuthor());
            bean.setRemark(shiti.getRemark());
            bean.setAvatar(shiti.getAvatar());
            bean.setScore(shiti.getScore());
            bundle.putParcelable("data", bean);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        pagerAdapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
        // Using the fragment count as the offscreen limit keeps every page's view created, instead
        // of dropping pages far from the current one.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // currentPosition is the 0-based page index, one less than the "position" shown on
                // that page.
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void initTestPages() {
        initCardAction();
        fragments = new ArrayList<>();
        //加载选择题
        totalCount = (testData.getChooseList() != null ? testData.getChooseList().size() : 0) + (testData.getObjList() != null ? testData.getObjList().size() : 0) + (testData.getSubList() != null ? testData.getSubList().size() : 0);
        if (testData.getChooseList() != null) {
            for (int i = 0; i < testData.getChooseList().size(); i++) {
                TestBean.DataBean.ShitiBean shiti = testData.getChooseList().get(i);
                TestChooseFragment fragment = new TestChooseFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("total", totalCount);
                bundle.putInt("position", i + 1);
                bundle.putParcelable("data", shiti);
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        //加载客观题
        if (testData.getObjList() != null) {
            for (int i = 0; i < testData.getObjList().size(); i++) {
                TestBean.DataBean.ShitiBean shiti = testData.getObjList().get(i);
                TestObjEditFragment fragment = new TestObjEditFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("total", totalCount);
                // Objective numbering continues after the choice questions; with 10 choice
                // questions the first objective page is position 11.
                bundle.putInt("position", (testData.getChooseList() != null ? testData.getChooseList().size() : 0) + i + 1);
                bundle.putParcelable("data", shiti);
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        //添加论述题
        if (testData.getSubList() != null) {
            for (int i = 0; i < testData.getSubList().size(); i++) {
                TestBean.DataBean.ShitiBean shiti = testData.getSubList().get(i);
                TestSubEditFragment fragment = new TestSubEditFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("total", totalCount);
                // Subjective numbering follows both earlier sections; with 10 choice and 5
                // objective questions the first subjective page is position 16.
                bundle.putInt("position", (testData.getChooseList() != null ? testData.getChooseList().size() : 0) + (testData.getObjList() != null ? testData.getObjList().size() : 0) + i + 1);
                bundle.putParcelable("data", shiti);
                bundle.putInt("type", type);
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }
        pagerAdapter = new SimpleVpAdapter(getSupportFragmentManager(), fragments);
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        //初始化计时
        timer = new EventCountDownTimer(activity, timeLimit * 60 * 1000);
        timer.start();
    }

    /**
     * The "review" extra chooses the branch: review reads a log from "data", while live mode reads
     * the paper from "info_data" and then requests its questions.
     */
    private void initViews() {
        statusBar = findViewById(R.id.status_bar);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleView = (TextView) findViewById(R.id.tv_title);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        Intent intent = getIntent();
        review=intent.getBooleanExtra("review",false);
        if (review){//回顾模式
            logData=intent.getExtras().getParcelable("data");
            title=logData.getInfo().getTitle();
            titleView.setText(title);
            initReviewPages();//初始化回顾模式
        }else {
            // This dialog stays up until a callback runs, and both callbacks end by calling
            // TipDialog.dismiss.
            WaitDialog.show(activity, "请稍候...");
            listData = intent.getExtras().getParcelable("info_data");//获取考试信息
            title = listData.getTitle();
            titleView.setText(title);
            type = intent.getIntExtra("type", -1);
            testId = listData.getId();
            timeLimit = listData.getDuration();
            // The request sends the paper id as a string parameter; the ApiException overload
            // below puts the error code in a snackbar.
            a_2 request= com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/zhuanti/bgkaoshi");
            request.b("id","" + testId);
            ((d) request).a(new f<String>() {

                @Override
                public void a(ApiException e) {
                    SnackbarUtils bar = SnackbarUtils.a(titleBar);
                    bar.a("服务器错误!错误代码:" + e.getCode());
                    bar.b();
                    TipDialog.dismiss();
                }

                @Override
                public void a(String s) {
                    try {
                        TestBean testBean = gson.fromJson(s, TestBean.class);
                        // Code 1 builds the pages and starts the timer; code -1 is reported as an
                        // expired login and routes to "login"; any other code shows the server's
                        // msg.
                        if (testBean.getCode() == 1) {
                            testData=testBean.getData();
                            initTestPages();
                        } else if (testBean.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            Router.a("login").a(activity);
                        } else {
                            SnackbarUtils bar = SnackbarUtils.a(titleBar);
                            bar.a(testBean.getMsg());
                            bar.a();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils bar = SnackbarUtils.a(titleBar);
                        bar.a("加载失败:" + e.getMessage());
                        bar.b();
                    }
                    // Runs after every outcome of the success callback, including a parse
                    // exception.
                    TipDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code that submitTest uses to open the result page; a RESULT_OK
        // return reopens the answer card.
        if (requestCode == 1234 && resultCode==RESULT_OK){
            new TestCardDialogFragment().show(getSupportFragmentManager(),null);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar, false);
    }

    @Override
    protected void onDestroy() {
        // timer is null in review mode or when the question fetch failed, hence the check.
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TestMessageEvent event) {
        // "time_over" submits with the overtime flag and does not cancel the timer; "post_result"
        // cancels it first and submits with the measured time.
        if (event.getMessage().equals("time_over")) {//时间到直接交卷
            p.b("考试时间已到");
            //判断并保存结果
            submitTest(true);
        } else if (event.getMessage().equals("post_result")) {//提交结果
            timer.cancel();
            submitTest(false);
        } else if (event.getMessage().equals("finish_test")) {//结束考试
            finish();
        } else if (event.getMessage().equals("jump_to_test")) {//跳到某页
            jumpToPage(event.getPosition());
        }
    }


    /**
     * 跳转到某一页
     *
     * @param target 目标页位置
     */
    private void jumpToPage(int target) {
        // target goes straight to setCurrentItem, so it is the 0-based page index, with smooth
        // scrolling.
        viewPager.setCurrentItem(target, true);
    }

    /**
     * 计算成绩并跳转到考试结果页
     *
     * @param isOvertime 超过时间
     */
    private void submitTest(boolean isOvertime) {
        // Each fragment's enterReviewMode is called during grading. Choice and objective results
        // add to examResult, while subjective answers are saved but never scored.
        submitted=true;//已提交
        ExamCallback callback = new ExamCallback();
        // 循环fragment列表,按题型进行计分
        int examResult=0;
        // Fragment index i maps back to its source list by subtracting earlier section sizes. With
        // 10 choice and 5 objective questions, fragment 12 is objective index 2 and fragment 16 is
        // subjective index 1.
        for (int i=0;i<fragments.size();i++){
            Fragment fragment= fragments.get(i);
            if (fragment instanceof TestChooseFragment){//选择题
                TestChooseFragment chooseFragment= (TestChooseFragment) fragment;
                if (chooseFragment.enterReviewMode().isCorrect()) {
                    examResult++;//答对个数自增
                }
                testData.getChooseList().get(i).setRemark(chooseFragment.getSelectedAnswer());//更新作答详情
            } else if (fragment instanceof TestObjEditFragment){//客观题
                TestObjEditFragment objEditFragment= (TestObjEditFragment) fragment;
                if (objEditFragment.enterReviewMode().isCorrect()) {
                    examResult++;//答对个数自增
                }
                testData.getObjList().get(i-(testData.getChooseList() != null ? testData.getChooseList().size() : 0)).setRemark(objEditFragment.getAnswer());
            }else if (fragment instanceof TestSubEditFragment){//主观题
                TestSubEditFragment subEditFragment= (TestSubEditFragment) fragment;
                subEditFragment.enterReviewMode();
                testData.getSubList().get(i-(testData.getObjList() != null ? testData.getObjList().size() : 0)-(testData.getChooseList() != null ? testData.getChooseList().size() : 0)).setRemark(subEditFragment.getAnswer());
            }
        }
        //计算分数
        int result = examResult * 100 / totalCount;
        //考试用时 秒
        int usedTime = (int) (isOvertime ? (timeLimit * 60) : timeLimit * 60 - elapsedSeconds);

        // Earlier, result became an integer percentage over all questions; 8 correct out of 12
        // gives 800/12 = 66. usedTime is the full limit on time-out, otherwise the limit minus the
        // remaining seconds: 30 minutes with 420 left gives 1380.
        List<TestBean.DataBean.ShitiBean> listTemp=new ArrayList<>();
        if (testData.getChooseList()!=null) listTemp.addAll(testData.getChooseList());
        if (testData.getObjList()!=null) listTemp.addAll(testData.getObjList());
        if (testData.getSubList()!=null) listTemp.addAll(testData.getSubList());
        callback.setQuestions(listTemp);
        // 跳到考试结果页
        callback.setIndex(result);
        callback.setCount(usedTime);
        callback.setData(listData);
        // Request code 1234 here matches the check in onActivityResult; the whole callback travels
        // as JSON in "str".
        Router.a("test_result")
                .a("id", testId)
                .a("title", title)
                .a("used_time", usedTime)
                .a("result", result)
                .a("str", gson.toJson(callback))
                .a(1234)
                .a(activity);
    }

    /**
     * 更新剩余时间
     *
     * @param event 计时事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CountdownEvent event) {
        // Each event overwrites the previous value, so only the latest countdown tick is kept.
        elapsedSeconds = event.getSeconds();
    }


}
