/*
 * Draws the steps of a process as a timeline, one row per entity with its step number, title,
 * limit, optional text and action button. The row whose step equals currentStep is highlighted
 * with currentColor, the text "当前" and the active button background. All other rows use otherColor
 * and show their own time. The connector lines and the button action both depend on currentStep.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import mg.dangjian.R;
import mg.dangjian.entity.JoinPartyEntity;
import mg.dangjian.fragment.OathDialogFragment;

public class JoinPartyAdapter extends BaseQuickAdapter<JoinPartyEntity, BaseViewHolder> {
    Context context;
    int currentColor;
    int otherColor;
    private int currentStep;

    protected JoinPartyAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, JoinPartyEntity entity) {
        // The step number is joined with "" so setText receives a String instead of an int
        // resource id. The tv_text view is removed when the entity's text is null or empty.
        helper.setText(R.id.tv_title, entity.getTitle())
                .setText(R.id.tv_limit, entity.getLimit())
                .setText(R.id.tv_step, entity.getStep() + "")
                .setText(R.id.btn_to_go, entity.getDoText());
        if (TextUtils.isEmpty(entity.getText())) {
            helper.setGone(R.id.tv_text, false);
        } else {
            helper.setGone(R.id.tv_text, true)
                    .setText(R.id.tv_text, entity.getText());
        }
        // Connector example: with currentStep 1, the current row hides both lines; with
        // currentStep 3, it hides line_top and shows line_bottom. Every other row shows line_top,
        // and shows line_bottom only when its step is above 1.
        if (entity.getStep() == currentStep) {//当前步骤，颜色不同
            helper.setTextColor(R.id.tv_title, currentColor)
                    .setTextColor(R.id.tv_time, currentColor)
                    .setBackgroundRes(R.id.tv_step, R.drawable.circle_small)
                    .setText(R.id.tv_time, "当前")
                    .setBackgroundRes(R.id.btn_to_go, R.drawable.submit_button)
                    .setGone(R.id.line_top, false)
                    .setGone(R.id.line_bottom, currentStep != 1);
        } else {
            helper.setTextColor(R.id.tv_title, otherColor)
                    .setTextColor(R.id.tv_time, otherColor)
                    .setBackgroundRes(R.id.tv_step, R.drawable.gray_oval_bg)
                    .setText(R.id.tv_time, entity.getTime())
                    .setBackgroundRes(R.id.btn_to_go, R.drawable.submit_button1)
                    .setGone(R.id.line_top, true)
                    .setGone(R.id.line_bottom, entity.getStep() > 1);
        }
        // The listener is set on the view directly, so the adapter's child-click listener is not
        // told of these taps.
        helper.getView(R.id.btn_to_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentStep == 1) {
                    // The oath dialog opens only while currentStep is 1, and the cast requires
                    // context to be an AppCompatActivity.
                    new OathDialogFragment().show(((AppCompatActivity) context).getSupportFragmentManager(), null);
                }
            }
        });
    }

}
