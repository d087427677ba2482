/*
 * Shows each gift with its price, a selection mark taken from the item's select flag, and its
 * first cover picture. A price of 0 reads "免费", and any other price, such as 150, reads "150积分".
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.BirthdayGiftListBean;
import mg.dangjian.system.AppConfig;

public class GiftListAdapter extends BaseQuickAdapter<BirthdayGiftListBean.DataBean.ListBean, BaseViewHolder> {
    Context context;

    public GiftListAdapter(Context context, List<BirthdayGiftListBean.DataBean.ListBean> list) {
        super(R.layout.layout_gift_list_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BirthdayGiftListBean.DataBean.ListBean item) {

        helper.setText(R.id.tv_name, item.getPrice() == 0 ? "免费" : item.getPrice() + "积分")
                .setVisible(R.id.iv_selected,item.isSelect());
        List<?> covers = item.getCover_id();
        // A null or empty cover list yields a null model, so Glide clears this view instead of
        // loading a URL.
        String cover = covers == null || covers.isEmpty() ? null : AppConfig.baseUrl + covers.get(0);
        Glide.with(context).load(cover).into((ImageView) helper.getView(R.id.iv_pic));
    }
}
