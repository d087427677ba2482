/*
 * Lays out numbered steps with connector lines. The step equal to currentStep gets active colours,
 * a "当前" label and the filled button, while the other steps show their own time in inactive
 * colours. The button opens the oath dialog only while currentStep is 1.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import jaltaro.dangjian.R;
import jaltaro.dangjian.entity.PartyStep;
import jaltaro.dangjian.fragment.OathDialogFragment;

public class JoinPartyAdapter extends BaseQuickAdapter<PartyStep, BaseViewHolder> {

    Context context;
    int activeColor, inactiveColor;
    private int currentStep;

    protected JoinPartyAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, PartyStep item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_limit, item.getLimit())
                .setText(R.id.tv_step, item.getStep() + "")
                .setText(R.id.btn_to_go, item.getButtonText())
        ;

        // TextUtils.isEmpty treats null and "" alike, and hides the text line for both.
        if (TextUtils.isEmpty(item.getText())) {
            helper.setGone(R.id.tv_text, false);
        } else {
            helper.setGone(R.id.tv_text, true)
                    .setText(R.id.tv_text, item.getText());
        }
        if (item.getStep() == currentStep) {
            // For the current step the top line is hidden, and the bottom line shows unless the
            // current step is 1.
            helper.setTextColor(R.id.tv_title, activeColor)
                    .setTextColor(R.id.tv_time, activeColor)
                    .setBackgroundRes(R.id.tv_step, R.drawable.circle_small)
                    .setText(R.id.tv_time, "当前")
                    .setBackgroundRes(R.id.btn_to_go, R.drawable.submit_button)
                    .setGone(R.id.line_top, false)
                    .setGone(R.id.line_bottom, currentStep != 1)
            ;
        } else {
            // Other steps always show the top line, and show the bottom line only above step 1;
            // for example, step 3 shows both lines and step 1 shows only the top.
            helper.setTextColor(R.id.tv_title, inactiveColor)
                    .setTextColor(R.id.tv_time, inactiveColor)
                    .setBackgroundRes(R.id.tv_step, R.drawable.gray_oval_bg)
                    .setText(R.id.tv_time, item.getTime())
                    .setBackgroundRes(R.id.btn_to_go, R.drawable.submit_button1)
                    .setGone(R.id.line_top, true)
                    .setGone(R.id.line_bottom, item.getStep() > 1)
            ;
        }
        // Each bind replaces the previous listener. The click does not depend on which row it came
        // from, and it casts context to AppCompatActivity to reach the fragment manager.
        helper.getView(R.id.btn_to_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStep == 1) {
                    new OathDialogFragment().show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                }
            }
        });
    }
}
