/*
 * Shows the review result of one step from a JPStepBean.DataBean passed in the arguments, setting
 * the text, buttons and remaining-days row by the data's status. Outside review mode, status -1
 * shows the rejection opinion, 1 shows approval with a next button, and 0 shows a pending message
 * with the days left. In review mode it shows the approval text, hides all controls, and loads the
 * step by reviewStep to post its creation and review times as a StringEvent. The confirm button
 * posts go_next or retry_step by status; the cancel button finishes the host activity.
 */
package mg.dangjian.fragment;

import android.os.Bundle;
import org.greenrobot.eventbus.EventBus;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.request.GetRequest;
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
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.text.SimpleDateFormat;

import mg.dangjian.R;
import mg.dangjian.base.BaseFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.StringEvent;
import mg.dangjian.net.JPStepBean;
import mg.dangjian.system.AppConfig;

/**
 * A simple {@link BaseFragment} subclass.
 * use the {@link JoinPartyResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class JoinPartyResultFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * The btn_no view.
     */
    private TextView cancelButton;
    private TextView lastDayText;
    private ConstraintLayout lastTimeLayout;
    private TextView resultText;
    private Button okButton;

    /**
     * Step data from the arguments. initViews and onClick read it without a null check, so the
     * fragment must be built through newInstance with non-null data.
     */
    private JPStepBean.DataBean data;
    private boolean review;
    /**
     * Step id sent to the index endpoint in review mode, stored under the key "reViewStep".
     */
    private int reviewStep;

    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // Status 0 matches no case and posts nothing; its buttons are already hidden by
                // initViews.
                switch (data.getStatus()) {
                    case 1: //审核通过,下一步
                        EventBus.getDefault().post(new MessageEvent("go_next"));
                        break;
                    case -1:    //审核驳回
                        EventBus.getDefault().post(new MessageEvent("retry_step"));
                        break;
                }
                break;
            case R.id.btn_no:
                // Closes the whole host activity, not just this fragment.
                activity.finish();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before initViews, which branches on review and reads data.
        Bundle b = getArguments();
        if (b != null) {
            data = b.getParcelable("data");
            review = b.getBoolean("isReview");
            reviewStep = b.getInt("reViewStep");
        }

        // Inflated only once; initViews still runs, and in review mode reloads the status, on
        // every view creation.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_join_party_result, container, false);

        initViews(rootView);

        return rootView;
    }

    /**
     * buzhouId becomes reviewStep. These argument keys must match the ones onCreateView reads.
     */
    public static JoinPartyResultFragment newInstance(JPStepBean.DataBean data, boolean isReview,
                                                      int buzhouId) {
        JoinPartyResultFragment fragment = new JoinPartyResultFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        args.putBoolean("isReview", isReview);
        args.putInt("reViewStep", buzhouId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called only from initViews in review mode.
     */
    private void loadStatus() {
        WaitDialog.show(activity, "请稍候...");

        GetRequest r = EasyHttp.get(AppConfig.baseUrl + "/api/dangyuanfazhan/index");
        r.params("id", reviewStep + "");
        r.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
            }

            @Override
            public void onSuccess(String response) {
                try {
                    TipDialog.dismiss();
                    JPStepBean bean = gson.fromJson(response, JPStepBean.class);
                    // Success replaces the text set from the arguments with the server's review
                    // opinion and posts both times, each scaled from seconds to milliseconds.
                    if (bean.getStatus() == 1) {
                        resultText.setText("已通过审核:" + bean.getData().getShenheyijian());
                        EventBus.getDefault().post(new StringEvent(
                                TimeUtils.millis2String(bean.getData().getCreate_time() * 1000L, dateTimeFormat),
                                TimeUtils.millis2String(bean.getData().getShenhetime() * 1000L, dateTimeFormat)));
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else ToastUtils.showShort(bean.getMsg());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort("服务器竟然出错了!");
                }
            }
        });
    }

    private void initViews(View rootView) {
        resultText = rootView.findViewById(R.id.tv_text);
        okButton = rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.btn_no);
        cancelButton.setOnClickListener(this);
        lastDayText = rootView.findViewById(R.id.last_day);
        lastTimeLayout = rootView.findViewById(R.id.cl_last_time);

        // Review mode shows approval text whatever data's status is, and relies on loadStatus for
        // the times.
        if (review) {
            //显示审核意见
            resultText.setText("已通过审核:" + data.getShenheyijian());
            //不需要按钮
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            lastTimeLayout.setVisibility(View.GONE);
            //联网获取审核时间
            loadStatus();
        } else
            switch (data.getStatus()) {
                // A status other than -1, 1 or 0 matches no case and leaves the views as the
                // layout defines them.
                case -1:    //不通过,显示审核意见
                    //审核时间不显示
                    resultText.setText("已驳回:" + data.getShenheyijian());
                    lastTimeLayout.setVisibility(View.GONE);
                    break;
                case 1: //审核通过,显示审核意见
                    resultText.setText("已通过审核:" + data.getShenheyijian());
                    //只显示下一步按钮
                    okButton.setText("下一步");
                    // Status 1 on step 25 also hides the next button, and with cancel hidden no
                    // button remains.
                    if (data.getBuzhouid() == 25)   //隐藏"下一步"按钮
                        okButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    //审核时间不显示
                    lastTimeLayout.setVisibility(View.GONE);
                    break;
                case 0: //等待审核,显示审核时间及剩余天数
                    // A timelong of 0 hides the row; any other value is shown with a day suffix,
                    // so 3 becomes "3天".
                    if (data.getTimelong() == 0)
                        lastTimeLayout.setVisibility(View.GONE);
                    else {
                        //剩余天数
                        lastTimeLayout.setVisibility(View.VISIBLE);
                        lastDayText.setText(data.getTimelong() + "天");
                    }
                    resultText.setText("审核中...");
                    okButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    break;
            }
    }
}
