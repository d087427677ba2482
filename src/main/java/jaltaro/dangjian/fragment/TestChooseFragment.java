/*
 * Shows one single- or multiple-choice question taken from the fragment arguments, records which
 * of the four options the user picked, and compares the resulting answer string with the
 * question's stored answer. bindViews reads total, data, position, type and review from the
 * arguments and fills the views. In review mode it restores the user's saved answer.
 * refreshResultViews then shows or hides the result and tip areas according to the submitted flag.
 * Option clicks pass through resetOptionStyles and then toggleOption, which keep the four boolean
 * flags in step with the badge styling. Previous and Next are posted as MessageEvent3 messages on
 * EventBus, and CountdownEvent posts update the time label.
 */
package jaltaro.dangjian.fragment;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.CountdownEvent;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.base.BaseBusFragment;
import jaltaro.dangjian.net.TestBean;

public class TestChooseFragment extends BaseBusFragment implements View.OnClickListener {

    /**
     * Inflated layout kept for the fragment's lifetime; onCreateView inflates only while it is
     * null, and onDestroyView detaches it from its parent so the same view can be returned and
     * attached again.
     */
    private View rootView;

    private TextView currentNumText;
    private TextView totalText;
    private TextView timeText;
    private TextView typeText;
    private TextView titleText;
    private TextView choice1NumText;
    private TextView choice1Text;
    private LinearLayout choice1Layout;
    private TextView choice2NumText;
    private TextView choice2Text;
    private LinearLayout choice2Layout;
    private TextView choice3NumText;
    private TextView choice3Text;
    private LinearLayout choice3Layout;
    private TextView choice4NumText;
    private TextView choice4Text;
    private LinearLayout choice4Layout;
    private CardView cardView;
    private TextView resultTitleText;
    private TextView resultText;
    private TextView tipTitleText;
    private TextView tipText;
    private Button previousButton;
    private Button nextButton;

    /**
     * Question read from the "data" argument; it stays null when no arguments were set, and
     * getSelectedAnswer, resetOptionStyles and refreshResultViews expect it to be present.
     */
    TestBean.DataBean.ShitiBean question;

    /**
     * Badge text colour for an unselected option, resolved in bindViews and applied whenever
     * resetOptionStyles or toggleOption clears a selection; it stays 0 if there were no arguments.
     */
    int defaultTextColor;
    /**
     * One flag per option A to D; they are the only record of the user's choice and are turned
     * into the answer string by getSelectedAnswer, so they must stay in step with the badge
     * styling.
     */
    boolean option1Selected;
    boolean option2Selected;
    boolean option3Selected;
    boolean option4Selected;

    /**
     * Set by enterReviewMode and never cleared here; once true, option clicks are ignored, Next no
     * longer demands an answer and never posts post_result, and refreshResultViews shows the
     * result area.
     */
    boolean submitted = false;
    /**
     * position is the displayed question number, with 1 treated as the first question; total is
     * the question count, and position == total marks the last question; type only decides when
     * the tip title is shown.
     */
    int position, total, type;

    /**
     * 更新答题计时
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CountdownEvent event) {
        // Splits the second count into minutes and seconds, e.g. 125 shows 2分5秒.
        timeText.setText(event.getSeconds() / 60L + "分" + event.getSeconds() % 60L + "秒");
    }

    /**
     * Builds the answer string that isAnswerCorrect compares with equals. Single-choice (type 1)
     * returns the number of the first selected option, checked from 1 to 4; multiple-choice (type
     * 2) joins every selected number with commas; no selection or any other type gives an empty
     * string.
     */
    public String getSelectedAnswer() {
        switch (question.getType()) {
            case 1:
                if (option1Selected) {
                    return "1";
                } else if (option2Selected) {
                    return "2";
                } else if (option3Selected) {
                    return "3";
                } else if (option4Selected) {
                    return "4";
                } else {
                    return "";
                }
            case 2:
                // Numbers are appended in ascending order, each with a trailing comma, so picking
                // C and then A still gives "1,3,", and the last comma is cut to give "1,3".
                StringBuilder stringBuilder = new StringBuilder();
                if (option1Selected) {
                    stringBuilder.append("1,");
                }
                if (option2Selected) {
                    stringBuilder.append("2,");
                }
                if (option3Selected) {
                    stringBuilder.append("3,");
                }
                if (option4Selected) {
                    stringBuilder.append("4,");
                }
                if (stringBuilder.length() < 1) {
                    return "";
                } else {
                    return stringBuilder.substring(0, stringBuilder.length() - 1);
                }
            default:
                return "";
        }
    }

