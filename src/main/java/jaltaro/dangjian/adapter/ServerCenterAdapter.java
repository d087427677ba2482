/*
 * Binds service-center entries in a horizontal row. It forces each item's root view to a fixed
 * width and shows the title and an icon. Glide loads the icon from the icon path appended to
 * AppConfig.baseUrl.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.l;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.ChannelListResponse;

public class ServerCenterAdapter extends BaseQuickAdapter<ChannelListResponse.ChannelItem.ServerCenterItem, BaseViewHolder> {

    Context context;
    int itemWidth;

    public ServerCenterAdapter(Context context, List<ChannelListResponse.ChannelItem.ServerCenterItem> datas) {
        super(R.layout.layout_server_horizontal_item, datas);
        this.context = context;

        // The width is computed once, as a quarter of l.b() using integer division, so 1000 gives
        // 250 and 1003 also gives 250.
        itemWidth = l.b() / 4;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChannelListResponse.ChannelItem.ServerCenterItem item) {
        // The width is written into the root view's layout params on every bind and overrides the
        // width declared in the layout. This relies on the inflated root already having layout
        // params.
        View view = helper.getView(R.id.root_view);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = itemWidth;
        view.setLayoutParams(layoutParams);

        helper.setText(R.id.tv_title, item.getTitle());
        Glide.with(context)
                .load(AppConfig.baseUrl + item.getIcon())
                .into(helper.<ImageView>getView(R.id.iv_pic));
    }
}
