/*
 * Shows goods on sale with title, price in points, a struck-through market price, stock count and
 * cover. It shares its row layout with ExchangListAdapter and sets the opposite visibilities:
 * tv_start is shown, tv_time is invisible but keeps its space, and tv_code is removed.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.MarketListBean;
import mg.dangjian.system.AppConfig;

public class MarketListAdapter extends BaseQuickAdapter<MarketListBean.DataBean, BaseViewHolder> {
    Context context;

    public MarketListAdapter(Context context, List<MarketListBean.DataBean> list) {
        super(R.layout.layout_exchange_point_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MarketListBean.DataBean item) {

        // The stock line is built by concatenation; for example, kucun 5 gives "库存5件", and the
        // price 200 gives "200积分".
        helper.setVisible(R.id.tv_time, false).setVisible(R.id.tv_start, true).setGone(R.id.tv_code, false).
                setText(R.id.tv_title, item.getTitle()).
                setText(R.id.tv_real_value, item.getPrice() + "积分")
                .setText(R.id.tv_fake_value, "¥" + item.getMarket_price())
                .setText(R.id.tv_extra, "库存" + item.getKucun() + "件");
        TextView textView = helper.getView(R.id.tv_fake_value);
        // OR-ing in the strike flag keeps the paint's other flags, and repeating it on a recycled
        // view changes nothing.
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Glide.with(context).load(AppConfig.baseUrl + item.getCover_id()).into((ImageView) helper.getView(R.id.iv_pic));
    }
}
