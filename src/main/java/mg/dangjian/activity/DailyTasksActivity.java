/*
 * Shows the user's points score, level progress and a list of point-earning tasks, and lets the
 * user open a task or submit a points application. onCreate reads the cached user info into an
 * inflated header and starts two animations, one for the score counter and one for level progress.
 * It then fetches the application options and the task list; tasks are sorted unfinished-first and
 * handed to an adapter that shows the header as its first row. Scrolling the list fades the title
 * bar and status bar from transparent to opaque. Screens launched from tasks use request code 105,
 * and returning from any of them reloads the task list.
 */
package mg.dangjian.activity;

import android.animation.ValueAnimator;
import org.greenrobot.eventbus.EventBus;
import com.zhouyou.http.EasyHttp;
import android.content.Intent;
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
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.DailyTaskAdapter;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.fragment.SimpleChooseDialogFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.SelectEvent;
import mg.dangjian.net.DailyTaskBean;
import mg.dangjian.net.RequestRankBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.net.UserInfoBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DailyTasksActivity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView scoreText;
    private TextView currentLevelText;
    private ImageView ruleDetailIcon;
    private TextView startLevelText;
    private TextView endLevelText;
    private TextView startExpText;
    private TextView endExpText;
    private RecyclerView recyclerView;
    private View headerView;
    /**
     * Points from the cached user info; the target of the counter animation and the input to the
     * level-progress percentage.
     */
    int score;
    /**
     * The same list instance is handed to the adapter, so refreshes clear and refill it instead of
     * replacing the reference.
     */
    List tasks;
    /**
     * Null until the first successful task load; loadDailyTasks uses this to choose between
     * creating the adapter and refreshing it.
     */
    DailyTaskAdapter adapter;
    /**
     * Current level, whose jifen and endjifen values are the start and end points of the progress
     * bar.
     */
    UserInfoBean.DataBean.InfoBean.JifendengjiBean level;
    private ProgressBar expProgressBar;
    private TextView startTagText;
    private TextView endTagText;
    private TextView requestRankText;
    /**
     * Set by loadRequestRank on a status 1 response; its order matches the rows built in onClick,
     * so a chosen index maps straight back to an entry.
     */
    List<RequestRankBean.DataBean> rankList;
    private View statusBar;
    /**
     * Created lazily in updateTitleAlpha and shared by the title bar and the status bar.
     */
    ColorDrawable titleBackground;
    /**
     * Ranges from 0 (transparent) to 255 (opaque) and starts transparent.
     */
    int alpha = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // openTask launches every screen it opens for a result with code 105, so coming back from
        // any of them refreshes task counts; other codes are ignored.
        if (requestCode == 105) {
            loadDailyTasks();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rule_detail:
                Router.build("web").with("web_url", AppConfig.baseUrl + "/user/jifen/guize.html").go(activity);
                break;
            case R.id.tv_request_rank:
                // Each row reads as content followed by points, e.g. content "X" with jifen 5
                // becomes "X(+5)".
                List<String> des = new ArrayList<>();
                for (RequestRankBean.DataBean bean : rankList) {
                    des.add(bean.getContent() + "(+" + bean.getJifen() + ")");
                }
                SimpleChooseDialogFragment simpleChooseDialogFragment = new SimpleChooseDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "申请积分");
                // The cast holds because des is created as an ArrayList just above.
                bundle.putStringArrayList("text", (ArrayList<String>) des);
                simpleChooseDialogFragment.setArguments(bundle);
                simpleChooseDialogFragment.show(getSupportFragmentManager(), null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews may finish the activity when no user info is cached; the title bar and status
        // bar setup below still run in that case.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_tasks);
        initViews();
        initTitleBar(titleBar);
        setStatusBarView(statusBar, false);
    }

    /**
     * Runs on the main thread because it shows a dialog and toasts; the event index is looked up
     * in rankList, which has the same order as the dialog rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectEvent event) {
        WaitDialog.show(activity, "请稍候...");
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/jifen/add");
        // Points are sent as a string, built by appending an empty string to the number.
        request.params("jifen", rankList.get(event.getIndex()).getJifen() + "");
        request.params("content", rankList.get(event.getIndex()).getContent());
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
            }

            @Override
            public void onSuccess(String s) {
                try {
                    // Dismissing before parsing means it still happens when parsing throws.
                    TipDialog.dismiss();
                    SimpleBean bean = new Gson().fromJson(s, SimpleBean.class);
                    // Only the server message is shown; the task list is not reloaded here.
                    ToastUtils.showShort(bean.getMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("服务器竟然出错了!");
                }
            }
        });
    }

    /**
     * A single setAlpha on the shared drawable keeps both bars in step; the title bar receives the
     * drawable's colour with that alpha applied.
     */
    private void updateTitleAlpha() {
        if (titleBackground == null) {
            titleBackground = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
        }
        titleBackground.setAlpha(alpha);
        titleBar.setBackgroundColor(titleBackground.getColor());
        statusBar.setBackground(titleBackground);
    }

    private void addTitleActions() {
        // Opaque white in ARGB form.
        titleBar.setActionTextColor(0xffffffff);
        titleBar.addAction(new TitleBar.TextAction("积分明细") {
            @Override
            public void performAction(View view) {
                Router.build("rank_log").go(DailyTasksActivity.this.activity);
            }
        });
    }

    private void loadRequestRank() {
        // For channel "jaltaro" the application entry is hidden and nothing is fetched; otherwise
        // it becomes visible only after a status 1 response stores rankList.
        if (AppConfig.channel.equals("jaltaro")) {
            requestRankText.setVisibility(View.GONE);
        } else {
            EasyHttp.get(AppConfig.baseUrl + "/api/jifen/jifenshenqing")
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            e.printStackTrace();

                            ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                RequestRankBean bean = new Gson().fromJson(s, RequestRankBean.class);
                                // Any status other than 1 shows the server message and leaves the
                                // entry's visibility unchanged.
                                if (bean.getStatus() == 1) {
                                    rankList = bean.getData();
                                    requestRankText.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtils.showShort(bean.getMsg());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShort("服务器竟然出错了!");
                            }
                        }
                    });
        }
    }

    private void initViews() {
        // Inflated without a parent because loadDailyTasks attaches it later through
        // adapter.addHeaderView.
        headerView = getLayoutInflater().inflate(R.layout.layout_daily_task_header, null);
        titleBar = findViewById(R.id.title_bar);
        scoreText = headerView.findViewById(R.id.tv_score);
        currentLevelText = headerView.findViewById(R.id.tv_current_lv);
        ruleDetailIcon = headerView.findViewById(R.id.iv_rule_detail);
        ruleDetailIcon.setOnClickListener(this);
        startLevelText = headerView.findViewById(R.id.tv_start_lv);
        endLevelText = headerView.findViewById(R.id.tv_end_lv);
        startExpText = headerView.findViewById(R.id.tv_start_exp);
        endExpText = headerView.findViewById(R.id.tv_end_exp);
        recyclerView = findViewById(R.id.rv_data);
        statusBar = findViewById(R.id.status_bar);

        expProgressBar = headerView.findViewById(R.id.progress_exp);
        startTagText = headerView.findViewById(R.id.tv_start_tag);
        endTagText = headerView.findViewById(R.id.tv_end_tag);

        CardView cardView = headerView.findViewById(R.id.cardView);
        requestRankText = headerView.findViewById(R.id.tv_request_rank);
        requestRankText.setOnClickListener(this);

        // Without cached user info the activity toasts and finishes before any request or
        // animation starts.
        UserInfoBean.DataBean bean = AppConfig.userInfo;

        if (bean == null || bean.getInfo() == null) {
            ToastUtils.showLong("未读取到您的信息数据");
            finish();
            return;
        }
        addTitleActions();
        loadRequestRank();

        score = AppConfig.userInfo.getInfo().getScore();
        // When there is no next-level entry, both end labels are cleared.
        if (AppConfig.userInfo.getInfo().getJifennext() != null) {
            endTagText.setText(AppConfig.userInfo.getInfo().getJifennext().getContent().trim());
            endLevelText.setText(AppConfig.userInfo.getInfo().getJifennext().getTitle());
        } else {
            endTagText.setText("");
            endLevelText.setText("");
        }
        level = AppConfig.userInfo.getInfo().getJifendengji();
        currentLevelText.setText("当前等级: " + level.getTitle());
        startLevelText.setText(level.getTitle());
        startExpText.setText(level.getJifen() + "积分");
        endExpText.setText(level.getEndjifen() + "积分");

        startTagText.setText(AppConfig.userInfo.getInfo().getJifendengji().getContent().trim());
        // The wait dialog stays up until a loadDailyTasks callback dismisses it.
        WaitDialog.show(activity, "请稍候...");

        // Fade in the title bar background as the header scrolls out of view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The header's bottom edge shows how much of it is still visible. Example: header
                // height 400 with bottom at 300 gives alpha = 255 - (int)(0.75 * 255) = 255 - 191
                // = 64. At 0 or below, alpha is pinned to 255 and only redrawn if it had not
                // reached 255 already.
                int top = adapter.getHeaderLayout().getBottom();
                if (top > 0) {
                    alpha = (255 - (int) ((float) top / (float) adapter.getHeaderLayout().getMeasuredHeight() * 255));
                    updateTitleAlpha();
                } else if (alpha != 255) {
                    alpha = 255;
                    updateTitleAlpha();
                }


            }
        });
        // Counts from 0 up to score over 2500 ms, easing at both ends; each frame writes the
        // current value into scoreText.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, score);
        //设置时间
        valueAnimator.setDuration(2500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                scoreText.setText(value + "");
            }
        });
        valueAnimator.start();

        // Percentage of the way from level start to level end. Multiplying before dividing keeps
        // integer precision: jifen 100, endjifen 200 and score 150 give 50 * 100 / 100 = 50.
        ValueAnimator expAnimator = ValueAnimator.ofInt(0, (score - level.getJifen()) * 100 / (level.getEndjifen() - level.getJifen()));
        //设置时间
        expAnimator.setDuration(2500);
        expAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        expAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                expProgressBar.setProgress(value);
            }
        });
        expAnimator.start();

        // Runs last, after the header views are filled and the listeners are registered.
        loadDailyTasks();
    }

    /**
     * The first successful response creates the adapter, attaches the header and sets it on the
     * list; later calls reuse the adapter. Status -1 sends the user to the login route, and any
     * other non-1 status shows the server message.
     */
    private void loadDailyTasks() {
        EasyHttp.get(AppConfig.baseUrl + "/api/liwu/jifenguize")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        TipDialog.dismiss();
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            TipDialog.dismiss();
                            DailyTaskBean bean = gson.fromJson(s, DailyTaskBean.class);
                            if (bean.getStatus() == 1) {
                                if (adapter == null) {
                                    // This list becomes the adapter's data, so later refreshes
                                    // modify it in place.
                                    tasks = sortTasks(bean.getData());
                                    adapter = new DailyTaskAdapter(activity, tasks);
                                    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                        @Override
                                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                            // openTask reads the task at this position from tasks.
                                            openTask(position);
                                        }
                                    });
                                    adapter.addHeaderView(headerView);
                                    recyclerView.setAdapter(adapter);

                                } else {
                                    // Refilling the shared list in place and then notifying keeps
                                    // the adapter and its header attached.
                                    tasks.clear();
                                    tasks.addAll(sortTasks(bean.getData()));
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (bean.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(DailyTasksActivity.this.activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("加载失败:" + e.getMessage()).showError();
                        }
                    }
                });
    }

    // Unfinished tasks first, completed ones after
    private List<DailyTaskBean.DataBean> sortTasks(List<DailyTaskBean.DataBean> datas) {
        // The partition keeps the original order inside each group, e.g. [A 3/3, B 1/3, C 2/2, D
        // 0/2] becomes [B, D, A, C]; a task counts as finished once count reaches totalcount.
        List<DailyTaskBean.DataBean> tasks = new ArrayList<>();
        List<DailyTaskBean.DataBean> endTasks = new ArrayList<>();
        for (DailyTaskBean.DataBean data : datas) {
            if (data.getCount() < data.getTotalcount()) {
                tasks.add(data);
            } else {
                endTasks.add(data);
            }
        }
        tasks.addAll(endTasks);
        return tasks;
    }

    /**
     * Dispatches on the task's url string. Most targets open for a result with code 105 so the
     * list reloads on return; the remaining cases close this screen, and some first post a
     * MessageEvent to the default EventBus.
     */
    private void openTask(int position) {
        DailyTaskBean.DataBean task = (DailyTaskBean.DataBean) tasks.get(position);
        switch (task.getUrl()) {
            // This url just closes the screen without opening anything.
            case "/user/index/qiandao":
                finish();
                break;
            case "/api/jingzhunfupin/addbangfuxinde":
                Router.build("poverty").requestCode(105).go(activity);
                break;
            case "zhuantikaoshi":
                // Both test routes share one target and differ only in the type extra, 121 or 122.
                Router.build("test_list").requestCode(105).with("type", 121).go(this);
                break;
            case "datihuodong":
                Router.build("test_list").requestCode(105).with("type", 122).go(this);
                break;
            case "sixianghuibao":
                // The next three cases share the slide_content route and differ only in type: 101,
                // 102 or 103.
                Router.build("slide_content").requestCode(105).with("type", 101).go(activity);
                break;
            case "chengnuo":
                Router.build("slide_content").requestCode(105).with("type", 102).go(activity);
                break;
            case "yijian":
                Router.build("slide_content").requestCode(105).with("type", 103).go(activity);
                break;
            case "jiaofei":
                Router.build("party_pay").requestCode(105).go(this);
                break;
            case "luntan":
                // The event is posted before finish so it is already on the bus when this screen
                // closes.
                EventBus.getDefault().post(new MessageEvent("jump_to_server"));
                finish();
                break;
            // All of these urls open the same view_pager route with type 113.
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
                Router.build("view_pager").requestCode(105).with("type", 113).go(this);
                break;
            default:
                // Any url not listed above, including an empty one, ends up here.
                EventBus.getDefault().post(new MessageEvent("jump_to_follow"));
                finish();
                break;
        }
    }
}
