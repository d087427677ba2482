/*
 * Binds gift options to items that show a price label, a selected marker driven by isVoted, and
 * one cover image taken from the first option path.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.VoteListBean2;

public class GiftListAdapter extends BaseQuickAdapter<VoteListBean2.VoteGroupBean.VoteItemBean, BaseViewHolder> {

    Context context;

    public GiftListAdapter(Context context, List<VoteListBean2.VoteGroupBean.VoteItemBean> datas) {
        super(R.layout.layout_gift_list_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, VoteListBean2.VoteGroupBean.VoteItemBean item) {
        // A count of 0 reads as free (免费), and any other count, such as 20, reads as "20积分". When
        // not voted, the marker is INVISIBLE rather than GONE, so items keep the same size.
        helper.setText(R.id.tv_name, item.getCount() == 0 ? "免费" : (item.getCount() + "积分"))
                .setVisible(R.id.iv_selected, item.isVoted());
        // Only the first path is shown; a null or empty list clears the image.
        List<?> covers = item.getOptions();
        String cover = covers == null || covers.isEmpty() ? null : AppConfig.baseUrl + covers.get(0);
        Glide.with(context).load(cover).into((ImageView) helper.getView(R.id.iv_pic));
    }
}
