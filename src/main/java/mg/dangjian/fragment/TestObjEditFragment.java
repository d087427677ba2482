/*
 * Shows one question that the user answers by typing into answerEdit, using the same argument
 * keys, navigation events and review flow as the choice fragment. initViews reads the arguments
 * and calls refreshViews, which shows or hides the result and explanation views from answered and
 * questionType. isCorrect compares the trimmed input with the stored answer. onClick checks that
 * there is input before posting MessageEvents to move to another question or to submit.
 */
package mg.dangjian.fragment;

import android.graphics.drawable.Drawable;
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

public class TestObjEditFragment extends BaseBusFragment implements View.OnClickListener {
    private View rootView;
    private TextView currentNumText;
    private TextView currentTotalText;
    private TextView timeText;
    private TextView typeText;
    private TextView titleText;
    /**
     * Holds the typed answer; in review mode it is filled with the previously saved answer.
     */
    private EditText answerEdit;

    private CardView cardView;
    private TextView resultTitleText;//结果
    private TextView resultText;//结果
    private TextView tipTitleText;//答案解析
    private TextView tipText;//答案解析
    private Button previousButton;
    private Button nextButton;

    TestBean.DataBean.ShitiBean question;
    int total;
    int position;
    int questionType;

    /**
     * Once true, the next button no longer requires input, and refreshViews shows the answer and
     * explanation.
     */
    boolean answered = false;

    private void initViews(View view) {
        currentNumText = view.findViewById(R.id.tv_current_num);
        currentTotalText = view.findViewById(R.id.tv_current_total);
        timeText = view.findViewById(R.id.tv_time);
        typeText = view.findViewById(R.id.tv_type);
        titleText = view.findViewById(R.id.tv_title);
        answerEdit = view.findViewById(R.id.et_content);

        cardView = view.findViewById(R.id.cardView);
        resultTitleText = view.findViewById(R.id.tv_result_title);
        resultText = view.findViewById(R.id.tv_result_text);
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
                // The earlier answer is written back after enterReviewMode has already marked the
                // question answered.
                answerEdit.setText(question.getSelectItem());
            }
            context.getResources().getColor(R.color.text_black);

            if (question != null) {
                currentTotalText.setText("/" + total);
                currentNumText.setText(position + "");
                // Raw answer text; refreshViews rewrites it with a different prefix once answered.
                resultText.setText("正确答案: " + question.getAnswer());
                // This fragment always labels the question as a question-and-answer item, whatever
                // its type value.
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
        // 122 always shows the explanation title, 121 only after answering; case 121 falls into an
        // empty default.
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
        if (answered) {
            tipText.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.VISIBLE);
            resultTitleText.setVisibility(View.VISIBLE);
            // Answering the last question hides the submit/next button.
            if (position == total) {
                nextButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(question.getAnswer())) {
                resultText.setText("正确答案:" + question.getAnswer());
            }
            // Only a correct answer restyles the result title; otherwise it keeps the title from
            // the layout.
            if (isCorrect()) {
                resultTitleText.setTextColor(context.getResources().getColor(R.color.text_brown));
                Drawable drawableRight = context.getResources().getDrawable(R.drawable.qxxz_icon1);
                drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                resultTitleText.setCompoundDrawables(drawableRight, null, null, null);
                resultTitleText.setText("回答正确");
            }
        } else {
            tipText.setVisibility(View.GONE);
            resultText.setVisibility(View.GONE);
            resultTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * 获取输入内容
     */
    public String getAnswerText() {
        // Leading and trailing spaces are trimmed, so " abc " is compared and checked as "abc".
        return answerEdit.getEditableText().toString().trim();
    }

    /**
     * 判断作答内容是否正确
     */
    public boolean isCorrect() {
        // No question counts as wrong and an empty stored answer counts as right; otherwise the
        // trimmed input must equal the answer exactly, case and inner spacing included.
        if(question==null){
            return false;
        }else if(TextUtils.isEmpty(question.getAnswer())){
            return true;
        }
        if (getAnswerText().equals(question.getAnswer())) {
            return true;
        }
        return false;
    }

    /**
     * 进入回溯模式，显示答案与解析
     */
    public TestObjEditFragment enterReviewMode() {
        answered = true;
        refreshViews();
        return this;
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
                    // With 1-based positions, previous posts index position - 2 and next posts
                    // position: on question 3 that is 1 and 3.
                    EventBus.getDefault().post(new MessageEvent("jump_to_test", position - 2));
                }
                break;
            case R.id.btn_next:
                // Because the text is trimmed, input made only of spaces counts as empty and
                // blocks moving on while unanswered.
                if (TextUtils.isEmpty(getAnswerText()) && !answered) {
                    SnackbarUtils.with(cardView).setMessage("请先回答问题").show();
                } else {
                    // The last unanswered question submits the test; otherwise the next index is
                    // posted.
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
        // The root is inflated once and reused. initViews also runs on every call, so on the first
        // call it runs twice, and labels, listeners and review state are read again from the
        // arguments each time the view is created.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_obj_edit, container, false);
            initViews(rootView);
        }
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root so it can be attached to a new container (fragment 1.3 has
        // already detached it when the fragment manager removes the view).
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * 计时事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimeCountEvent event) {
        // Seconds become minutes and seconds: 125 is shown as "2分5秒".
        timeText.setText(event.getSec() / 60 + "分" + event.getSec() % 60 + "秒");
    }
}
