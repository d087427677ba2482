/*
 * Binds each meeting to a row showing its time, its title with the participant count, and the
 * participant names. Status 0 shows the start button and removes the open icon, and any other
 * status does the reverse.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.VMeetingListBean;

public class VMeetingListAdapter extends BaseQuickAdapter<VMeetingListBean.DataBean, BaseViewHolder> {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    public VMeetingListAdapter(Context context, List<VMeetingListBean.DataBean> data) {
        super(R.layout.layout_vmeeting_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, VMeetingListBean.DataBean item) {
        // Names are joined with "、" and the trailing separator is dropped, so users A and B give
        // "A、B". An empty list leaves the text empty.
        StringBuilder sb = new StringBuilder();
        if (item.getUserlist().size()>0){
           for (VMeetingListBean.DataBean.UserlistBean user:item.getUserlist()){
               sb.append(user.getName()+"、");
           }
           sb.delete(sb.length()-1,sb.length());
        }
        // setGone shows a view when its flag is true and removes it from layout otherwise. The
        // title adds the count, so a title with two users reads "title(2人)".
        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getMeetingTime() * 1000L, dateFormat))
                .setText(R.id.tv_title,item.getTitle()+"("+item.getUserlist().size()+"人)")
                .setText(R.id.tv_info,sb.toString())
                .setGone(R.id.btn_start,item.getStatus()==0)
                .setGone(R.id.iv_open,item.getStatus()==0?false:true)
        ;
    }
}
