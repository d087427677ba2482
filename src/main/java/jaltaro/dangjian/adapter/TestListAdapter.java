/*
 * Binds each test record to a list row showing title, question count, time limit and the start–end
 * date range, and registers the start button as a child click. Every bind resets the reward label
 * and the button's colour, background and label, so a recycled row always shows the same start
 * state.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.TestListBean;

public class TestListAdapter extends BaseQuickAdapter<TestListBean.DataBean, BaseViewHolder> {
    /**
     * Formats the date range. Start and end are seconds and are multiplied by 1000L into
     * milliseconds before formatting.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public TestListAdapter(Context context, List<TestListBean.DataBean> data) {
        super(R.layout.layout_test_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TestListBean.DataBean item) {
        // The two counts add up before the suffix is appended, so 10 single and 5 multiple
        // questions show as "15道题".
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_num,item.getSingleCount()+item.getMultiCount()+"道题")
                .setText(R.id.tv_limit,"限时"+item.getTimeLimit()+"分钟")
                .setText(R.id.tv_time,TimeUtils.millis2String(item.getStartTime() * 1000L, dateFormat)+"-"+TimeUtils.millis2String(item.getEndTime() * 1000L, dateFormat))
                .addOnClickListener(R.id.btn_start)
        ;
        helper.setGone(R.id.tv_reward,false)
               .setTextColor(R.id.btn_start,Color.WHITE)
               .setBackgroundRes(R.id.btn_start,R.drawable.submit_button)
               .setText(R.id.btn_start,"开始答题")
        ;
    }
}