    /**
     * A missing question counts as wrong, and an empty stored answer counts as correct whatever
     * was picked; otherwise the match is exact, so "1,3" matches only "1,3".
     */
    public boolean isAnswerCorrect() {
        if (question == null) {
            return false;
        }
        if (TextUtils.isEmpty(question.getAnswer())) {
            return true;
        } else {
            return getSelectedAnswer().equals(question.getAnswer());
        }
    }

    /**
     * Switches the page to read-only result display and returns this for chaining; the views must
     * already be bound and question set, since refreshResultViews uses both.
     */
    public TestChooseFragment enterReviewMode() {
        submitted = true;
        refreshResultViews();
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_previous:
                // Previous is refused on question 1; otherwise it posts position - 2 while Next
                // posts position, e.g. on question 3 Previous posts 1 and Next posts 3.
                if (position == 1) {
                    SnackbarUtils snackbarUtils = SnackbarUtils.with(cardView);
                    snackbarUtils.setMessage("已经是第一题了");
                    snackbarUtils.a();
                } else {
                    EventBus.getDefault().post(new MessageEvent3("jump_to_test", position - 2));
                }
                break;
            case R.id.btn_next:
                // An empty answer blocks Next only before submission; in review mode the user can
                // move on freely.
                if (TextUtils.isEmpty(getSelectedAnswer()) && !submitted) {
                    SnackbarUtils snackbarUtils = SnackbarUtils.with(cardView);
                    snackbarUtils.setMessage("请先回答问题");
                    snackbarUtils.a();
                } else {
                    // Only the last question before submission posts post_result; every other case
                    // moves on with jump_to_test.
                    if (position == total && !submitted) {
                        EventBus.getDefault().post(new MessageEvent3("post_result"));
                    } else {
                        EventBus.getDefault().post(new MessageEvent3("jump_to_test", position));
                    }
                }
                break;
            case R.id.tv_tip_title:
                // Tapping the tip title toggles the tip text between shown and gone.
                tipText.setVisibility(tipText.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            case R.id.ll_choose1:
                // Clicks are ignored after submission. For single-choice, resetOptionStyles clears
                // all four flags first, so toggleOption then selects the clicked option and
                // clicking it again cannot deselect it; for multiple-choice the reset does nothing
                // and the click flips that option. The same holds for the three cases below.
                if (!submitted) {
                    resetOptionStyles();
                    toggleOption(1);
                }
                break;
            case R.id.ll_choose2:
                if (!submitted) {
                    resetOptionStyles();
                    toggleOption(2);
                }
                break;
            case R.id.ll_choose3:
                if (!submitted) {
                    resetOptionStyles();
                    toggleOption(3);
                }
                break;
            case R.id.ll_choose4:
                if (!submitted) {
                    resetOptionStyles();
                    toggleOption(4);
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates and binds only on the first call; later calls return the cached rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_choose, container, false);
            bindViews(rootView);
        }
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the cached root from its old parent; a view can have only one parent, so without
        // this the same view could not be attached again on the next onCreateView.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Brings the tip title, tip text and result views in line with submitted and type, and fills
     * in the correct-answer line once the page is submitted.
     */
    private void refreshResultViews() {
        //是否显示解析
        switch (type) {
            // type 121 shows the tip title only after submission, 122 always shows it, and any
            // other value leaves the layout's own visibility.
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
            resultText.setVisibility(View.VISIBLE);
            resultTitleText.setVisibility(View.VISIBLE);
            // After submission, Next is hidden on the last question only.
            if (position == total) {
                nextButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(question.getAnswer())) {
                switch (question.getType()) {
                    case 1:
                        // Maps the stored number to a letter: "1" to A, "2" to B, "3" to C, and
                        // any other value to D.
                        resultText.setText("正确答案:" + (question.getAnswer().equals("1") ? "A" : question.getAnswer().equals("2") ? "B" : question.getAnswer().equals("3") ? "C" : "D"));
                        break;
                    case 2:
                        // Replaces each digit with its letter across the whole list, e.g. "1,3"
                        // becomes A,C.
                        resultText.setText("正确答案:" + question.getAnswer()
                                .replace("1", "A")
                                .replace("2", "B")
                                .replace("3", "C")
                                .replace("4", "D")
                        );
                        break;
                    default:
                        break;
                }
            }
            // Only a correct answer restyles the result title with the brown colour, icon and 回答正确
            // text; otherwise the title keeps what the layout gives it.
            if (isAnswerCorrect()) {
                resultTitleText.setTextColor(context.getResources().getColor(R.color.text_brown));
                Drawable drawable = context.getResources().getDrawable(R.drawable.qxxz_icon1);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                resultTitleText.setCompoundDrawables(drawable, null, null, null);
                resultTitleText.setText("回答正确");
            }
        } else {
            tipText.setVisibility(View.GONE);
            resultText.setVisibility(View.GONE);
            resultTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view and sets the click listeners, then applies the arguments. Review state
     * is applied before the question text is filled in, which is why refreshResultViews runs again
     * at the end.
     */
    private void bindViews(final View rootView) {
        currentNumText = rootView.findViewById(R.id.tv_current_num);
        totalText = rootView.findViewById(R.id.tv_current_total);
        timeText = rootView.findViewById(R.id.tv_time);
        typeText = rootView.findViewById(R.id.tv_type);
        titleText = rootView.findViewById(R.id.tv_title);
        choice1NumText = rootView.findViewById(R.id.tv_choose1_num);
        choice1Text = rootView.findViewById(R.id.tv_choose1_text);
        choice1Layout = rootView.findViewById(R.id.ll_choose1);
        choice1Layout.setOnClickListener(this);
        choice2NumText = rootView.findViewById(R.id.tv_choose2_num);
        choice2Text = rootView.findViewById(R.id.tv_choose2_text);
        choice2Layout = rootView.findViewById(R.id.ll_choose2);
        choice2Layout.setOnClickListener(this);
        choice3NumText = rootView.findViewById(R.id.tv_choose3_num);
        choice3Text = rootView.findViewById(R.id.tv_choose3_text);
        choice3Layout = rootView.findViewById(R.id.ll_choose3);
        choice3Layout.setOnClickListener(this);
        choice4NumText = rootView.findViewById(R.id.tv_choose4_num);
        choice4Text = rootView.findViewById(R.id.tv_choose4_text);
        choice4Layout = rootView.findViewById(R.id.ll_choose4);
        choice4Layout.setOnClickListener(this);
        cardView = rootView.findViewById(R.id.cardView);
        resultTitleText = rootView.findViewById(R.id.tv_result_title);
        resultText = rootView.findViewById(R.id.tv_result_text);
        tipTitleText = rootView.findViewById(R.id.tv_tip_title);
        tipTitleText.setOnClickListener(this);
        tipText = rootView.findViewById(R.id.tv_tip_text);
        previousButton = rootView.findViewById(R.id.btn_previous);
        previousButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            total = bundle.getInt("total");
            question = bundle.getParcelable("data");
            position = bundle.getInt("position");
            type = bundle.getInt("type");
            // In review mode the saved answer is restored by checking which digits it contains,
            // e.g. "2,4" selects B and D; each badge is styled as selected directly instead of
            // through toggleOption.
            if (bundle.getBoolean("review")) {
                enterReviewMode();
                if (!TextUtils.isEmpty(question.getUserAnswer())) {
                    if (question.getUserAnswer().contains("1")) {
                        option1Selected = true;
                        choice1NumText.setTextColor(Color.WHITE);
                        choice1NumText.setBackgroundResource(R.drawable.circle_small);
                    }
                    if (question.getUserAnswer().contains("2")) {
                        option2Selected = true;
                        choice2NumText.setTextColor(Color.WHITE);
                        choice2NumText.setBackgroundResource(R.drawable.circle_small);
                    }
                    if (question.getUserAnswer().contains("3")) {
                        option3Selected = true;
                        choice3NumText.setTextColor(Color.WHITE);
                        choice3NumText.setBackgroundResource(R.drawable.circle_small);
                    }
                    if (question.getUserAnswer().contains("4")) {
                        option4Selected = true;
                        choice4NumText.setTextColor(Color.WHITE);
                        choice4NumText.setBackgroundResource(R.drawable.circle_small);
                    }
                }
            }
            defaultTextColor = context.getResources().getColor(R.color.text_black);

            if (question != null) {
                totalText.setText("/" + total);
                currentNumText.setText(position + "");
                switch (question.getType()) {
                    case 1:
                        typeText.setText("单选题");
                        break;
                    case 2:
                        typeText.setText("多选题");
                        break;
                }
                titleText.setText(question.getTitle());
                choice1Text.setText(question.getOptionA());
                choice2Text.setText(question.getOptionB());
                // Shows the raw stored answer; refreshResultViews below replaces it with the
                // lettered form when the answer is not empty.
                resultText.setText("正确答案: " + question.getAnswer());
                tipText.setText(question.getTip());

                // Options C and D are hidden when their text is empty, so only the options the
                // question supplies are shown.
                if (!TextUtils.isEmpty(question.getOptionC())) {
                    choice3Text.setText(question.getOptionC());
                } else {
                    choice3Layout.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(question.getOptionD())) {
                    choice4Text.setText(question.getOptionD());
                } else {
                    choice4Layout.setVisibility(View.GONE);
                }
            }
            // Runs even after enterReviewMode already did: the raw-answer text set above overwrote
            // the lettered result, and this call restores it and also sets the visibilities when
            // review is off.
            refreshResultViews();

        }


        // The last question labels Next as 提交答卷 (submit the paper); before submission, clicking it
        // posts post_result.
        if (position == total) {
            nextButton.setText("提交答卷");
        }
    }

    /**
     * 重置选项样式及选中的值，仅单选题时生效
     */
    private void resetOptionStyles() {
        // Only single-choice questions are reset, which is what makes their options mutually
        // exclusive; multiple-choice selections are left as they are.
        if (question.getType() == 1) {
            choice1NumText.setTextColor(defaultTextColor);
            choice1NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
            choice2NumText.setTextColor(defaultTextColor);
            choice2NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
            choice3NumText.setTextColor(defaultTextColor);
            choice3NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
            choice4NumText.setTextColor(defaultTextColor);
            choice4NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
            option1Selected = option2Selected = option3Selected = option4Selected = false;
        }
    }

    /**
     * Flips one option's flag and restyles its badge: selected uses white text on circle_small,
     * unselected uses defaultTextColor on corner_bg_checkin. Numbers outside 1 to 4 change
     * nothing.
     */
    private void toggleOption(int num) {
        switch (num) {
            case 1:
                if (option1Selected) {
                    option1Selected = false;
                    choice1NumText.setTextColor(defaultTextColor);
                    choice1NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
                } else {
                    option1Selected = true;
                    choice1NumText.setTextColor(Color.WHITE);
                    choice1NumText.setBackgroundResource(R.drawable.circle_small);
                }
                break;
            case 2:
                if (option2Selected) {
                    option2Selected = false;
                    choice2NumText.setTextColor(defaultTextColor);
                    choice2NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
                } else {
                    option2Selected = true;
                    choice2NumText.setTextColor(Color.WHITE);
                    choice2NumText.setBackgroundResource(R.drawable.circle_small);
                }
                break;
            case 3:
                if (option3Selected) {
                    option3Selected = false;
                    choice3NumText.setTextColor(defaultTextColor);
                    choice3NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
                } else {
                    option3Selected = true;
                    choice3NumText.setTextColor(Color.WHITE);
                    choice3NumText.setBackgroundResource(R.drawable.circle_small);
                }
                break;
            case 4:
                if (option4Selected) {
                    option4Selected = false;
                    choice4NumText.setTextColor(defaultTextColor);
                    choice4NumText.setBackgroundResource(R.drawable.corner_bg_checkin);
                } else {
                    option4Selected = true;
                    choice4NumText.setTextColor(Color.WHITE);
                    choice4NumText.setBackgroundResource(R.drawable.circle_small);
                }
                break;
        }
    }


}
