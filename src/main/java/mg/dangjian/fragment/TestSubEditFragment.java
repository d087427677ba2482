/*
 * Shows one free-text question with only an explanation and no correct answer or right/wrong
 * check. initViews reads the "total", "data", "position", "type" and "review" arguments and calls
 * refreshViews, which shows the explanation and its title according to answered and questionType.
 * onClick checks for input and posts MessageEvents on the EventBus to move between questions or to
 * submit the test.
 */
package mg.dangjian.fragment;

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

import mg.dangjian.R;
import mg.dangjian.base.BaseBusFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.model.TimeCountEvent;
import mg.dangjian.net.TestBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TestSubEditFragment extends BaseBusFragment implements View.OnClickListener {
    private View rootView;
    private TextView currentNumText;
    private TextView currentTotalText;
    private TextView timeText;
    private TextView typeText;
    private TextView titleText;
    /**
     * Holds the typed answer; in review mode it is refilled with the saved answer.
     */
    private EditText answerEdit;
    private CardView cardView;
    private TextView tipTitleText;//答案解析
    private TextView tipText;//答案解析
    private Button previousButton;
    private Button nextButton;

    TestBean.DataBean.ShitiBean question;
    int total;
    int position;
    int questionType;

    /**
     * Once true, moving on no longer needs input and the explanation text is shown.
     */
    boolean answered = false;//标志是否已经作答

    private void initViews(View view) {
        currentNumText = view.findViewById(R.id.tv_current_num);
        currentTotalText = view.findViewById(R.id.tv_current_total);
        timeText = view.findViewById(R.id.tv_time);
        typeText = view.findViewById(R.id.tv_type);
        titleText = view.findViewById(R.id.tv_title);
        answerEdit = view.findViewById(R.id.et_content);

        cardView = view.findViewById(R.id.cardView);
        tipTitleText = view.findViewById(R.id.tv_tip_title);
        tipText = view.findViewById(R.id.tv_tip_text);
        previousButton = view.findViewById(R.id.btn_previous);
        previousButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        tipTitleText.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            total = arguments.getInt("total");
            question = arguments.getParcelable("data");
            position = arguments.getInt("position");
            questionType = arguments.getInt("type");
            if (arguments.getBoolean("review")) {
                enterReviewMode();
                // Restores the earlier answer after review mode has already been switched on.
                answerEdit.setText(question.getSelectItem());
            }
            context.getResources().getColor(R.color.text_black);

            if (question != null) {
                currentTotalText.setText("/" + total);
                currentNumText.setText(position + "");

                // The type label is fixed here whatever the question's type value.
                typeText.setText("问答题");
                titleText.setText(question.getTitle());
                tipText.setText(question.getJiexi());
            }
            refreshViews();
        }


        if (position == total) {
            nextButton.setText("提交答卷");
        }

    }

    /**
     * 根据作答与否刷新界面数据展示
     */
    private void refreshViews() {
        // 122 always shows the explanation title, 121 only after answering; other values leave its
        // layout visibility as it is.
        switch (questionType) {
            case 122:
                tipTitleText.setVisibility(View.VISIBLE);
                break;
            case 121:
                if (answered) {
                    tipTitleText.setVisibility(View.VISIBLE);
                } else {
                    tipTitleText.setVisibility(View.GONE);
                }

            default:
                break;
        }
        // Answering shows only the explanation and, on the last question, hides the submit/next
        // button.
        if (answered) {
            tipText.setVisibility(View.VISIBLE);
            if (position == total) {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            tipText.setVisibility(View.GONE);
        }
    }


    /**
     * 获取输入内容
     */
    public String getAnswerText() {
        // Trimming makes input of only spaces count as empty in the next-button check.
        return answerEdit.getEditableText().toString().trim();
    }


    /**
     * 进入回溯模式，显示解析
     */
    public void enterReviewMode() {
        answered = true;
        refreshViews();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tip_title:
                tipText.setVisibility(tipText.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.btn_previous:
                if (position == 1) {
                    SnackbarUtils.with(cardView).setMessage("已经是第一题了").show();
                } else {
                    // position - 2 is the previous question's zero-based index for a 1-based
                    // position: question 3 posts 1.
                    EventBus.getDefault().post(new MessageEvent("jump_to_test", position - 2));
                }
                break;
            case R.id.btn_next:
                if (TextUtils.isEmpty(getAnswerText()) && !answered) {
                    SnackbarUtils.with(cardView).setMessage("请先回答问题").show();
                } else {
                    // The last unanswered question submits the test; otherwise the next index,
                    // equal to position, is posted.
                    if (position == total && !answered) {
                        EventBus.getDefault().post(new MessageEvent("post_result"));
                    } else {
                        EventBus.getDefault().post(new MessageEvent("jump_to_test", position));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates once and reuses the root; initViews runs on every call, so labels, listeners
        // and review state are applied again from the arguments.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_sub_edit, container, false);
            initViews(rootView);
        }
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root so it can be attached again later (fragment 1.3 has already
        // detached it when the fragment manager removes the view).
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * 计时事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimeCountEvent event) {
        // 125 seconds are shown as "2分5秒".
        timeText.setText(event.getSec() / 60 + "分" + event.getSec() % 60 + "秒");
    }
}
