/*
 * Shows a dialog with a 5-column grid of 25 numbered step cards, in which cards up to the "step"
 * argument are drawn as done. Tapping the current step posts "refresh_step" on the EventBus.
 * Tapping an earlier step posts "jump_to_step" with its number. Either tap closes the dialog, and
 * taps on later steps are ignored.
 */
package mg.dangjian.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.entity.JPCardEntity;
import mg.dangjian.model.MessageEvent;

public class JoinPartyDialogFragment extends BaseButtonDialogFragment {

    Context context;
    View rootView;
    /**
     * Current step from the arguments; 0 if absent, which leaves every card undone and every tap
     * ignored.
     */
    int step;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null)
            step = arguments.getInt("step");
        // Removes the dialog's title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_joinparty_dialog, container);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView rv = rootView.findViewById(R.id.rv_step);
        // With 25 cards and 5 columns the grid has 5 rows.
        rv.setLayoutManager(new GridLayoutManager(context, 5));
        List<JPCardEntity> list = new ArrayList<>();
        // i is raised first, so labels run from 1 to 25 and card n is done when n <= step; with
        // step 3, cards 1, 2 and 3 are done.
        for (int i = 0; i < 25; ) {
            i++;
            list.add(new JPCardEntity(i + "", i - 1 < step));
        }
        BaseQuickAdapter baseQuickAdapter = new JoinPartyCardAdapter(context, list);
        baseQuickAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions are 0-based and step numbers 1-based, so position 2 is step 3.
                int stepNo = position + 1;
                if (stepNo > step)
                    return;
                if (stepNo == step) {
                    EventBus.getDefault().post(new MessageEvent("refresh_step"));
                    dismiss();
                } else {
                    // Earlier steps carry their number so the receiver knows which step to show.
                    EventBus.getDefault().post(new MessageEvent("jump_to_step", stepNo));
                    dismiss();
                }
            }
        });
        rv.setAdapter(baseQuickAdapter);
        return rootView;
    }

    /**
     * Draws each card's number: white on the normal circle when done, brown on the brown circle
     * otherwise.
     */
    class JoinPartyCardAdapter extends BaseQuickAdapter<JPCardEntity, BaseViewHolder> {
        Context context;
        int whiteColor;
        int brownColor;

        public JoinPartyCardAdapter(Context context, List<JPCardEntity> data) {
            super(R.layout.layout_jp_card_item, data);
            this.context = context;
            // Both colours are resolved once here, not on every bind.
            whiteColor = this.context.getResources().getColor(R.color.white);
            brownColor = this.context.getResources().getColor(R.color.text_brown);
        }

        @Override
        protected void convert(BaseViewHolder helper, JPCardEntity item) {
            helper.setText(R.id.tv_step, item.getStep() + "");
            if (item.isOK()) {
                helper.setTextColor(R.id.tv_step, whiteColor)
                        .setBackgroundRes(R.id.tv_step, R.drawable.circle_normal);
            } else {
                helper.setTextColor(R.id.tv_step, brownColor)
                        .setBackgroundRes(R.id.tv_step, R.drawable.brown_circle_bg);
            }
        }
    }
}
