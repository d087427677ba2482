/*
 * Lists point-log entries. Each row shows the getBeizhu note, the getJifen amount followed by
 * "points", and the time formatted yyyy-MM-dd HH:mm from a seconds timestamp.
 */
package mg.dangjian.adapter;

import android.content.Context;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.RankLogBean;

public class RankLogListAdapter extends BaseQuickAdapter<RankLogBean.DataBean, BaseViewHolder> {
    /**
     * Shared per adapter and reused on every bind.
     */
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public RankLogListAdapter(Context context, List<RankLogBean.DataBean> data) {
        super(R.layout.layout_rank_log_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RankLogBean.DataBean item) {

        helper.setText(R.id.tv_name,item.getBeizhu())
            .setText(R.id.tv_state,item.getJifen()+"积分")
            .setText(R.id.tv_time, TimeUtils.millis2String(item.getCreate_time()*1000L,dateFormat));
    }
}
