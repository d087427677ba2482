/*
 * Binds one vote list row per DataBean: a relative creation time, a formatted deadline, the title,
 * an optional cover image loaded with Glide, and a start button. The button's text color,
 * background and label change with isIs_toupiao. Both branches set all three properties, because
 * BaseQuickAdapter reuses holders across items and any property left unset would keep the previous
 * item's state.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.VoteListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;

/**
 * Each vote item shows its first cover id, or no picture when it has none.
 */
public class VoteListAdapter extends BaseQuickAdapter<VoteListBean.DataBean, BaseViewHolder>
{
    /**
     * One format shared by every row. The deadline is stored in seconds, so it is multiplied by
     * 1000L before millis2String; for example, 60 becomes 60000 ms. The L suffix keeps that
     * product in long arithmetic.
     */
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    Context context;
    int colorPrimary;
    public VoteListAdapter(Context context,List<VoteListBean.DataBean> data)
    {
        super(R.layout.layout_vote_list_item,data);
        this.context=context;
        // Read once here rather than in each convert call; it is the text color of the
        // not-yet-voted button.
        colorPrimary=this.context.getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoteListBean.DataBean item)
    {
        helper.setText(R.id.tv_time,TimeUtils.formatTimeAgo(item.getCreate_time()))
                .setText(R.id.tv_deadline,"截止时间: "+TimeUtils.millis2String(item.getEndtime()*1000L,dateFormat))
                .setText(R.id.tv_title,item.getTitle());
        // Uses the first cover id; an empty list loads nothing, so a recycled row does not keep an
        // earlier picture.
        String cover = item.getCover_id().isEmpty() ? null : AppConfig.baseUrl +item.getCover_id().get(0);
        Glide.with(context).load(cover).into((ImageView) helper.getView(R.id.iv_pic));
        // The joined state gets white text on the submit_button background. The open state gets
        // the primary dark color on the button_k outline.
        if (item.isIs_toupiao()){
            helper.setTextColor(R.id.tv_start,0xffffffff)
                    .setBackgroundRes(R.id.tv_start, R.drawable.submit_button)
                    .setText(R.id.tv_start,"已参与");
        }else {
            helper.setTextColor(R.id.tv_start,colorPrimary)
                    .setBackgroundRes(R.id.tv_start, R.drawable.button_k)
                    .setText(R.id.tv_start,"投票");
        }
    }
}
