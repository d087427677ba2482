/*
 * Binds each vote candidate to a card with title, description, vote count and picture, and
 * registers the vote button as a child click. Both branches set the button's colour, background
 * and label, so a recycled card never keeps the other state.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.VoteDetailBean2.VoteDetailData.VoteInfo.VoteItem;

public class VoteImgAdapter extends BaseQuickAdapter<VoteItem, BaseViewHolder> {
    Context context;
	/**
	 * Read once from resources in the constructor and reused for every button that has not been
	 * voted.
	 */
	int primaryColor;
    public VoteImgAdapter(Context context, List<VoteItem> data) {
        super(R.layout.layout_vote_img_item, data);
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
        // The picture path is relative and gets the configured base URL in front.
        Glide.with(context).load(AppConfig.baseUrl+item.getPicUrl()).into((ImageView) helper.getView(R.id.iv_pic));
        // Voted candidates get a filled white-text button labelled "已投票". The others get an
        // outlined button in the primary colour labelled "投Ta".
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
