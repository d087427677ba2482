/*
 * Shows each commitment as its content and its creation date, formatted yyyy-MM-dd from a seconds
 * timestamp scaled by 1000L.
 */
package mg.dangjian.adapter;

import android.content.Context;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.PromiseListBean;

public class PromiseListAdapter extends BaseQuickAdapter<PromiseListBean.DataBean, BaseViewHolder> {
    /**
     * Created once per adapter and reused for every row.
     */
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
    public PromiseListAdapter(Context context, List<PromiseListBean.DataBean> data) {
        super(R.layout.layout_promise_list_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PromiseListBean.DataBean item) {

        helper
                .setText(R.id.tv_content,item.getContent())
                .setText(R.id.tv_time,TimeUtils.millis2String(item.getCreate_time()*1000L,dateFormat));

    }
}
