/*
 * Binds one vote option per ItemBean: its name, description and current count, plus a tv_start
 * button registered as a child click target so the host's item-child click listener receives taps
 * on it. The button switches between a filled voted look and an outlined vote look based on
 * isIs_vote, using the same two drawables as the vote list.
 */
package mg.dangjian.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.VoteDetailBean;

public class VoteTextAdapter extends BaseQuickAdapter<VoteDetailBean.DataBean.InfoBean.ItemBean, BaseViewHolder>
{
    Context context;
    int colorPrimary;
    public VoteTextAdapter(Context context, List<VoteDetailBean.DataBean.InfoBean.ItemBean> data)
    {
        super(R.layout.layout_vote_text_item,data);
        this.context=context;
        colorPrimary=this.context.getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoteDetailBean.DataBean.InfoBean.ItemBean item)
    {
        // The count is prefixed with an empty string so setText receives a String; an int would
        // select the overload that treats it as a string resource id.
        helper.setText(R.id.tv_title,item.getMingcheng())
                .setText(R.id.tv_text,item.getJieshao())
                .setText(R.id.tv_vote,""+item.getCount())
                .addOnClickListener(R.id.tv_start);
        // Color, background and label are always set together, so a reused holder never mixes the
        // voted and unvoted styles.
        if (item.isIs_vote()){
            helper.setTextColor(R.id.tv_start,0xffffffff)
                    .setBackgroundRes(R.id.tv_start, R.drawable.submit_button)
                    .setText(R.id.tv_start,"已投票");
        }else {
            helper.setTextColor(R.id.tv_start,colorPrimary)
                    .setBackgroundRes(R.id.tv_start, R.drawable.button_k)
                    .setText(R.id.tv_start,"投Ta");
        }
    }
}
