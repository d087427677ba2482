/*
 * Binds whistle list rows: category title, creation time, a start button, a reported-over-total
 * counter and a status label. The creation time is stored in seconds and multiplied by 1000L for
 * blankj's millis2String with this adapter's format. The start button is shown only when
 * keshistatus is 0. The status code selects the label text.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.WhistleListBean;

public class WhistleListAdapter extends BaseQuickAdapter<WhistleListBean.DataBean.ListBean, BaseViewHolder>
{
    SimpleDateFormat dateFormat;
    Context context;
    public WhistleListAdapter(Context context, List<WhistleListBean.DataBean.ListBean> data)
    {
        super(R.layout.layout_whistle_list_item,data);
        this.context=context;
        // Built once per adapter and reused for every bound row.
        dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    protected void convert(BaseViewHolder helper, WhistleListBean.DataBean.ListBean item)
    {
        // setVisible takes a boolean, so for keshistatus 1 the button is hidden, and for 0 it is
        // shown.
        helper.setText(R.id.tv_title,item.getCategory_title())
                .setText(R.id.tv_time,TimeUtils.millis2String(item.getCreate_time()*1000L,dateFormat))
                .setVisible(R.id.tv_start,item.getKeshistatus()==0);
        // Builds the counter as one spannable in which only the reported count is colored; for 3
        // of 5 it reads (3/5) with just the 3 in primary dark. create() writes the result into
        // tv_number.
        SpanUtils.with(((TextView)helper.getView(R.id.tv_number))).append("当前领哨 (")
                .append(""+item.getBaodaocount()).setForegroundColor(context.getResources().getColor(R.color.colorPrimaryDark))
                .append("/"+item.getTotalcount()+")").create();
        // Statuses other than -1, 1, 2 and 3 clear the state label.
        switch (item.getStatus()){
            case -1:
                helper.setText(R.id.tv_state,"驳回");
                break;
            case 1:
                helper.setText(R.id.tv_state,"审批中");
                break;
            case 2:
                helper.setText(R.id.tv_state,"进行中");
                break;
            case 3:
                helper.setText(R.id.tv_state,"已结束");
                break;
            default:
                helper.setText(R.id.tv_state,"");
                break;
        }
    }
}
