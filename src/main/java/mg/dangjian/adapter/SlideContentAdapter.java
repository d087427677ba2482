/*
 * Binds slide content entries to list rows: the avatar is fetched from the server, and the title,
 * author name and creation day fill the text views.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import mg.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.entity.SlideContentEntity;
import mg.dangjian.system.AppConfig;

public class SlideContentAdapter extends BaseQuickAdapter<SlideContentEntity, BaseViewHolder> {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Context context;

    public SlideContentAdapter(Context context, List<SlideContentEntity> data) {
        super(R.layout.layout_slide_content_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SlideContentEntity item) {
        // The avatar field holds a path that is appended to AppConfig.baseUrl to form the full
        // address Glide loads.
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_name, item.getUsername());
        // create_time is in seconds; the L suffix makes the millisecond product a long, so large
        // values cannot wrap the int range.
        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getCreate_time() * 1000L, dateFormat));
    }
}
