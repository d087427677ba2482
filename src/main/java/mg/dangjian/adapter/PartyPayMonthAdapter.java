/*
 * Draws a month strip for dues payment. Each cell shows its month label, a paid or unpaid dot, and
 * a background that depends on whether the month is today's and whether it is selected. Today's
 * cell is also scaled up 1.2 times.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.entity.PartyPayMonthEntity;

public class PartyPayMonthAdapter extends BaseQuickAdapter<PartyPayMonthEntity,BaseViewHolder> {
    Context context;
    int color;
    public PartyPayMonthAdapter(Context context, List<PartyPayMonthEntity> data) {
        super(R.layout.layout_party_pay_month_item, data);
        this.context = context;
        // The primary dark colour is resolved once here. It becomes the text colour of unselected
        // months other than today.
        color=this.context.getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    protected void convert(BaseViewHolder holder, PartyPayMonthEntity item) {

        // The dot is visible only for months whose isNoContent is false.
        holder.setGone(R.id.pay_point, !item.isNoContent());
        holder.setText(R.id.tv_month, item.getMother()).setBackgroundRes(R.id.pay_point, item.isPaid() ? R.drawable.yijiao : R.drawable.weijiao);

        if (item.isToday()) {
            holder
                    .setTextColor(R.id.tv_month, Color.WHITE)
                    .setBackgroundRes(R.id.month_bg,item.isSelect()? R.drawable.circle_normal:R.drawable.month_today0);
        } else {
            holder
                    .setTextColor(R.id.tv_month, item.isSelect()?Color.WHITE:color)
                    .setBackgroundRes(R.id.month_bg,item.isSelect()? R.drawable.circle_normal:R.drawable.month_un);
        }
        View bg=holder.getView(R.id.month_bg);
        // Scale is written on every bind and set back to 1 for other months, because a recycled
        // cell may still carry the enlarged scale.
        bg.setScaleX(item.isToday()?1.2f:1f);
        bg.setScaleY(item.isToday()?1.2f:1f);
    }
}
