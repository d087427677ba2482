/*
 * Shows the signed-in user's points screen: a header with the total score, level range and an
 * experience bar, above a server-loaded list of point tasks. initViews reads AppConfig.userInfo,
 * animates the score and the bar, and starts two requests: loadDailyTasks for the task list and
 * loadRequestItems for the point-request options. Tasks are reordered so unfinished ones come
 * first, then shown through a DailyTaskAdapter that carries the header view. Tapping a task goes
 * through handleTaskClick, whose screens return with request code 105 so the list reloads. The
 * request button opens a choice dialog, and the ChooseEvent it produces posts the chosen option
 * back to the server.
 */
package jaltaro.dangjian.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.i;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.event.ChooseEvent;
import jaltaro.dangjian.adapter.DailyTaskAdapter;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.fragment.SimpleChooseDialogFragment;
import jaltaro.dangjian.net.TagListBean;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.UserInfoResponse;
import jaltaro.dangjian.net.BannerListResponse;
import jaltaro.dangjian.widget.TitleBar;

/**
 * 每日任务
 */
public class DailyTasksActivity extends BaseBusActivity implements View.OnClickListener {

    /**
     * Its text is driven by scoreAnimator, counting up from 0 to totalScore.
     */
    private TextView scoreView;//总分显示的TextView
    /**
     * 当前等级
     */
    UserInfoResponse.UserInfo.UserData.LevelDetail currentLevel;
    private ImageView ruleDetailView;//积分规则说明
    private TextView startLvView;//开始等级
    private TextView endLvView;//结束等级
    private TextView startExpView;//开始经验
    private TextView endExpView;//结束经验
    private TextView startTagView;//开始称谓
    private TextView endTagView;//结束称谓
    private ProgressBar expProgressBar;//经验进度条
    private RecyclerView dataRecyclerView;
    DailyTaskAdapter taskAdapter;
    private TitleBar titleBar;
    private View statusBarView;
    private TextView currentLvView;//当前等级TextView
    private View headerView;
    private TextView requestRankView;
    int totalScore;//总分
    ColorDrawable titleBackground;
    /**
     * Ranges from 0 (title bar transparent, header fully visible) to 255 (opaque, header scrolled
     * away).
     */
    int titleAlpha = 0;
    /**
     * The same list instance is handed to the adapter, so a refresh clears and refills it in place
     * rather than replacing it.
     */
    List taskList;
    /**
     * Set only when the request-options call returns code 1. ChooseEvent positions index into it,
     * because the dialog labels are built from it in the same order.
     */
    List<TagListBean.TagItemBean> requestItems;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 105){
            loadDailyTasks();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_tasks);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBarView, false);
    }

    /**
     * 加载可申请的选项
     */
    private void loadRequestItems() {
        // For the "jaltaro" channel the request button is hidden and no request is made. Otherwise
        // the button is made visible only after a response with code 1.
        if (AppConfig.channel.equals("jaltaro")) {
            requestRankView.setVisibility(View.GONE);
        } else {
            EasyHttp.c(AppConfig.baseUrl + "/api/jifen/jifenshenqing")
                    .a(new f<String>() {
                        @Override
                        public void a(ApiException e) {
                            e.printStackTrace();
                            p.b("服务器错误!错误代码:" + e.getCode());
                        }

                        @Override
                        public void a(String res) {
                            try {
                                // A malformed body or a null bean throws here and lands in the
                                // catch below.
                                TagListBean bean = new Gson().fromJson(res, TagListBean.class);
                                if (bean.getCode() == 1) {
                                    requestItems = bean.getData();
                                    requestRankView.setVisibility(View.VISIBLE);
                                } else {
                                    p.b(bean.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                p.b("服务器竟然出错了!");
                            }
                        }
                    });
        }
    }

    /**
     * Adds a white "积分明细" text action to the title bar; tapping it routes to "rank_log".
     */
    private void initTitleBar() {
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("积分明细") {
            @Override
            public void performAction(View view) {
                i.a("rank_log").a(activity);
            }
        });
    }

    private void initViews() {
        // Inflated with no parent, so header views are found here but shown only once
        // loadDailyTasks adds this view as the adapter header.
        headerView = getLayoutInflater().inflate(R.layout.layout_daily_task_header,null);
        titleBar = findViewById(R.id.title_bar);
        scoreView = headerView.findViewById(R.id.tv_score);
        currentLvView = headerView.findViewById(R.id.tv_current_lv);
        ruleDetailView = headerView.findViewById(R.id.iv_rule_detail);
        ruleDetailView.setOnClickListener(this);
        startLvView = headerView.findViewById(R.id.tv_start_lv);
        endLvView = headerView.findViewById(R.id.tv_end_lv);
        startExpView = headerView.findViewById(R.id.tv_start_exp);
        endExpView = headerView.findViewById(R.id.tv_end_exp);
        dataRecyclerView = findViewById(R.id.rv_data);
        statusBarView = findViewById(R.id.status_bar);
        expProgressBar = headerView.findViewById(R.id.progress_exp);
        startTagView = headerView.findViewById(R.id.tv_start_tag);
        endTagView = headerView.findViewById(R.id.tv_end_tag);
        CardView cardView = headerView.findViewById(R.id.cardView);
        requestRankView = headerView.findViewById(R.id.tv_request_rank);
        requestRankView.setOnClickListener(this);
        // Without user data the screen closes here and returns before any user field is read. No
        // request is started in that case.
        if (AppConfig.userInfo == null || AppConfig.userInfo.getUserData() == null) {
            p.a("未读取到您的信息数据");
            finish();
            return;
        }
        initTitleBar();
        loadRequestItems();
        //初始化数据
        totalScore = AppConfig.userInfo.getUserData().getTotalScore();
        // With no tag range, both end labels are cleared. Note that the end tag label takes the
        // range's start tag and the end level label takes its end tag.
        if(AppConfig.userInfo.getUserData().getTagRange() != null){
            endTagView.setText(AppConfig.userInfo.getUserData().getTagRange().getStartTag().trim());
            endLvView.setText(AppConfig.userInfo.getUserData().getTagRange().getEndTag());
        }else{
            endTagView.setText("");
            endLvView.setText("");
        }
        currentLevel = AppConfig.userInfo.getUserData().getLevel();
        currentLvView.setText("当前等级: " + currentLevel.getLevelName());
        startLvView.setText(currentLevel.getLevelName());
        startExpView.setText(currentLevel.getStartExp() + "积分");
        endExpView.setText(currentLevel.getEndExp() + "积分");
        startTagView.setText(AppConfig.userInfo.getUserData().getLevel().getTagName().trim());
        // Stays up while the task list loads; both callbacks in loadDailyTasks call
        // TipDialog.dismiss.
        WaitDialog.show(activity, "请稍候...");
        //背景透明度变化
        dataRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header's bottom edge, measured against the list, shrinks as it scrolls up,
                // and opacity rises in proportion. For example, with a 400px header and bottom
                // 300: 300/400*255 = 191.25, cast to 191, so alpha = 255-191 = 64.
                int bottom = taskAdapter.getHeaderLayout().getBottom();
                if (bottom > 0) {
                    titleAlpha = 255 - (int) (((float) bottom) / taskAdapter.getHeaderLayout().getMeasuredHeight() * 255f);
                    updateTitleAlpha();
                } else {
                    // Once the header is fully off screen, the alpha is pinned at 255 and updated
                    // only on the first change, not on every scroll.
                    if (titleAlpha != 255) {
                        titleAlpha = 255;
                        updateTitleAlpha();
                    }
                }

            }
        });
        //积分变化
        ValueAnimator scoreAnimator = ValueAnimator.ofInt(0, totalScore);
        scoreAnimator.setDuration(2500);
        scoreAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer animatedValue = (Integer) animation.getAnimatedValue();
                scoreView.setText(animatedValue + "");
            }
        });
        scoreAnimator.start();
        //进度动画
        int destProgess = (totalScore - currentLevel.getStartExp()) * 100 / (currentLevel.getEndExp() - currentLevel.getStartExp());
        ValueAnimator progressAnimator = ValueAnimator.ofInt(0, destProgess);
        progressAnimator.setDuration(2500);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer animatedValue = (Integer) animation.getAnimatedValue();
                expProgressBar.setProgress(animatedValue);
            }
        });
        progressAnimator.start();
        loadDailyTasks();
    }

    private void loadDailyTasks() {
        EasyHttp.c(AppConfig.baseUrl + "/api/liwu/jifenguize")
                .a(new f<String>() {

                    @Override
                    public void a(ApiException ex) {
                        TipDialog.dismiss();
                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                        utils.a("服务器错误!错误代码:" + ex.getCode());
                        utils.b();
                    }

                    @Override
                    public void a(String response) {
                        try {
                            TipDialog.dismiss();
                            BannerListResponse listBean = gson.fromJson(response, BannerListResponse.class);
                            if (listBean.getCode() == 1) {
                                // The first successful load builds the adapter, wires child clicks
                                // and attaches the header. Later loads, such as after
                                // onActivityResult, reuse the adapter and refresh it.
                                if (taskAdapter == null) {
                                    taskList = filterTasks(listBean.getItems());
                                    taskAdapter = new DailyTaskAdapter(activity,taskList);
                                    taskAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                        @Override
                                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                           // The position is used as an index into taskList, the
                                           // same reordered list the adapter shows.
                                           handleTaskClick(position);
                                        }
                                    });
                                    taskAdapter.addHeaderView(headerView);
                                    dataRecyclerView.setAdapter(taskAdapter);
                                } else{
                                    taskList.clear();
                                    taskList.addAll(filterTasks(listBean.getItems()));
                                    taskAdapter.notifyDataSetChanged();
                                }
                            } else if (listBean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else {
                                SnackbarUtils utils = SnackbarUtils.a(titleBar);
                                utils.a(listBean.getMessage());
                                utils.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils utils = SnackbarUtils.a(titleBar);
                            utils.a("加载失败:" + e.getMessage());
                            utils.b();
                        }
                    }
                });
    }

    /**
     * 将已完成的任务排到后面
     *
     * @param items 原始数据
     * @return 排序后的数据
     */
    private List<BannerListResponse.Banner2> filterTasks(List<BannerListResponse.Banner2> items) {
        List<BannerListResponse.Banner2> finishedTasks = new ArrayList<>();
        List<BannerListResponse.Banner2> newList = new ArrayList<>();
        for (BannerListResponse.Banner2 banner : items) {
            if (banner.getSortOrder() >= banner.getType())
                finishedTasks.add(banner);
            else
                newList.add(banner);
        }
        newList.addAll(finishedTasks);
        return newList;
    }

    /**
     * Dispatches on the task's link string. Screens opened here use request code 105 so the list
     * refreshes on return. The type extras choose what the target screen shows.
     */
    private void handleTaskClick(int position) {
        BannerListResponse.Banner2 banner2 = (BannerListResponse.Banner2) taskList.get(position);
        switch (banner2.getLink()) {
            // The sign-in task simply closes this screen.
            case "/user/index/qiandao":
                //完成签到
                finish();
                break;
            // All media, article and reading-time tasks go to the same "view_pager" route with
            // type 113.
            case "yinpin":
            case "shipin":
            case "shoucang":
            case "PPT":
            case "/yaowen/list":
            case "guandian":
            case "wenzhang_time":
            case "yinpin_time":
            case "shipin_time":
            case "PPT_time":
                i.a("view_pager").a(105).a("type", 113).a(this);
                break;

            case "zhuantikaoshi":
                i.a("test_list").a(105).a("type", 121).a(this);
                break;
            case "datihuodong":
                //参加答题活动
                i.a("test_list").a(105).a("type", 122).a(this);
                break;
            case "/api/jingzhunfupin/addbangfuxinde":
                i.a("poverty").a(105).a(activity);
                break;

            case "sixianghuibao":
                //思想汇报
                i.a("slide_content").a(105).a("type",101).a(activity);
                break;
            case "chengnuo":
                //承诺践诺
                i.a("slide_content").a(105).a("type",102).a(activity);
                break;
            case "yijian":
                //我的意见反馈
                i.a("slide_content").a(105).a("type",103).a(activity);
                break;
            case "jiaofei":
                i.a("party_pay").a(105).a(this);
                break;
            // The forum and default cases post a MessageEvent3 for another screen to handle, then
            // close this one. Any unmatched link falls into "jump_to_follow".
            case "luntan":
                //前往论坛页面
                org.greenrobot.eventbus.c.c().a(new MessageEvent3("jump_to_server"));
                finish();
                break;
            default:
                //前往跟随页
                org.greenrobot.eventbus.c.c().a(new MessageEvent3("jump_to_follow"));
                finish();
                break;

        }
    }



    /**
     * The drawable is created once and reused. The same alpha-modulated color is applied to the
     * title bar as a plain color and to the status bar view as the drawable itself, so both fade
     * together.
     */
    private void updateTitleAlpha() {
        if (titleBackground == null) {
            titleBackground = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        titleBackground.setAlpha(titleAlpha);
        titleBar.setBackgroundColor(titleBackground.getColor());
        statusBarView.setBackground(titleBackground);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rule_detail:
                //积分细则
                i.a("web").a("web_url", AppConfig.baseUrl + "/user/jifen/guize.html").a(activity);
                break;
            case R.id.tv_request_rank:
                ArrayList<String> texts = new ArrayList<>();
                for (TagListBean.TagItemBean item : requestItems) {
                    texts.add(item.getTagName() + "(+" + item.getTagCount() + ")");
                }
                SimpleChooseDialogFragment dialogFragment = new SimpleChooseDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title","申请积分");
                bundle.putStringArrayList("text",texts);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(getSupportFragmentManager(), null);
                break;
        }
    }


    /**
     * Runs on the main thread. The event position indexes requestItems, the list the dialog labels
     * were built from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChooseEvent event) {
        WaitDialog.show(activity, "请稍候...");
        // Posts the chosen option as "jifen" (its count, as a string) and "content" (its name) to
        // /api/jifen/add.
        com.zhouyou.http.request.a_2 stringPostRequest = EasyHttp.c(AppConfig.baseUrl + "/api/jifen/add");
        stringPostRequest
                .b("jifen", requestItems.get(event.getPosition()).getTagCount() + "");
        ((c) stringPostRequest).b("content", requestItems.get(event.getPosition()).getTagName());
        ((c) stringPostRequest)
                .a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        TipDialog.dismiss();
                        e.printStackTrace();
                        p.b("服务器错误!错误代码:" + e.getCode());
                    }

                    @Override
                    public void a(String res) {
                        try {
                            TipDialog.dismiss();
                            EmptyResultBean bean = new Gson().fromJson(res, EmptyResultBean.class);
                            // The server's message is shown whatever its code. The task list and
                            // score are not reloaded here.
                            p.b(bean.getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                            p.b("服务器竟然出错了!");
                        }
                    }
                });
    }
}
