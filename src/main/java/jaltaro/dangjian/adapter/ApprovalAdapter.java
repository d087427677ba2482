/*
 * Renders article items as approval rows. Both the time field and the status label depend on
 * approvalType, which is fixed at construction. Type 1001 shows the publish time and 1002 the
 * update time. Only 1003 makes the status view visible, and for that type flagMode picks which of
 * two status mappings the comment count goes through. Timestamps are in seconds; each is
 * multiplied by 1000 before dateFormat formats it, and both colors are resolved once in the
 * constructor.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.ArticleListBean;

public class ApprovalAdapter extends BaseQuickAdapter<ArticleListBean.ArticleItemBean, BaseViewHolder> {

    int primaryColor;
    int grayColor;
    Context context;
    /**
     * Chooses the row variant. For a value other than 1001, 1002 or 1003, convert sets no time
     * text and the status view stays hidden.
     */
    int approvalType;
    /**
     * Read only when approvalType is 1003.
     */
    boolean flagMode;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");


    public ApprovalAdapter(Context context, List<ArticleListBean.ArticleItemBean> datas, int approvalType, boolean flagMode) {
        super(R.layout.layout_approval_item, datas);
        this.context = context;
        this.approvalType = approvalType;
        this.flagMode = flagMode;
        primaryColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
        grayColor = this.context.getResources().getColor(R.color.text_gray);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleListBean.ArticleItemBean item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setVisible(R.id.tv_status, approvalType == 1003);

        switch (approvalType) {
            case 1001:
                // The seconds value is scaled to milliseconds; for example, 1700000000 becomes
                // 1700000000000. The long literal 1000L makes the multiplication run in long
                // arithmetic.
                helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getPublishTime() * 1000L, dateFormat));
                break;
            case 1002:
                helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getUpdateTime() * 1000L, dateFormat));
                break;
            case 1003:
                // falls back to the second timestamp when the first one is unset
                helper.setText(R.id.tv_time, TimeUtils.millis2String((item.getPublishTime() == 0 ? item.getUpdateTime():item.getPublishTime()) * 1000L, dateFormat));
                // In flag mode the comment count is read as a status: -1 rejected, 1 approving, 2
                // in progress, 3 finished. Counts above 1 are grey. Other values clear the label.
                if (flagMode) {
                    helper.setTextColor(R.id.tv_status, item.getCommentCount() > 1 ? grayColor : primaryColor);
                    switch (item.getCommentCount()) {
                        case -1:
                            helper.setText(R.id.tv_status, "驳回");
                            break;
                        case 1:
                            helper.setText(R.id.tv_status, "审批中");
                            break;
                        case 2:
                            helper.setText(R.id.tv_status, "进行中");
                            break;
                        case 3:
                            helper.setText(R.id.tv_status, "已结束");
                            break;
                        default:
                            helper.setText(R.id.tv_status, "");
                            break;
                    }
                } else {
                    // Outside flag mode the mapping is -1 rejected, 0 pending and 1 approved. Only
                    // 1 is grey; -1, 0 and every other value use the primary color.
                    helper.setTextColor(R.id.tv_status, item.getCommentCount() == 1 ? grayColor : primaryColor);
                    switch (item.getCommentCount()) {
                        case -1:
                            helper.setText(R.id.tv_status, "驳回");
                            break;
                        case 0:
                            helper.setText(R.id.tv_status, "待审批");
                            break;
                        case 1:
                            helper.setText(R.id.tv_status, "已审批");
                            break;
                        default:
                            // The label is cleared rather than left alone, so a recycled view does
                            // not keep an earlier row's status text.
                            helper.setText(R.id.tv_status, "");
                            break;
                    }
                }
                break;

        }
    }
}
