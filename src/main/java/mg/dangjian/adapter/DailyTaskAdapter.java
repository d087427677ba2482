/*
 * Binds daily task rows with a title, detail text, a progress count and a start button. The
 * button's text, color, background and clickability all follow one finished flag. An icon is
 * loaded from the base URL plus the cover id.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.DailyTaskBean;
import mg.dangjian.system.AppConfig;

public class DailyTaskAdapter extends BaseQuickAdapter<DailyTaskBean.DataBean, BaseViewHolder> {

    Context context;

    int primaryColor;
    int grayColor;

    public DailyTaskAdapter(Context context, List<DailyTaskBean.DataBean> list) {
        super(R.layout.layout_daily_task_item, list);
        this.context = context;

        primaryColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
        grayColor    = this.context.getResources().getColor(R.color.text_gray);
    }

    @Override
    protected void convert(BaseViewHolder helper, DailyTaskBean.DataBean data) {
        // A task is finished once count reaches totalcount. So 3/3 and 4/3 are finished, 2/3 is
        // not, and a totalcount of 0 counts as finished.
        boolean isFinish =  data.getCount() >= data.getTotalcount();
        helper
                .setText(R.id.tv_title,data.getTitle())
                .setText(R.id.tv_detail,data.getContent())
                .setText(R.id.tv_count,data.getCount() + "/" + data.getTotalcount())
                .setTextColor(R.id.btn_start,isFinish? grayColor : primaryColor)
                .setText(R.id.btn_start,isFinish? "已完成": "去完成")
                .setBackgroundRes(R.id.btn_start,isFinish? R.drawable.button_s_gray_bg : R.drawable.button_s_red_bg);

        // Only unfinished rows report button clicks. A finished row drops any listener that a
        // previous bind left on the recycled button.
        if(!isFinish)
            helper.addOnClickListener(R.id.btn_start);
        else
            helper.getView(R.id.btn_start).setOnClickListener(null);

        Glide
                .with(context)
                .load(AppConfig.baseUrl + data.getCover_id())
                .into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
