/*
 * Lays out service-centre shortcuts in a horizontal row where each item is a quarter of the screen
 * wide. Each item has a title and a cover image loaded from AppConfig.baseUrl plus the item's
 * cover id.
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

/**
 * 服务中心 栏目
 */
public class ServerCenterAdapter extends BaseQuickAdapter<ButtonIndexBean.DataBean.ChildBeanX, BaseViewHolder> {
    /**
     * Context that Glide binds the image loads to.
     */
    Context context;
    /**
     * A quarter of the screen width in pixels, computed once at construction. A 1080-pixel screen
     * gives 270, and integer division drops the remainder, so 1082 also gives 270.
     */
    int itemWidth;
    public ServerCenterAdapter(Context context,List<ButtonIndexBean.DataBean.ChildBeanX> data) {
        super(R.layout.layout_server_horizontal_item,data);
        this.context=context;
        itemWidth=ScreenUtils.getScreenWidth()/4;
    }

    @Override
    protected void convert(BaseViewHolder helper, ButtonIndexBean.DataBean.ChildBeanX item) {
        // The width is set on every bind because recycled views carry the width from the layout
        // file. Each item takes a quarter of ScreenUtils.getScreenWidth().
        View root=helper.getView(R.id.root_view);
        ViewGroup.LayoutParams layoutParams=root.getLayoutParams();
        layoutParams.width= itemWidth;
        root.setLayoutParams(layoutParams);

        helper.setText(R.id.tv_title,item.getTitle());
        Glide.with(context)
                .load(AppConfig.baseUrl+item.getCover_id())
                .into((ImageView)helper.getView(R.id.iv_pic));
    }
}
