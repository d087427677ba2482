/*
 * Shows one open question from the fragment arguments with an EditText for the reply. Unlike the
 * other two question pages, it never checks the reply against an answer and has no result area,
 * only a tip that can be revealed. bindViews reads total, data, position, type and review from the
 * arguments, fills the labels and, in review mode, restores the saved reply. refreshTipVisibility
 * then sets the tip and Next visibility from submitted and type. Navigation is posted as
 * MessageEvent3 messages on EventBus, and CountdownEvent posts update the time label.
 */
package jaltaro.dangjian.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.blankj.utilcode.util.SnackbarUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.CountdownEvent;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.base.BaseBusFragment;
import jaltaro.dangjian.net.TestBean;

public class TestSubEditFragment extends BaseBusFragment implements View.OnClickListener {

    private View rootView;

    private TextView currentNumText;
    private TextView totalText;
    private TextView timeText;
    private TextView typeText;
    private TextView titleText;
    private EditText answerEdit;
    private CardView cardView;
    private TextView tipTitleText;
    private TextView tipText;
    private Button previousButton;
    private Button nextButton;

    TestBean.DataBean.ShitiBean question;

    /**
     * Set only by enterReviewMode; after that, Next no longer needs a reply and never posts
     * post_result.
     */
    boolean submitted = false;
    int position, total, type;

    /**
     * 更新答题计时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CountdownEvent event) {
        // Minutes are not folded into hours, e.g. 3600 seconds shows 60分0秒.
        timeText.setText(event.getSeconds() / 60L + "分" + event.getSeconds() % 60L + "秒");
    }

    /**
     * Trimmed, so a reply of only whitespace counts as no reply.
     */
    public String getAnswer() {
        return answerEdit.getEditableText().toString().trim();
    }

    /**
     * Unlike the other pages' versions, it returns nothing and cannot be chained; the views must
     * be bound before it runs.
     */
    public void enterReviewMode() {
        submitted = true;
        refreshTipVisibility();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_previous:
                // Previous is refused on question 1; otherwise it posts position - 2 while Next
                // posts position.
                if (position == 1) {
                    SnackbarUtils snackbarUtils = SnackbarUtils.with(cardView);
                    snackbarUtils.setMessage("已经是第一题了");
                    snackbarUtils.a();
                } else {
                    EventBus.getDefault().post(new MessageEvent3("jump_to_test", position - 2));
                }
                break;
            case R.id.btn_next:
                if (TextUtils.isEmpty(getAnswer()) && !submitted) {
                    SnackbarUtils snackbarUtils = SnackbarUtils.with(cardView);
                    snackbarUtils.setMessage("请先回答问题");
                    snackbarUtils.a();
                } else {
                    // Before submission the last question posts post_result instead of moving on.
                    if (position == total && !submitted) {
                        EventBus.getDefault().post(new MessageEvent3("post_result"));
                    } else {
                        EventBus.getDefault().post(new MessageEvent3("jump_to_test", position));
                    }
                }
                break;
            case R.id.tv_tip_title:
                tipText.setVisibility(tipText.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once per instance and reused on later calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_sub_edit, container, false);
            bindViews(rootView);
        }
        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the reused root from its old parent so it can be attached again.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * With no result area, only the tip title, the tip text and, on the last question, Next depend
     * on submitted and type.
     */
    private void refreshTipVisibility() {
        //是否显示解析
        switch (type) {
            case 121:
                if (submitted) {
                    tipTitleText.setVisibility(View.VISIBLE);
                } else {
                    tipTitleText.setVisibility(View.GONE);
                }
                break;
            case 122:
                tipTitleText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        if (submitted) {
            tipText.setVisibility(View.VISIBLE);
            if (position == total) {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            tipText.setVisibility(View.GONE);
        }
    }

    private void bindViews(final View rootView) {
        currentNumText = rootView.findViewById(R.id.tv_current_num);
        totalText = rootView.findViewById(R.id.tv_current_total);
        timeText = rootView.findViewById(R.id.tv_time);
        typeText = rootView.findViewById(R.id.tv_type);
        titleText = rootView.findViewById(R.id.tv_title);
        answerEdit = rootView.findViewById(R.id.et_content);
        cardView = rootView.findViewById(R.id.cardView);
        tipTitleText = rootView.findViewById(R.id.tv_tip_title);
        tipText = rootView.findViewById(R.id.tv_tip_text);
        previousButton = rootView.findViewById(R.id.btn_previous);
        previousButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        tipTitleText.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            total = bundle.getInt("total");
            question = bundle.getParcelable("data");
            position = bundle.getInt("position");
            type = bundle.getInt("type");
            // In review mode the saved reply is shown in the field; refreshTipVisibility runs
            // again below, so the tip state is applied even when review is off.
            if (bundle.getBoolean("review")) {
                enterReviewMode();
                answerEdit.setText(question.getUserAnswer());
            }
            context.getResources().getColor(R.color.text_black);

            if (question != null) {
                totalText.setText("/" + total);
                currentNumText.setText(position + "");
                typeText.setText("问答题");
                titleText.setText(question.getTitle());
                tipText.setText(question.getTip());
            }
            refreshTipVisibility();

        }


        // The last question labels Next as 提交答卷 (submit the paper).
        if (position == total) {
            nextButton.setText("提交答卷");
        }
    }
}
