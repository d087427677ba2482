/*
 * Binds perspective entries that share one author. The name and avatar URL come from the
 * constructor and are the same on every row. The model, title, content and relative time come from
 * each item.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.PerspectiveResponse;
import jaltaro.dangjian.utils.TimeUtils;

public class PerspectiveAdapter extends BaseQuickAdapter<PerspectiveResponse.PerspectiveItem, BaseViewHolder> {

    Context context;
    String name;
    String avatarUrl;

    public PerspectiveAdapter(Context context, List<PerspectiveResponse.PerspectiveItem> datas, String name, String avatarUrl) {
        super(R.layout.layout_perspective_item, datas);
        new SimpleDateFormat("HH:mm");
        this.context = context;
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    @Override
    protected void convert(BaseViewHolder helper, PerspectiveResponse.PerspectiveItem item) {


        helper.setText(R.id.tv_model, item.getModel())
                .setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_name, name)
                .setText(R.id.tv_text, item.getContent())
                .setText(R.id.tv_time, TimeUtils.getRelativeTime(item.getTime()));

        // avatarUrl is loaded as given, without the AppConfig.baseUrl prefix, so it must already
        // be a complete address that Glide can load.
        Glide.with(context)
                .load(avatarUrl)
                .into(helper.<ImageView>getView(R.id.iv_avatar));

    }
}
