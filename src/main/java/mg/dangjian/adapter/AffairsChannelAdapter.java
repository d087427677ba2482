/*
 * Binds channel buttons into fixed-width grid cells. The constructor fixes one cell width from the
 * screen width. convert applies that width to each row's root view, sets the title, and loads the
 * cover image from the base URL plus the cover id.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.ButtonIndexBean;
import mg.dangjian.system.AppConfig;

public class AffairsChannelAdapter extends BaseQuickAdapter<ButtonIndexBean.DataBean, BaseViewHolder> {

    Context context;
    /**
     * Cell width in pixels, computed once per adapter. On a 1080-pixel-wide screen it is 360 for
     * jaltaro and 270 otherwise.
     */
    int itemWidth;

    public AffairsChannelAdapter(Context context, List<ButtonIndexBean.DataBean> list) {
        super(R.layout.layout_affairs_channel_item, list);
        this.context = context;
        //jaltaro 每行三个，其他每行四个
        if(AppConfig.channel.equals("jaltaro")){
            itemWidth = ScreenUtils.getScreenWidth() / 3;
        }else {
            itemWidth = ScreenUtils.getScreenWidth() / 4;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ButtonIndexBean.DataBean data) {

        View rootView = helper.getView(R.id.root_view);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Set on every bind so each recycled cell keeps the same width.
        layoutParams.width = itemWidth;
        rootView.setLayoutParams(layoutParams);

        helper.setText(R.id.tv_title, data.getTitle());

        Glide
                .with(context)
                .load(AppConfig.baseUrl + data.getCover_id())
                .into((ImageView) helper.getView(R.id.iv_image));
    }
}
