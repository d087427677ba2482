/*
 * Binds each text-only vote candidate to a row with title, description, vote count and a vote
 * button registered as a child click. The button is restyled on every bind from the item's voted
 * flag, so a recycled row shows the right label and colours.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.VoteDetailBean2.VoteDetailData.VoteInfo.VoteItem;

public class VoteTextAdapter extends BaseQuickAdapter<VoteItem, BaseViewHolder> {
    Context context;
	int primaryColor;
    public VoteTextAdapter(Context context, List<VoteItem> data) {
        super(R.layout.layout_vote_text_item, data);
		this.context=context;
		this.primaryColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoteItem item) {
        helper.setText(R.id.tv_title,item.getTitle())
               .setText(R.id.tv_text,item.getDesc())
				.setText(R.id.tv_vote,""+item.getVoteCount())
			   .addOnClickListener(R.id.tv_start)
        ;
        // Voted items show "已投票" on the filled button. The others show "投Ta" outlined in the
        // primary colour read in the constructor.
        if (item.isVoted()){
            helper.setTextColor(R.id.tv_start, Color.WHITE)
					.setBackgroundRes(R.id.tv_start,R.drawable.submit_button)
					.setText(R.id.tv_start,"已投票");
        }else{
            helper.setTextColor(R.id.tv_start, primaryColor)
					.setBackgroundRes(R.id.tv_start,R.drawable.button_k)
					.setText(R.id.tv_start,"投Ta");
        }
    }
}
