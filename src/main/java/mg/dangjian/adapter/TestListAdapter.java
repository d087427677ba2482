/*
 * Binds available tests to rows with the title, question count, time limit and start-to-end date
 * range, and reports taps on the start button to the adapter's child-click listener.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.TestListBean;

public class TestListAdapter extends BaseQuickAdapter<TestListBean.DataBean, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public TestListAdapter(Context context, List<TestListBean.DataBean> data) {
        super(R.layout.layout_test_list_item, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, TestListBean.DataBean item) {
        // The question count joins getTotaltimu() and getWendati() with +, which sums them only if
        // both are numeric. bgtime and endtime are seconds scaled to milliseconds.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_num, item.getTotaltimu() + item.getWendati() + "道题")
                .setText(R.id.tv_limit, "限时" + item.getTotaltime() + "分钟")
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getBgtime()*1000L, dateFormat) + "-" + TimeUtils.millis2String(item.getEndtime()*1000L, dateFormat))
                .addOnClickListener(R.id.btn_start);
        // These settings apply to every row whatever the item holds, so recycled rows always show
        // the reward hidden and the start button in its start state.
        helper.setGone(R.id.tv_reward, false)
                .setTextColor(R.id.btn_start, Color.WHITE)
                .setBackgroundRes(R.id.btn_start, R.drawable.submit_button)
                .setText(R.id.btn_start, "开始答题");
    }
}
