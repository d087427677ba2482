/*
 * Binds shop goods into the same layout that ExchangListAdapter uses, with the opposite visibility
 * choices: the time is INVISIBLE, the start label is visible and the order code is GONE.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.CommentListBean;

public class MarketListAdapter extends BaseQuickAdapter<CommentListBean.CommentItemBean, BaseViewHolder> {

    Context context;

    public MarketListAdapter(Context context, List<CommentListBean.CommentItemBean> datas) {
        super(R.layout.layout_exchange_point_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentListBean.CommentItemBean item) {

        helper.setVisible(R.id.tv_time,false)
                .setVisible(R.id.tv_start,true)
                .setGone(R.id.tv_code,false)
                .setText(R.id.tv_title, item.getAuthor())
                .setText(R.id.tv_real_value, item.getLikeCount() + "积分")
                .setText(R.id.tv_fake_value, "¥" + item.getReplyCount())
                .setText(R.id.tv_extra, "库存" + item.getFloor() + "件");
        TextView fakeValue = helper.getView(R.id.tv_fake_value);
        // OR keeps the paint's other flags, and repeating it on a recycled view has no further
        // effect.
        fakeValue.getPaint().setFlags(fakeValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Glide.with(context).load(AppConfig.baseUrl + item.getContent()).into((ImageView) helper.getView(R.id.iv_pic));
    }

}
