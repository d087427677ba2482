/*
 * Binds meeting entries to rows: creation time, title with participant count, the participants'
 * names joined by 、, and either a start button or an open icon depending on status.
 */
package mg.dangjian.adapter;

import android.content.Context;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.VMeetingListBean;

public class VMeetingListAdapter extends BaseQuickAdapter<VMeetingListBean.DataBean, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    public VMeetingListAdapter(Context context, List<VMeetingListBean.DataBean> data) {
        super(R.layout.layout_vmeeting_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VMeetingListBean.DataBean item) {
        // Each name is followed by 、 and the trailing one is then deleted, so A and B become A、B.
        // The size check keeps an empty list from deleting on an empty builder.
        StringBuilder name = new StringBuilder();
        if (item.getUserlist().size() > 0) {
            for (VMeetingListBean.DataBean.UserlistBean person : item.getUserlist()) {
                name.append(person.getUsername() + "、");
            }
            name.delete(name.length() - 1, name.length());
        }
        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getCreate_time() * 1000L, dateFormat))
                .setText(R.id.tv_title, item.getTitle() + "(" + item.getUserlist().size() + "人)")
                .setText(R.id.tv_info, name.toString())
                .setGone(R.id.btn_start, item.getStatus() == 0)
                .setGone(R.id.iv_open, item.getStatus() != 0);
    }
}
