/*
 * Binds a strip of month cells for dues payment. Each cell shows the month text and a dot marking
 * it paid or unpaid. Its background and text color depend on whether the month is the current one
 * and whether it is selected. The current month is also drawn 20 percent larger.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.entity.MonthItem;

public class PartyPayMonthAdapter extends BaseQuickAdapter<MonthItem, BaseViewHolder> {

    Context context;
    int defaultColor;

    public PartyPayMonthAdapter(Context context, List<MonthItem> datas) {
        super(R.layout.layout_party_pay_month_item, datas);
        this.context = context;
        // This color is resolved once from the context and used for the text of months that are
        // neither current nor selected.
        defaultColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    protected void convert(BaseViewHolder helper, MonthItem item) {

        // The dot is hidden when isShowPoint is false; a paid month uses the yijiao background and
        // an unpaid one uses weijiao.
        helper.setGone(R.id.pay_point, !item.isShowPoint());
        helper.setText(R.id.tv_month, item.getMonth())
                .setBackgroundRes(R.id.pay_point, item.isPaid() ? R.drawable.yijiao : R.drawable.weijiao);

        // The current month always has white text, with circle_normal behind it when selected and
        // month_today0 otherwise. Other months use circle_normal with white text when selected,
        // and month_un with the default color otherwise.
        if(item.isCurrent()){
            helper.setTextColor(R.id.tv_month, 0xffffffff).setBackgroundRes(R.id.month_bg, item.isSelected() ? R.drawable.circle_normal : R.drawable.month_today0);
        } else{
            helper.setTextColor(R.id.tv_month, item.isSelected() ? 0xffffffff : defaultColor)
                    .setBackgroundRes(R.id.month_bg, item.isSelected() ? R.drawable.circle_normal : R.drawable.month_un);
        }

        View view = helper.getView(R.id.month_bg);
        // The scale is reset to 1.0 for non-current months, so a recycled cell does not stay
        // enlarged.
        view.setScaleX(item.isCurrent() ? 1.2f : 1.0f);
        view.setScaleY(item.isCurrent() ? 1.2f : 1.0f);
    }
}
