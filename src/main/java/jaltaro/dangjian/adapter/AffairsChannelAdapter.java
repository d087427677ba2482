/*
 * Binds channel items into fixed-width cells. The constructor computes one width from l.b() and
 * AppConfig.channel, and convert applies that width to each row's root view before it sets the
 * title and loads the image. When AppConfig.channel is "jaltaro" the divisor is 3; for any other
 * channel it is 4.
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

public class AffairsChannelAdapter extends BaseQuickAdapter<ChannelListResponse.ChannelItem, BaseViewHolder> {

    Context context;
    /**
     * Computed once in the constructor and given to every bound row. For example, if l.b() returns
     * 1080, the "jaltaro" channel gets 360 and any other channel gets 270.
     */
    int itemWidth;

    public AffairsChannelAdapter(Context context, List<ChannelListResponse.ChannelItem> list) {
        super(R.layout.layout_affairs_channel_item, list);
        this.context = context;
        if (AppConfig.channel.equals("jaltaro")) {
            itemWidth = l.b() / 3;
        } else {
            itemWidth = l.b() / 4;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ChannelListResponse.ChannelItem item) {

        View root_view = helper.getView(R.id.root_view);
        ViewGroup.LayoutParams params = root_view.getLayoutParams();
        // The width is set again on every bind, so a view recycled from another row always ends up
        // with the same cell width.
        params.width = itemWidth;
        root_view.setLayoutParams(params);

        helper.setText(R.id.tv_title, item.getTitle());
        // The image path is relative and is appended directly to AppConfig.baseUrl.
        Glide.with(context).load(AppConfig.baseUrl + item.getImageUrl()).into((ImageView) helper.getView(R.id.iv_image));
    }
}
