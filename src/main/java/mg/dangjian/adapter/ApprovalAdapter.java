/*
 * Renders approval list rows. The timeType and approverView values fixed at construction decide
 * which timestamp to show and whether a status label appears. convert sets the title, then shows
 * the approval time for 1001 and the creation time for 1002. For 1003 it falls back from approval
 * time to creation time and also fills a colored status label. Timestamps are seconds and are
 * scaled by 1000 before formatting.
 */
package mg.dangjian.adapter;

import android.content.Context;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.ApprovalListBean;

public class ApprovalAdapter extends BaseQuickAdapter<ApprovalListBean.DataBean, BaseViewHolder> {

    Context context;
    //1001、1002、1003，决定显示哪个时间及是否显示状态
    int timeType;
    int primaryColor;
    int grayColor;

    /**
     * Chooses between two status vocabularies in the 1003 case. The approver list is 1 under
     * approval, 2 in progress and 3 ended; the other list is 0 pending and 1 approved. Both lists
     * use -1 for rejected.
     */
    boolean approverView;

    /**
     * One formatter shared by every row, precise to the minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public ApprovalAdapter(Context context, List<ApprovalListBean.DataBean> list, int timeType, boolean approverView) {
        super(R.layout.layout_approval_item, list);
        this.context = context;
        this.timeType = timeType;
        this.approverView =approverView;

        primaryColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
        grayColor    = this.context.getResources().getColor(R.color.text_gray);
    }

    @Override
    protected void convert(BaseViewHolder helper, ApprovalListBean.DataBean data) {

        // The status label is visible only for 1003. For any other timeType it is hidden and its
        // text is left unset.
        helper.setText(R.id.tv_title,data.getTitle())
                .setVisible(R.id.tv_status, timeType == 1003);

        // A timeType other than the three cases leaves tv_time untouched.
        switch (timeType){

            //显示的是审批时间
            case 1001:
                helper.setText(R.id.tv_time, TimeUtils.millis2String(data.getShenpitime() * 1000, dateFormat));
                break;
            //显示的是创建时间
            case 1002:
                helper.setText(R.id.tv_time, TimeUtils.millis2String(data.getCreate_time() * 1000, dateFormat));
                break;

            case 1003:
                // A zero approval time falls back to the creation time. For example, shenpitime 0
                // and create_time 1600 formats 1600 * 1000 ms.
                long time = data.getShenpitime() == 0 ? data.getCreate_time() : data.getShenpitime();
                helper.setText(R.id.tv_time, TimeUtils.millis2String(time * 1000, dateFormat));
                // In the approver view, statuses above 1 (2 and 3) are grayed, and -1, 1 and any
                // other value use the primary color. Otherwise only status 1 is grayed, and every
                // other status, including -1 and 0, uses the primary color.
                if(approverView){
                    helper.setTextColor(R.id.tv_status, data.getStatus() > 1? grayColor: primaryColor);
                    // A status not listed clears the label.
                    switch (data.getStatus()){
                        case -1:
                            helper.setText(R.id.tv_status,"驳回");
                            break;
                        case 1:
                            helper.setText(R.id.tv_status,"审批中");
                            break;
                        case 2:
                            helper.setText(R.id.tv_status,"进行中");
                            break;

                        case 3:
                            helper.setText(R.id.tv_status,"已结束");
                            break;
                        default:
                            helper.setText(R.id.tv_status,"");
                            break;
                    }
                }else {
                    //status 待审批0，已审批1，驳回-1
                    helper.setTextColor(R.id.tv_status, data.getStatus() == 1? grayColor: primaryColor);
                    // Same rule: unlisted statuses clear the label.
                    switch (data.getStatus()){
                        case -1:
                            helper.setText(R.id.tv_status,"驳回");
                            break;
                        case 0:
                            helper.setText(R.id.tv_status,"待审批");
                            break;
                        case 1:
                            helper.setText(R.id.tv_status,"已审批");
                            break;
                        default:
                            helper.setText(R.id.tv_status,"");
                            break;
                    }
                }
                break;


        }

    }
}
