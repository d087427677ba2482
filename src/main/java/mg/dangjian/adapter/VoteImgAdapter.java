/*
 * Binds image-style vote items to rows with the name, description, vote count and candidate
 * picture, and styles the vote button by whether the user has voted. Taps on that button go to the
 * adapter's child-click listener.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.VoteDetailBean;
import mg.dangjian.system.AppConfig;

public class VoteImgAdapter extends BaseQuickAdapter<VoteDetailBean.DataBean.InfoBean.ItemBean, BaseViewHolder> {
    Context context;
    /**
     * Looked up once in the constructor and reused as the button text color for rows not yet
     * voted.
     */
    int primaryColor;

    public VoteImgAdapter(Context context, List<VoteDetailBean.DataBean.InfoBean.ItemBean> data) {
        super(R.layout.layout_vote_img_item, data);
        this.context = context;
        this.primaryColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoteDetailBean.DataBean.InfoBean.ItemBean item) {
        helper.setText(R.id.tv_title, item.getMingcheng())
                .setText(R.id.tv_text, item.getJieshao())
                .setText(R.id.tv_vote, "" + item.getCount())
                .addOnClickListener(R.id.tv_start);
        Glide.with(context).load(AppConfig.baseUrl + item.getTouxiang()).into((ImageView) helper.getView(R.id.iv_pic));
        // Both branches set color, background and text, so a recycled row never keeps the other
        // state's look. Voted shows white 已投票 on submit_button; otherwise primary-colored 投Ta on
        // button_k.
        if (item.isIs_vote()) {
            helper.setTextColor(R.id.tv_start, Color.WHITE)
                    .setBackgroundRes(R.id.tv_start, R.drawable.submit_button)
                    .setText(R.id.tv_start, "已投票");
        } else {
            helper.setTextColor(R.id.tv_start, primaryColor)
                    .setBackgroundRes(R.id.tv_start, R.drawable.button_k)
                    .setText(R.id.tv_start, "投Ta");
        }
    }
}
