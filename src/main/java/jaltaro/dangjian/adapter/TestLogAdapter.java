/*
 * Binds each past test attempt to a log row: the test title and question count when test info is
 * present, the time used, and the attempt date. The score view is kept invisible.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.TestLogChildBean;

public class TestLogAdapter extends BaseQuickAdapter<TestLogChildBean, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public TestLogAdapter(Context context, List<TestLogChildBean> data) {
        super(R.layout.layout_test_log_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TestLogChildBean item) {
        // Missing test info leaves the title and count empty. The time used is in seconds and is
        // split into minutes and seconds, so 125 shows as "用时2分5秒".
        helper.setText(R.id.tv_title, item.getTestInfo()!=null?item.getTestInfo().getTitle():"")
              .setText(R.id.tv_num,item.getTestInfo()!=null?item.getTestInfo().getSingleCount()+item.getTestInfo().getMultiCount()+"道题":"")
              .setText(R.id.tv_limit,"用时"+item.getLog().getUseTime()/60+"分"+item.getLog().getUseTime()%60+"秒")
             .setText(R.id.tv_time,TimeUtils.millis2String(item.getLog().getCreateTime() * 1000L, dateFormat))
              .setVisible(R.id.tv_score,false)
        ;
    }
}
