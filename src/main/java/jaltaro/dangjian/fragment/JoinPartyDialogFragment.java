/*
 * Shows a dialog with a 5-by-5 grid of 25 numbered step cards, where cards up to the "step"
 * argument are marked checked. A tap is reported through EventBus as a MessageEvent3 and then
 * closes the dialog. Tapping the current step posts "refresh_step", tapping an earlier card posts
 * "jump_to_step" with its number, and later cards are ignored.
 */
package jaltaro.dangjian.fragment;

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

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.entity.NameFlagEntity;
import jaltaro.dangjian.event.MessageEvent3;

public class JoinPartyDialogFragment extends BaseButtonDialogFragment {

    Context context;
    View rootView;
    /**
     * Number of steps reached, counted from 1. It stays 0 when no arguments or no "step" value is
     * given, which leaves every card unchecked.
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
        Bundle arg = this.getArguments();
        if (arg != null) {
            step = arg.getInt("step");
        }
        // The title bar is removed here, before the dialog's content is set, because a window
        // feature cannot be requested after that.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_joinparty_dialog, container);
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_step);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        List list = new ArrayList();
        for(int index=0;index<25;index++)
            list.add(new NameFlagEntity("" + (index + 1), index<step));

        BaseQuickAdapter adapter = new StepCardAdapter(context, list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Example with step 3: tapping "2" posts jump_to_step with 2, "3" posts
                // refresh_step, and "4" returns with the dialog still open.
                int clickedIndex = position +1;
                if(clickedIndex>step)
                    return;
                if(clickedIndex==step){
                    EventBus.getDefault().post(new MessageEvent3("refresh_step"));
                    dismiss();
                    return;
                }
                EventBus.getDefault().post(new MessageEvent3("jump_to_step",clickedIndex));
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    class StepCardAdapter extends BaseQuickAdapter<NameFlagEntity, BaseViewHolder> {

        Context context;

        int whiteColor, brownColor;

        public StepCardAdapter(Context context, List data) {
            super(R.layout.layout_jp_card_item, data);
            this.context = context;
            // Both colours are resolved once here rather than on every bind.
            whiteColor = this.context.getResources().getColor(R.color.white);
            brownColor = this.context.getResources().getColor(R.color.text_brown);

        }

        @Override
        protected void convert(BaseViewHolder holder, NameFlagEntity item) {

            holder.setText(R.id.tv_step, "" + item.getName());
            // Checked cards get white text on circle_normal and the rest get brown text on
            // brown_circle_bg. Both branches set colour and background, so recycled rows never
            // keep the previous card's look.
            if (item.isChecked())
                holder.setTextColor(R.id.tv_step, whiteColor).setBackgroundRes(R.id.tv_step, R.drawable.circle_normal);
            else
                holder.setTextColor(R.id.tv_step, brownColor).setBackgroundRes(R.id.tv_step, R.drawable.brown_circle_bg);

        }
    }
}
