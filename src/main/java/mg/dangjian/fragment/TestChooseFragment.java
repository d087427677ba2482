/*
 * Shows one single- or multiple-choice question from a test and tracks which of up to four options
 * the user has picked. initViews binds the views and reads the arguments "total", "data",
 * "position", "type" and "review", then calls refreshViews, which shows or hides the result,
 * answer and explanation views based on answered and questionType. onClick changes the selection
 * through resetChoices and toggleChoice, and posts MessageEvents on the EventBus to move to
 * another question or to submit. The four choiceNSelected flags are the selection state that
 * getSelectedAnswer and isCorrect read. onMessageEvent writes TimeCountEvent seconds into the
 * timer text.
 */
package mg.dangjian.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class TestChooseFragment extends BaseBusFragment implements View.OnClickListener {
    private View rootView;
    private TextView currentNumText;//当前题号
    private TextView currentTotalText;//总题数
    private TextView timeText;//计时
    private TextView typeText;//题目类型
    private TextView titleText;//题目题干

    private TextView choice1NumText;//选项1题号
    private TextView choice1Text;//选项文本
    private LinearLayout choice1Layout;
    private TextView choice2NumText;//选项2题号
    private TextView choice2Text;//选项文本
    private LinearLayout choice2Layout;
    private TextView choice3NumText;//选项3题号
    private TextView choice3Text;//选项文本
    private LinearLayout choice3Layout;
    private TextView choice4NumText;//选项4题号
    private TextView choice4Text;//选项文本
    private LinearLayout choice4Layout;

    private CardView cardView;//用于弹出提示
    private TextView resultTitleText;//结果
    private TextView resultText;//结果
    private TextView tipTitleText;//答案解析
    private TextView tipText;//答案解析
    private Button previousButton;//上一题按钮
    private Button nextButton;//下一题按钮

    /**
     * Question parcel taken from the "data" argument; it stays null when arguments are missing.
     */
    TestBean.DataBean.ShitiBean question;
    /**
     * Number of questions in the test, shown as "/total"; position == total marks the last
     * question.
     */
    int total;
    /**
     * 1-based number of this question: 1 is treated as the first question and total as the last.
     */
    int position;
    /**
     * Display mode from the "type" argument: 122 always shows the explanation title, 121 shows it
     * only once answered, and any other value leaves its layout visibility unchanged.
     */
    int questionType;

    /**
     * Once true, option clicks are ignored and the next button skips its "answer first" check.
     */
    boolean answered = false;//标记是否已作答
    boolean choice1Selected;//选择状态标记
    boolean choice2Selected;//选择状态标记
    boolean choice3Selected;//选择状态标记
    boolean choice4Selected;//选择状态标记
    /**
     * Set only when arguments are present; toggleChoice and resetChoices use it to restore an
     * option number's unselected color.
     */
    int defaultTextColor;//默认文本颜色

    private void initViews(View view) {
        currentNumText = view.findViewById(R.id.tv_current_num);
        currentTotalText = view.findViewById(R.id.tv_current_total);
        timeText = view.findViewById(R.id.tv_time);
        typeText = view.findViewById(R.id.tv_type);
        titleText = view.findViewById(R.id.tv_title);
        choice1NumText = view.findViewById(R.id.tv_choose1_num);
        choice1Text = view.findViewById(R.id.tv_choose1_text);
        choice1Layout = view.findViewById(R.id.ll_choose1);
        // Each option row, the explanation title and both buttons share this fragment as listener,
        // and onClick tells them apart by view id.
        choice1Layout.setOnClickListener(this);
        choice2NumText = view.findViewById(R.id.tv_choose2_num);
        choice2Text = view.findViewById(R.id.tv_choose2_text);
        choice2Layout = view.findViewById(R.id.ll_choose2);
        choice2Layout.setOnClickListener(this);
        choice3NumText = view.findViewById(R.id.tv_choose3_num);
        choice3Text = view.findViewById(R.id.tv_choose3_text);
        choice3Layout = view.findViewById(R.id.ll_choose3);
        choice3Layout.setOnClickListener(this);
        choice4NumText = view.findViewById(R.id.tv_choose4_num);
        choice4Text = view.findViewById(R.id.tv_choose4_text);
        choice4Layout = view.findViewById(R.id.ll_choose4);
        choice4Layout.setOnClickListener(this);

        cardView = view.findViewById(R.id.cardView);
        resultTitleText = view.findViewById(R.id.tv_result_title);
        resultText = view.findViewById(R.id.tv_result_text);
        tipTitleText = view.findViewById(R.id.tv_tip_title);
        tipTitleText.setOnClickListener(this);
        tipText = view.findViewById(R.id.tv_tip_text);
        previousButton = view.findViewById(R.id.btn_previous);
        previousButton.setOnClickListener(this);
        nextButton = view.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            total = arguments.getInt("total");
            question = arguments.getParcelable("data");
            position = arguments.getInt("position");
            questionType = arguments.getInt("type");
            // Review mode marks the question answered before its selection is restored, so clicks
            // on options are ignored from the start.
            if (arguments.getBoolean("review")) {
                enterReviewMode();
                //回显上次选择
                if (!TextUtils.isEmpty(question.getSelectItem())) {
                    // The stored selection is matched by digit, so a saved "1,3" selects options 1
                    // and 3 and gives them the selected style that toggleChoice also uses.
                    if (question.getSelectItem().contains("1")) {
                        choice1Selected = true;
                        choice1NumText.setTextColor(Color.WHITE);
                        choice1NumText.setBackgroundResource(R.drawable.circle_small);
                    }
                    if (question.getSelectItem().contains("2")) {
                        choice2Selected = true;
                        choice2NumText.setTextColor(Color.WHITE);
                        choice2NumText.setBackgroundResource(R.drawable.circle_small);
                    }
                    if (question.getSelectItem().contains("3")) {
                        choice3Selected = true;
                        choice3NumText.setTextColor(Color.WHITE);
                        choice3NumText.setBackgroundResource(R.drawable.circle_small);
                    }
                    if (question.getSelectItem().contains("4")) {
                        choice4Selected = true;
                        choice4NumText.setTextColor(Color.WHITE);
                        choice4NumText.setBackgroundResource(R.drawable.circle_small);
                    }
                }
            }
            defaultTextColor = context.getResources().getColor(R.color.text_black);

            if (question != null) {
                currentTotalText.setText("/" + total);
                currentNumText.setText(position + "");

                // Type 1 is labelled single choice and type 2 multiple choice; any other type
                // leaves the label text from the layout.
                switch (question.getType()) {
                    case 1:
                        typeText.setText("单选题");
                        break;
                    case 2:
                        typeText.setText("多选题");
                        break;
                    default:
                        break;
                }
                titleText.setText(question.getTitle());
                choice1Text.setText(question.getItem1());
                choice2Text.setText(question.getItem2());
                // Raw answer text; refreshViews replaces it with letters once the question is
                // answered.
                resultText.setText("正确答案: " + question.getAnswer());
                tipText.setText(question.getJiexi());
                // Options 3 and 4 are hidden when their text is empty, so a question can show only
                // two or three options.
                if (!TextUtils.isEmpty(question.getItem3())) {
                    choice3Text.setText(question.getItem3());
                }else {
                    choice3Layout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(question.getItem4())) {
                    choice4Text.setText(question.getItem4());
                }else {
                    choice4Layout.setVisibility(View.GONE);
                }
            }
            refreshViews();
        }


        // On the last question the next button becomes the submit button; onClick posts
        // "post_result" for it instead of a jump.
        if (position == total) {
            nextButton.setText("提交答卷");
        }

    }

    /**
     * 根据作答与否刷新界面数据展示
     */
    private void refreshViews() {
        // Case 121 has no break but falls into a default that does nothing, so the outcome matches
        // a break.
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
            // Once the last question is answered the submit/next button is hidden.
            if (position == total) {
                nextButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(question.getAnswer())) { //根据选项展示ABCD
                switch (question.getType()) {
                    case 1:
                        // A single answer is mapped to a letter: "2" becomes "B"; any value other
                        // than "1", "2" or "3" is shown as "D".
                        resultText.setText("正确答案:" + (question.getAnswer().equals("1") ? "A" : question.getAnswer().equals("2") ? "B" : question.getAnswer().equals("3") ? "C" : "D"));
                        break;
                    case 2:
                        // Each digit of a multiple answer is replaced by its letter, so "1,3" is
                        // shown as "A,C".
                        resultText.setText("正确答案:" + question.getAnswer().replace("1", "A").replace("2", "B").replace("3", "C").replace("4", "D"));
                        break;
                    default:
                        break;
                }

            }
            // Only the correct case restyles the title with brown text, an icon on the left and
            // "回答正确"; a wrong answer keeps the title's existing text and style.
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
     * 单选时重置所有选项
     */
    private void resetChoices() {
        // Multiple choice keeps earlier picks so toggleChoice can add or remove one. In single
        // choice, clicking the already selected option first clears it here and then toggleChoice
        // selects it again, so it stays selected.
        if (question.getType() == 1) {//如果是单选，则选中全清
            choice1NumText.setTextColor(defaultTextColor);
            choice1NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
            choice2NumText.setTextColor(defaultTextColor);
            choice2NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
            choice3NumText.setTextColor(defaultTextColor);
            choice3NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
            choice4NumText.setTextColor(defaultTextColor);
            choice4NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
            choice1Selected = false;
            choice2Selected = false;
            choice3Selected = false;
            choice4Selected = false;
        }
    }

    /**
     * 获取选择的答案
     */
    public String getSelectedAnswer() {
        // Single choice returns the lowest selected option number. Multiple choice joins all
        // selected numbers in ascending order with commas. Nothing selected gives "", which
        // onClick treats as unanswered.
        switch (question.getType()) {
            case 1:
                if (choice1Selected) {
                    return "1";
                } else if (choice2Selected) {
                    return "2";
                } else if (choice3Selected) {
                    return "3";
                } else if (choice4Selected) {
                    return "4";
                }
                return "";
            case 2://多选
                StringBuilder sb=new StringBuilder();
                if (choice1Selected) {
                    sb.append("1,");
                }
                if (choice2Selected) {
                    sb.append("2,");
                }
                if (choice3Selected) {
                    sb.append("3,");
                }
                if (choice4Selected) {
                    sb.append("4,");
                }
                if(sb.length()<1){
                    return "";
                }else {
                    // The trailing comma is cut off: options 1 and 3 build "1,3," and return
                    // "1,3".
                    return sb.substring(0,sb.length()-1);
                }
            default:
                return "";
        }
    }

    /**
     * 判断作答内容是否正确
     */
    public boolean isCorrect() {
        // No question counts as wrong and an empty stored answer counts as right. Otherwise the
        // selection must equal the stored answer exactly, so a multiple answer has to be stored as
        // ascending digits joined by commas, like "1,3".
        if(question==null){
            return false;
        }else if(TextUtils.isEmpty(question.getAnswer())){
            return true;
        }
        if (getSelectedAnswer().equals(question.getAnswer())) {
            return true;
        }
        return false;
    }

    /**
     * 进入回溯模式，显示答案与解析
     */
    public TestChooseFragment enterReviewMode() {
        // Sets answered and redraws, which shows the result and explanation and locks the options;
        // it returns this so calls can be chained.
        answered = true;
        refreshViews();
        return this;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_choose1:
                // Option clicks change the selection only while the question is unanswered.
                if (!answered) {
                    resetChoices();
                    toggleChoice(1);
                }
                break;
            case R.id.ll_choose2:
                if (!answered) {
                    resetChoices();
                    toggleChoice(2);
                }
                break;
            case R.id.ll_choose3:
                if (!answered) {
                    resetChoices();
                    toggleChoice(3);
                }
                break;
            case R.id.ll_choose4:
                if (!answered) {
                    resetChoices();
                    toggleChoice(4);
                }
                break;
            case R.id.tv_tip_title:
                // The explanation title switches the explanation text between shown and hidden.
                tipText.setVisibility(tipText.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.btn_previous:
                // On the first question there is no earlier one, so only a snackbar is shown.
                if (position == 1) {
                    SnackbarUtils.with(cardView).setMessage("已经是第一题了").show();
                } else {
                    // With 1-based positions, position - 2 and position are the zero-based indexes
                    // of the previous and next question: on question 3 they are 1 and 3.
                    EventBus.getDefault().post(new MessageEvent("jump_to_test", position - 2));
                }
                break;
            case R.id.btn_next:
                // An empty selection blocks moving on unless the question is already answered, so
                // review mode can always move forward.
                if (TextUtils.isEmpty(getSelectedAnswer()) && !answered) {
                    SnackbarUtils.with(cardView).setMessage("请先回答问题").show();
                } else {
                    // The last unanswered question submits the test; every other case jumps to the
                    // next index.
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

    /**
     * 切换选项选择状态
     */
    private void toggleChoice(int index) {
        // Each index flips its flag and switches the number between the selected style (white on
        // circle_small) and the unselected style (defaultTextColor on corner_bg_checkin); indexes
        // outside 1 to 4 change nothing.
        switch (index) {
            case 1:
                if (choice1Selected) {
                    choice1Selected = false;
                    choice1NumText.setTextColor(defaultTextColor);
                    choice1NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
                } else {
                    choice1Selected = true;
                    choice1NumText.setTextColor(Color.WHITE);
                    choice1NumText.setBackgroundResource(R.drawable.circle_small);
                }
                break;
            case 2:
                if (choice2Selected) {
                    choice2Selected = false;
                    choice2NumText.setTextColor(defaultTextColor);
                    choice2NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
                } else {
                    choice2Selected = true;
                    choice2NumText.setTextColor(Color.WHITE);
                    choice2NumText.setBackgroundResource(R.drawable.circle_small);
                }
                break;
            case 3:
                if (choice3Selected) {
                    choice3Selected = false;
                    choice3NumText.setTextColor(defaultTextColor);
                    choice3NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
                } else {
                    choice3Selected = true;
                    choice3NumText.setTextColor(Color.WHITE);
                    choice3NumText.setBackgroundResource(R.drawable.circle_small);
                }
                break;
            case 4:
                if (choice4Selected) {
                    choice4Selected = false;
                    choice4NumText.setTextColor(defaultTextColor);
                    choice4NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
                } else {
                    choice4Selected = true;
                    choice4NumText.setTextColor(Color.WHITE);
                    choice4NumText.setBackgroundResource(R.drawable.circle_small);
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated and bound only on the first call. Later calls return the same
        // views, so the selection and answered state survive when the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_choose, container, false);
            initViews(rootView);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root is detached from its old parent so the next onCreateView can attach it
        // again (fragment 1.3 has already detached it when the fragment manager removes the view).
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * 计时事件回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TimeCountEvent event) {
        // Whole seconds are split into minutes and seconds: 125 is shown as "2分5秒".
        timeText.setText(event.getSec() / 60 + "分" + event.getSec() % 60 + "秒");
    }
}
