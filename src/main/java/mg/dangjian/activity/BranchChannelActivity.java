/*
 * Shows a branch's counts for one month, either meeting frequency or work information, and lets
 * the user step month by month with two arrows. The screen mode comes from the "type" extra read
 * in initViews. Each arrow click changes the shared year and month fields and then calls loadData.
 * loadData queries the server for that period and, on success, replaces the list adapter with rows
 * built from the reply. Stepping forward stops at the month that was current when the activity was
 * created.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.adapter.BranchChannelAdapter;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.entity.BranchChannelEntity;
import mg.dangjian.net.BranchFreqBean;
import mg.dangjian.net.BranchWorkInfoBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.widget.TitleBar;

/**
 * 组织频次/工作信息 界面
 */
@Route("branch_channel")
public class BranchChannelActivity extends BaseActivity implements View.OnClickListener {
    //Ui
    private TitleBar titleBar;
    private TextView turnLeftView;
    private TextView turnRightView;
    private TextView yearView;

    private RecyclerView dataRecyclerView;

    /**
     * Screen mode from the "type" extra. 101 picks the frequency endpoint and title, and 102 the
     * work-info title. Any other value leaves the title unset, queries the work-info endpoint and
     * parses the reply as frequency rows.
     */
    int type;
    /**
     * The displayed month is 1-based (1..12), unlike Calendar.MONTH, and it wraps together with
     * year.
     */
    int month;
    int year;

    /**
     * Captured once when the activity is created, so both the starting month and the future-month
     * limit use that moment.
     */
    Calendar calendar = Calendar.getInstance();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_turn_left://点击左箭头
                ClickUtils.handleClick(yearView);
                // Going back from month 1 wraps to month 12 and decreases year by one.
                if (month == 1) {
                    month = 12;
                    year--;
                } else {
                    month = month - 1;
                }
                loadData();
                break;
            case R.id.tv_turn_right://点击右箭头
                ClickUtils.handleClick(yearView);
                // Calendar.MONTH is 0-based, so month > MONTH means the shown month is already the
                // current one. For example, in June MONTH is 5: a shown month of 6 is blocked,
                // while 5 may still step to 6.
                if (year == calendar.get(Calendar.YEAR) && month > (calendar.get(Calendar.MONTH))) {//无法查看当月以后的数据
                    SnackbarUtils.with(yearView).setMessage("无法查看未来的数据").show();
                    return;
                }
                // Going forward from month 12 wraps to month 1 of the next year.
                if (month == 12) {
                    month = 1;
                    year++;
                } else {
                    month = month + 1;
                }
                loadData();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_channel);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        turnLeftView = findViewById(R.id.tv_turn_left);
        turnLeftView.setOnClickListener(BranchChannelActivity.this);
        yearView = findViewById(R.id.tv_year);
        turnRightView = findViewById(R.id.tv_turn_right);
        turnRightView.setOnClickListener(BranchChannelActivity.this);
        dataRecyclerView = findViewById(R.id.rv_data);
        type = getIntent().getIntExtra("type", -1);
        switch (type) {
            case 101:
                initTitleBarWithTitle(titleBar, "组织频次");
                break;
            case 102:
                initTitleBarWithTitle(titleBar, "工作信息");
                break;
            default:
                break;
        }
        year = calendar.get(Calendar.YEAR);
        // The +1 turns the 0-based Calendar.MONTH into the 1-based month that is shown and sent.
        month = calendar.get(Calendar.MONTH) + 1;
        loadData();
    }

    private void loadData() {
        // The label is set before the request, so it shows the requested period even while the
        // reply is pending or if it fails.
        yearView.setText(year + "年" + month + "月");
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + (type == 101 ? "/api/zhibu/zuzhihuiyi" : "/api/zhibu/gongzuo"));
        // Sends the "id" extra, or -1 if it is absent; all parameters go as strings.
        request.params("id", getIntent().getIntExtra("id", -1) + "");
        request.params("year", year + "");
        request.params("month", month + "");
        // Snapshot of the requested period. onSuccess compares it with the fields and drops a
        // reply that arrives after the user has stepped to another month, so a slow older reply
        // can't overwrite the newer list.
        final int requestYear = year;
        final int requestMonth = month;
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                // No period check is made here, so an error from an older request is still shown.
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                if (requestYear != year || requestMonth != month) {
                    return;
                }
                try {
                    SimpleBean simpleBean = gson.fromJson(s, SimpleBean.class);
                    // Status 1 carries data, -1 means the session expired and sends the user to
                    // login, and any other status shows the server's message.
                    if (simpleBean.getStatus() == 1) {
                        List<BranchChannelEntity> entities = new ArrayList<>();
                        // Work-info rows show a plain count with no cover. Frequency rows show
                        // count over total (count 3 and totalcishu 5 give "3/5") plus the cover
                        // id.
                        if (type == 102) {
                            BranchWorkInfoBean workInfoBean = gson.fromJson(s, BranchWorkInfoBean.class);
                            for (BranchWorkInfoBean.DataBean bean : workInfoBean.getData()) {
                                entities.add(new BranchChannelEntity(bean.getTitle(), bean.getCount() + "", null));
                            }
                        } else {
                            BranchFreqBean freqBean = gson.fromJson(s, BranchFreqBean.class);
                            for (BranchFreqBean.DataBean bean : freqBean.getData()) {
                                entities.add(new BranchChannelEntity(bean.getName(), bean.getCount() + "/" + bean.getTotalcishu(), bean.getCover_id()));
                            }
                        }
                        // A new adapter replaces the previous month's list on each accepted reply.
                        BranchChannelAdapter channelAdapter = new BranchChannelAdapter(activity, entities);
                        dataRecyclerView.setAdapter(channelAdapter);
                    } else if (simpleBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(yearView).setMessage(simpleBean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(yearView).setMessage("加载失败:" + e.getMessage()).showError();
                }
            }
        });
    }
}
