/*
 * Shows one redeemed order per row: its serial number, goods title, the points paid, a
 * struck-through market price, the creation time and a fixed "兑换成功" note. It inflates the same row
 * layout as MarketListAdapter, so it sets the visibility of tv_time, tv_start and tv_code itself.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import mg.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.ExchangeListBean;
import mg.dangjian.system.AppConfig;

public class ExchangListAdapter extends BaseQuickAdapter<ExchangeListBean.DataBean.ListBean, BaseViewHolder> {
    Context context;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    public ExchangListAdapter(Context context, List<ExchangeListBean.DataBean.ListBean> list) {
        super(R.layout.layout_exchange_point_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ExchangeListBean.DataBean.ListBean item) {

        // create_time is read as seconds, and multiplying by 1000L gives milliseconds in long
        // arithmetic. For example, 2,000,000 becomes 2,000,000,000 without overflowing an int.
        // setVisible(false) leaves tv_start invisible but still taking space.
        helper.setVisible(R.id.tv_time, true).setVisible(R.id.tv_start, false).setGone(R.id.tv_code, true).
                setText(R.id.tv_code, "订单序列号：" + item.getOrder_sn()).
                setText(R.id.tv_title, item.getGoodsinfo().getTitle()).
                setText(R.id.tv_real_value, item.getPrice() + "积分")
                .setText(R.id.tv_fake_value, "¥" + item.getGoodsinfo().getMarket_price())
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getCreate_time() * 1000L, dateFormat))
                .setText(R.id.tv_extra, "兑换成功");
        TextView textView = helper.getView(R.id.tv_fake_value);
        // The strike flag is OR-ed into the existing paint flags, so flags already set on the
        // paint are kept, and repeating this on a recycled view changes nothing.
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        Glide.with(context).load(AppConfig.baseUrl + item.getGoodsinfo().getCover_id()).into((ImageView) helper.getView(R.id.iv_pic));
    }
}
