/*
 * Binds slide entries with an avatar, title, name and creation date as year-month-day. Glide loads
 * the avatar into iv_avatar from its path appended to AppConfig.baseUrl.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import jaltaro.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.SlideContentEntity;

public class SlideContentAdapter extends BaseQuickAdapter<SlideContentEntity, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    Context context;

    public SlideContentAdapter(Context context, List<SlideContentEntity> datas) {
        super(R.layout.layout_slide_content_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SlideContentEntity item) {

        Glide.with(context)
                .load(AppConfig.baseUrl + item.getAvatar())
                .into(helper.<ImageView>getView(R.id.iv_avatar));

        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_name, item.getName());
        // createTime is in seconds and is scaled by 1000L to milliseconds before it is formatted
        // with the shared year-month-day pattern.
        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getCreateTime() * 1000L, dateFormat));
    }
}
