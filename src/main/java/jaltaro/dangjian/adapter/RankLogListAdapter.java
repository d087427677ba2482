/*
 * Binds score log rows with the score name, the score id followed by 积分, and the time as a date
 * with hours and minutes. The context argument is not kept.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.ScoreListBean;

public class RankLogListAdapter extends BaseQuickAdapter<ScoreListBean.ScoreItemBean, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public RankLogListAdapter(Context context, List<ScoreListBean.ScoreItemBean> datas) {
        super(R.layout.layout_rank_log_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScoreListBean.ScoreItemBean item) {
        // scoreTime is in seconds and is scaled by 1000L before formatting, so 60 becomes 60000
        // milliseconds.
        helper.setText(R.id.tv_name, item.getScoreName())
                .setText(R.id.tv_state, item.getScoreId() + "积分")
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getScoreTime() * 1000L, dateFormat));

    }
}
