/*
 * Binds past test records to rows, combining the test's details with the user's log entry for that
 * test.
 */
package mg.dangjian.adapter;

import android.content.Context;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.TestLogChildBean;

public class TestLogAdapter extends BaseQuickAdapter<TestLogChildBean, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    public TestLogAdapter(Context context, List<TestLogChildBean> data) {
        super(R.layout.layout_test_log_item, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, TestLogChildBean item) {
        // A missing test info leaves the title and count blank, but the log bean must be present.
        // usertime is split into minutes and seconds, so 135 shows as 2分15秒. The score view is
        // left invisible.
        helper.setText(R.id.tv_title, item.getTestInfo() != null ? item.getTestInfo().getTitle() : "")
                .setText(R.id.tv_num, item.getTestInfo() != null ? item.getTestInfo().getTotaltimu() + item.getTestInfo().getWendati() + "道题" : "")
                .setText(R.id.tv_limit, "用时" + (item.getLogBean().getUsertime() / 60) + "分" + (item.getLogBean().getUsertime() % 60) + "秒")
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getLogBean().getKaoshitime()*1000L, dateFormat))
                .setVisible(R.id.tv_score, false);
    }
}
