/*
 * Shows the outcome of an application review step from a JPStepBean.DataBean passed in the
 * arguments, together with a review flag and a step id. Outside review mode, data.getMaxCount
 * picks the view: -1 rejected, 0 pending with an optional day count, 1 approved with a next-step
 * button. The confirm button hands a retry_step or go_next MessageEvent3 to EventBus based on the
 * same value. In review mode the buttons are hidden, and loadStatus fetches the step by reviewStep
 * to refresh the title and hand a TimeRangeEvent to EventBus.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;

import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.event.TimeRangeEvent;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.base.BaseFragment;
import jaltaro.dangjian.net.JPStepBean;

/**
 * 加入组织结果通知
 */
public class JoinPartyResultFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView titleText;
    private Button confirmButton;
    private TextView cancelText;
    private TextView lastDayText;
    private ConstraintLayout lastTimeLayout;

    /**
     * Read from the arguments and used without a null check in initViews and onClick, so callers
     * must supply it through newInstance.
     */
    private JPStepBean.DataBean data;
    private boolean review;
    /**
     * Step id sent to the index endpoint by loadStatus, used only in review mode.
     */
    private int reviewStep;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no:
                activity.finish();
                break;
            case R.id.btn_ok:
                // Matches the cases in initViews: -1 is the rejected view, so confirm retries the
                // step, and 1 is the approved "下一步" view, so confirm moves on. Other values do
                // nothing here; for 0 the button is hidden anyway.
                switch (data.getMaxCount()) {
                    case -1:
                        EventBus.getDefault().a(new MessageEvent3("retry_step"));
                        break;
                    case 1:
                        EventBus.getDefault().a(new MessageEvent3("go_next"));
                        break;
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = bundle.getParcelable("data");
            review = bundle.getBoolean("isReview");
            // The key "reViewStep" must match the one written in newInstance; a missing key leaves
            // reviewStep at 0.
            reviewStep = bundle.getInt("reViewStep");
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_join_party_result, container, false);
        }
        initViews(rootView);
        return rootView;
    }

    public static JoinPartyResultFragment newInstance(JPStepBean.DataBean data, boolean isReview, int reviewStep) {
        JoinPartyResultFragment fragment = new JoinPartyResultFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        bundle.putBoolean("isReview", isReview);
        bundle.putInt("reViewStep", reviewStep);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadStatus() {
        WaitDialog.show(activity, "请稍候...");
        a_2 request = EasyHttp.c(AppConfig.baseUrl + "/api/dangyuanfazhan/index");
        // The step id goes as a string, e.g. reviewStep 3 becomes "3".
        request.b("id", "" + reviewStep);
        ((com.zhouyou.http.request.c) request).a(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                ToastUtils.b("服务器错误!错误代码:" + e.getCode());
            }

            @Override
            public void onSuccess(String s) {
                try {
                    TipDialog.dismiss();
                    JPStepBean bean = gson.fromJson(s, JPStepBean.class);
                    // Code 1 replaces the title set from the arguments with the server's title and
                    // sends the end and create times, converted from seconds to milliseconds, end
                    // first.
                    if (bean.getCode() == 1) {
                        titleText.setText("已通过审核:" + bean.getData().getTitle());
                        EventBus.getDefault().a(new TimeRangeEvent(TimeUtils.millis2String(bean.getData().getEndTime() * 1000L, dateFormat), TimeUtils.millis2String(bean.getData().getCreateTime() * 1000L, dateFormat)));
                    } else if (bean.getCode() == -1) {
                        ToastUtils.b("身份信息已过期,请重新登录");
                        Router.build("login").a(activity);
                    } else {
                        ToastUtils.b(bean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.b("服务器竟然出错了!");
                }
            }
        });
    }

    private void initViews(View view) {
        titleText = view.findViewById(R.id.tv_text);
        confirmButton = view.findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);
        cancelText = view.findViewById(R.id.btn_no);
        cancelText.setOnClickListener(this);
        lastDayText = view.findViewById(R.id.last_day);
        lastTimeLayout = view.findViewById(R.id.cl_last_time);
        // Review mode shows the title from the arguments at once, hides every action and the
        // remaining-time row, then refreshes from the server.
        if (review) {
            titleText.setText("已通过审核:" + data.getTitle());
            confirmButton.setVisibility(View.GONE);
            cancelText.setVisibility(View.GONE);
            lastTimeLayout.setVisibility(View.GONE);
            loadStatus();
        } else {
            switch (data.getMaxCount()) {
                case -1:
                    titleText.setText("已驳回:" + data.getTitle());
                    lastTimeLayout.setVisibility(View.GONE);
                    break;
                // Pending review: a progress of 0 hides the remaining-time row, otherwise it is
                // shown as a day count, e.g. progress 5 gives "5天".
                case 0:
                    if (data.getProgress() == 0) {
                        lastTimeLayout.setVisibility(View.GONE);
                    } else {
                        lastTimeLayout.setVisibility(View.VISIBLE);
                        lastDayText.setText(data.getProgress() + "天");
                    }
                    titleText.setText("审核中...");
                    confirmButton.setVisibility(View.GONE);
                    cancelText.setVisibility(View.GONE);
                    break;
                case 1:
                    titleText.setText("已通过审核:" + data.getTitle());
                    confirmButton.setText("下一步");
                    // State 25 hides the next-step button even though the step is approved, so the
                    // approved view then has no action.
                    if (data.getState() == 25) {
                        confirmButton.setVisibility(View.GONE);
                    }
                    cancelText.setVisibility(View.GONE);
                    lastTimeLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
